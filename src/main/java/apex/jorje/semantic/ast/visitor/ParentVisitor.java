/*
 * For each user type node (anonymous class, class, enum, interface or trigger), resolves the
 * type's parents against the current symbols with ParentTableFactory, then copies the errors
 * recorded for that type onto the node. All five visits share one error multimap keyed by type
 * that lives as long as the visitor. Each visit returns true so the walk continues into the node's
 * children.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

/**
 * Resolves the parent types of each user type and attaches any resolution errors to the type's node.
 */
public class ParentVisitor extends AstVisitor<SymbolScope> {

    // Parent resolution errors, keyed by type.
    private final Multimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        // Any errors for this type come back through the shared multimap, which is read on the
        // next line.
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        // ArrayListMultimap.get returns an empty collection for a type with no errors, so a type
        // that resolves without errors adds nothing.
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getType());
        node.getErrors().add(errors.get(node.getType()));
        return true;
    }
}
