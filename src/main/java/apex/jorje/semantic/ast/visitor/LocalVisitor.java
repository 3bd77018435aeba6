/*
 * Builds the local-variable symbols of method bodies as the tree is walked. Declarations and catch
 * blocks create their locals, and declaration groups resolve their type. Each method adds a "this"
 * local when it is not static, then one local per parameter, to the scope's variables. The "this"
 * locals are cached per defining type in a map that lives as long as the visitor.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Maps;

import java.util.Map;

public class LocalVisitor extends AstVisitor<SymbolScope> {

    /**
     * Filled lazily by the method visit: for a type with two instance methods, the first builds
     * the "this" local and the second reuses the same LocalInfo.
     */
    private final Map<TypeInfo, LocalInfo> typeToThis = Maps.newHashMap();

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(VariableDeclarationStatement node, SymbolScope scope) {
        node.createLocal(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        node.resolveType(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        node.createLocal(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // Create the "this" local.
        if (!node.getMethodInfo().getModifiers().has(ModifierTypeInfo.STATIC)) {
            LocalInfo variable;
            if (typeToThis.containsKey(node.getMethodInfo().getDefiningType())) {
                variable = typeToThis.get(node.getMethodInfo().getDefiningType());
            } else {
                variable = LocalInfo.buildThis(node.getMethodInfo().getDefiningType());
                typeToThis.put(node.getMethodInfo().getDefiningType(), variable);
            }
            scope.getSymbols().variables().add(node.getErrors(), variable);
        }
        // Add each parameter.
        for (Parameter parameter : node.getMethodInfo().getParameters()) {
            // The defining type comes from the type currently in scope, while the name, type and
            // modifiers are copied from the parameter.
            final LocalInfo variable = LocalInfo.builder()
                .setDefiningType(scope.getSymbols().types().current())
                .setName(parameter.getName())
                .setType(parameter.getType())
                .setModifiers(parameter.getModifiers())
                .build();
            scope.getSymbols().variables().add(node.getErrors(), variable);
        }
        return true;
    }

    /**
     * Returning false means the children of a modifiers node are not visited, so no visit in this
     * class fires for nodes inside them.
     */
    @Override
    public boolean visit(Modifiers node, SymbolScope scope) {
        // Don't descend into modifiers.
        return false;
    }
}
