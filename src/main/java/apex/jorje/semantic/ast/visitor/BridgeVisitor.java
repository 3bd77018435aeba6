/*
 * Attaches virtual tables and bridge methods to the tree. Its defaultVisit and each
 * compilation-unit visit return true, so every node gets a true answer. For a class it builds the
 * virtual table into the shared errors multimap and copies that class's errors onto the node; for
 * a non-abstract class it then checks each non-constructor method of every implemented interface.
 * BridgeMethodCreator nodes generate their methods from the scope's symbols.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualTableFactory;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

public class BridgeVisitor extends AstVisitor<SymbolScope> {

    /**
     * Collects virtual-table errors keyed by type across every class this instance visits. Each
     * visit reads back only the entry for its own type, and Guava's get returns an empty list
     * rather than null when that type had no errors.
     */
    private final ListMultimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    public BridgeVisitor() {
    }

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        //build out the virtual table
        VirtualTableFactory.create(errors, node.getType(), scope.getSymbols());
        node.getErrors().add(errors.get(node.getType()));

        //check that non-abstract classes implement every interface method
        if (!node.getType().getModifiers().has(ModifierTypeInfo.ABSTRACT)) {
            for (TypeInfo _interface : node.getType().parents().allInterfaces()) {
                for (MethodInfo methodInterface : _interface.methods().notConstructors()) {
                    // The implementation is looked up among the class's virtual methods by the
                    // interface method's signature, in the context of the current type's source
                    // file.
                    MethodInfo methodImpl = node.getType().virtualMethods()
                        .getApproximate(scope.getSymbols().types().current().getSourceFile(),
                                        methodInterface.getSignature());

                    // A missing implementation skips the remaining checks, which would otherwise
                    // dereference the null methodImpl.
                    if (methodImpl == null) {
                        node.getErrors()
                            .add(new SemanticException(
                            node,
                            I18nSupport.getString(
                                "interface.implementation.missing.method",
                                node.getType(),
                                methodInterface.getSignature()
                            )
                        ));
                        continue;
                    }

                    // The implementation must carry GLOBAL or PUBLIC. This check and the
                    // deprecation check run independently, so one method can add two errors.
                    if (methodImpl.getModifiers().none(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.PUBLIC)) {
                        node.getErrors()
                            .add(new SemanticException(
                            node,
                            I18nSupport.getString("interface.implementation.method.not.visible", methodInterface.getSignature())
                        ));
                    }

                    // deprecated implementations of interface methods are reported as errors
                    if (methodImpl.getModifiers().has(StandardAnnotationTypeInfo.DEPRECATED)) {
                        node.getErrors()
                            .add(new SemanticException(
                            node,
                            I18nSupport.getString("interface.implementation.method.deprecated", methodInterface.getSignature())
                        ));
                    }

                    // Links the implementation to its interface method even when the visibility or
                    // deprecation errors above were added.
                    methodImpl.setMethodInterface(methodInterface);
                }
            }
        }
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(BridgeMethodCreator node, SymbolScope scope) {
        // Generates the methods from the current symbols and still returns true like every other
        // visit in this class.
        node.createMethods(scope.getSymbols());
        return true;
    }
}
