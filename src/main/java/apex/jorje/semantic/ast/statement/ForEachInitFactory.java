/*
 * Builds the two pieces a for-each loop needs for its loop variable from the parsed enhanced-for
 * init: a declaration statement and a store expression. Both use the same init name, so the store
 * refers to the local that the declaration introduces.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.EnhancedForInit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.ImmutableList;

/**
 * Static factory only; it cannot be instantiated.
 */
final class ForEachInitFactory {

    private ForEachInitFactory() {
    }

    /**
     * The loop variable is declared like a local without an initializer, and each element is
     * stored into it through a separate store over its name.
     */
    static ForEachVariable create(ForControl.EnhancedForControl forControl) {
        // Only the init's type and name are used.
        EnhancedForInit init = forControl.init;

        // No modifiers and a single declarator with no initializer, the same shape a parsed
        // declaration such as T x; would have.
        VariableDecls variableDecls = VariableDecls._VariableDecls(
                ImmutableList.<Modifier>of(),
                init.type,
                ImmutableList.of(VariableDecl._VariableDecl(init.name, Optional.<Expr>_None())));
        Statement declaration = new VariableDeclarationStatements((Stmnt.VariableDeclStmnt) Stmnt._VariableDeclStmnt(variableDecls));

        // An unqualified variable expression over the loop variable's name, turned into a store.
        Expression expression = AstNodeFactory.createStore(
                JadtFactory.variableExpr(Optional._None(), new Identifier[]{init.name}));

        return new ForEachVariable(declaration, expression);
    }

    /**
     * declaration declares the loop variable and is never emitted. expression stores the value on
     * top of the stack into the variable, and its type is the variable's type.
     */
    static final class ForEachVariable {
        final Statement declaration;
        final Expression expression;

        private ForEachVariable(Statement declaration, Expression expression) {
            this.declaration = declaration;
            this.expression = expression;
        }
    }
}
