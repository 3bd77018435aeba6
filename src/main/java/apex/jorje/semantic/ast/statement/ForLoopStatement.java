/*
 * Models a C-style for loop as an AST node. The constructor turns the parser's init list, optional
 * condition, optional control expression and body into semantic nodes. traverse and validate visit
 * them in the order inits, condition, control, body, with this loop pushed on the scope. emit lays
 * out the bytecode as inits, start label, condition test, counter increment, body, continue label,
 * control, a jump back to start, then the false label. Locals declared by the loop are held in the
 * LocalVariableScope returned by getLocals.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ForLoopStatement extends Statement {

    /**
     * Read by getLoc and passed to the LoopContext built in emit.
     */
    private final Stmnt.ForLoop stmnt; // Reference to original ast until we take out the need to emit the loc
    private final List<Statement> inits;
    private final Condition condition;
    private final Expression control;
    private final Statement statement;
    private final LocalVariableScope locals; // This is where we hang locals

    public ForLoopStatement(Stmnt.ForLoop stmnt, ForControl.CStyleForControl forControl) {
        this.stmnt = stmnt;

        // The init statements are built against the loop's own loc; emit runs them once, before
        // the start label.
        this.inits = ForLoopInitFactory.create(stmnt.loc, forControl.inits);
        // With no condition this becomes Condition.NOOP; emit checks for a null false label, and
        // the loop then has no conditional exit of its own.
        this.condition = forControl.condition.match(new Optional.MatchBlock<Expr, Condition>() {
            @Override
            public Condition _case(Optional.Some<Expr> x) {
                return new ConditionImpl(x.value);
            }

            @Override
            public Condition _case(Optional.None<Expr> x) {
                return Condition.NOOP;
            }
        });
        // The control is marked top-level only when the raw expression can stand as a statement;
        // emit reads this flag to decide whether a leftover value must be popped.
        this.control = forControl.control.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                Expression control = AstNodeFactory.create(x.value);
                if (TopLevel.canBeTopLevel(x.value)) {
                    control.setTopLevel();
                }
                return control;
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
        // The body is built through createLoopStatement, not the plain create used for other
        // statements.
        this.statement = AstNodeFactory.createLoopStatement(stmnt.loc, stmnt.stmnt);

        this.locals = new LocalVariableScope();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The push and pop bracket the whole visit, so visitors see this loop as the enclosing
        // scope; visitEnd and pop run even when visit returns false.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Statement init : inits) {
                init.traverse(visitor, scope);
            }
            condition.traverse(visitor, scope);
            control.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        // The finally block pops the scope on the early invalid return and on any exception.
        try {
            for (Statement init : inits) {
                init.validate(symbols, scope);
            }
            condition.validate(symbols, scope);
            control.validate(symbols, scope);
            statement.validate(symbols, scope);

            // This is checked only after every child has been validated, so each child records its
            // own errors before the loop is marked invalid as a whole.
            if (scope.isInvalid(inits, condition, control, statement)) {
                scope.markInvalid(this);
                return;
            }

            // TODO validate control
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack.LoopContext loop;

        // Push a new loopcontext for the body
        final LoopStack loopStack = emitter.getLoopStack();

        // The context is pushed before the inits and body are emitted, so any node emitted inside
        // the loop finds it on top of the loop stack.
        loop = new LoopStack.LoopContext(emitter, stmnt.loc, getLoc());
        loop.setTryStackSize();

        loopStack.push(loop);

        // The counter is set up before the inits, raised once per pass just after the condition,
        // and zeroed after the loop ends.
        loop.emitIterationCounter();

        // Initialize
        for (Statement init : inits) {
            init.emit(emitter);
        }

        // Start condition
        Label start = new Label();
        emitter.emit(start);
        // Emitted right after the start label, so every pass re-tests the condition; the returned
        // label is placed after the back-jump to leave the loop.
        Label falseLabel = condition.getFalseLabel(emitter);

        // Increment iteration counter
        loop.emitIterationCounterIncrement();

        // Body
        statement.emit(emitter);

        // Continue label for loop.continue() statements
        loop.emitContinueLabel();

        // Loop Expression(s)
        control.emit(emitter);

        // Pop off extra values
        if (!control.isTopLevel() && control != Expression.NOOP) {
            // A control expression that is not top-level leaves its result on the operand stack;
            // it is popped here so the stack stays balanced on every pass. NOOP emits nothing, so
            // it is skipped.
            emitter.emit(control.getLoc(), Opcodes.POP);
        }

        // Loop condition
        emitter.emitJump(condition.getLoc(), Opcodes.GOTO, start);
        // if condition is false, exit loop
        if (falseLabel != null) {
            // Only a real condition yields a label to place here.
            emitter.emit(falseLabel);
        }

        // The popped context must be the one pushed above; a mismatch means something in the body
        // left the loop stack unbalanced.
        final LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    public Expression getControl() {
        return control;
    }

    /**
     * The scope is created empty in the constructor and shared with whoever declares the loop's
     * variables.
     */
    public LocalVariableScope getLocals() {
        return locals;
    }
}
