/*
 * Represents an Apex throw statement as a semantic node that wraps the parsed throw and the
 * expression it throws, built in the constructor through the node factory; the statement is also
 * marked returnable. validate checks the expression before its type, and emit leaves the thrown
 * value on the operand stack and throws it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ThrowStatement extends Statement {
    private final Stmnt.ThrowStmnt stmnt;
    private final Expression expression;

    public ThrowStatement(Stmnt.ThrowStmnt stmnt) {
        this.stmnt = stmnt;
        expression = AstNodeFactory.create(stmnt.expr);
        setReturnable(true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An invalid expression marks this statement invalid with no message of its own and
        // returns early, so no second, type-based error is reported for the same mistake.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // The thrown expression's type must be one that ExceptionTypeInfoUtil accepts as an
        // exception; otherwise the error names that type.
        if (!ExceptionTypeInfoUtil.isException(symbols, expression.getType())) {
            scope.markInvalid(this, I18nSupport.getString("invalid.throw.exception",
                    new Object[] { expression.getType() }));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        expression.emit(emitter);
        // ATHROW consumes the reference that expression.emit left on the stack, so the expression
        // must be emitted first.
        emitter.emit(stmnt.loc, Opcodes.ATHROW);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
