/*
 * Models a runAs block: one parameter and a body that runs under the context it selects. validate
 * requires exactly one parameter typed as a system version, package version or User sObject, and
 * records that type. emit evaluates the parameter, calls the matching setup method and stores its
 * result in a new local. It then emits the body inside a try block whose finally code reloads that
 * local and calls the matching cleanup method.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class RunAsBlockStatement extends Statement {

    private final List<Expression> parameters;
    private final Statement statement;

    private final Loc loc;

    /**
     * Set only when validate passes; emit reads it to pick the setup and cleanup methods, so
     * validate must succeed first.
     */
    private TypeInfo paramType;

    public RunAsBlockStatement(Stmnt.RunAsBlock stmnt) {
        this.loc = stmnt.loc;
        this.parameters = AstNodeFactory.createExpressions(stmnt.actualParameters);
        this.statement = AstNodeFactory.create(stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {

        // The parameters and body are all validated before the block's own checks.
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }
        statement.validate(symbols, scope);

        // Exactly one parameter is allowed; for example, two parameters or none give
        // invalid.runas.
        if (parameters.size() != 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.runas"));
            return;
        }

        // When a child is invalid, the parameter type is not examined.
        if (scope.isInvalid(parameters, statement)) {
            scope.markInvalid(this);
            return;
        }

        this.paramType = parameters.get(0).getType();

        if (!paramType.equals(InternalTypeInfo.SYSTEM_VERSION) &&
                !paramType.equals(InternalTypeInfo.PACKAGE_VERSION) &&
                !paramType.equals(InternalTypeInfo.SOBJECT_USER)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.runas"));
            return;
        }

    }

    @Override
    public void emit(final Emitter emitter) {
        // The slot is reserved before any code is emitted and holds the setup call's result for
        // the cleanup.
        final int index = emitter.getMethodStack().peek().getLocalVariables().add();

        for (Expression parameter : parameters) {
            parameter.emit(emitter);
        }

        Emit finallyEmit;

        // Setup and cleanup are chosen as a pair, so the cleanup always matches the setup used.
        if (paramType.equals(InternalTypeInfo.SOBJECT_USER)) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsUserSetup());

            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsUserCleanup());
        } else if (paramType.equals(InternalTypeInfo.SYSTEM_VERSION) || paramType.equals(InternalTypeInfo.PACKAGE_VERSION)) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsVersionSetup());

            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsVersionCleanup());
        } else {
            // Not reachable after a successful validate, which accepts only these three types.
            throw new UnreachableCodeException();
        }

        // Stores the value left by the setup call; the finally emitter loads it back and hands it
        // to the cleanup.
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, index);

        // The finally code is pushed before the try block starts, so a return inside the body,
        // which emits finally jumps, also runs the cleanup.
        emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();

        // body
        statement.emit(emitter);

        emitter.getTryCatchFinallyStack().endBlock();

        // Do not emit a finally handler now...
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);

    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    private Emit getFinallyEmitter(final int index, final AsmMethod cleanup) {
        // index and cleanup are captured, so the cleanup code can be emitted wherever a finally
        // jump needs it.
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, index);
                emitter.emit(Loc._SyntheticLoc(), cleanup);
            }
        };
    }
}
