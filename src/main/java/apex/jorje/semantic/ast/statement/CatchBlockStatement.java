/*
 * Models one catch clause. createLocal must run before validate and emit, because it builds the
 * LocalInfo for the caught exception from the clause's parameter and registers it, sending
 * declaration errors to the clause's own collector. Validation checks the body inside the clause's
 * locals scope, then checks that the variable's type resolved and is an exception type. Emission
 * stores the caught exception in the variable, emits the body, jumps to the try statement's exit
 * and registers a handler over the try range.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

public class CatchBlockStatement extends Statement {

    private final Loc loc;
    private final FormalParameter exception;
    /**
     * The catch body; the clause's returnability follows it.
     */
    private final Statement statement;
    private final LocalVariableScope locals;
    private final ErrorCollector errors;
    /**
     * Set only by createLocal and null until then, so validate and emit depend on that call coming
     * first.
     */
    private LocalInfo variable;

    public CatchBlockStatement(CatchBlock catchBlock) {
        this.loc = Location.from(catchBlock.stmnt);

        this.exception = catchBlock.formalParameter;
        this.statement = AstNodeFactory.create(catchBlock.stmnt);
        this.locals = new LocalVariableScope();
        // Filled when createLocal registers the variable, and handed to the scope at the start of
        // validate.
        this.errors = ErrorCollector.create();
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);

        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.markInvalid(this, errors);

        // The body is validated inside the clause's locals scope; the finally pop keeps the
        // variable stack balanced even if validation throws.
        symbols.variables().push(locals);
        try {
            statement.validate(symbols, scope);

            if (scope.isInvalid(statement)) {
                scope.markInvalid(this);
            }

            // An unresolved type reports its own resolution errors; only a resolved type is tested
            // for being an exception, so one bad type does not give two errors.
            if (UnresolvedTypeInfoUtil.isUnresolved(variable.getType())) {
                scope.markInvalid(this, ((UnresolvedTypeInfo) variable.getType()).getErrors());
            } else {
                if (!ExceptionTypeInfoUtil.isException(symbols, variable.getType())) {
                    scope.markInvalid(this, I18nSupport.getString("invalid.catch.exception", variable.getType()));
                }
            }

        } finally {
            symbols.variables().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The enclosing try context is read before the catch block starts, for its exit label and
        // try range.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

        emitter.getTryCatchFinallyStack().startCatchBlock();
        // Each catch first emits the shared uncatchable-exception check from
        // TryCatchFinallyBlockStatement.
        TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);

        // store exception in variable (ASTORE)
        emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));

        statement.emit(emitter);

        // Closing the block gives its start label, which becomes the handler target below.
        TryCatchFinallyStack.Block block = emitter.getTryCatchFinallyStack().endBlock();

        // jump (GOTO) to the exit of the try/catch/finally
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.exit);

        // write the catch handler covering the try block range
        emitter.emitCatchBlock(context.tryStartForCatch, context.tryBlock.end, block.start, variable.getType());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public void createLocal(SymbolResolver symbols) {
        Modifiers modifiers = Modifiers.builder()
                .setLoc(exception.name.loc)
                .addAstModifiers(exception.modifiers)
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                .build();
        // The type is looked up when the variable is declared; an unresolved type is still stored
        // and is reported later by validate.
        TypeInfo type = symbols.lookupTypeInfo(exception.type);

        variable = LocalInfo.builder()
                .setName(exception.name.value)
                .setDefiningType(symbols.types().current())
                .setType(type)
                .setModifiers(modifiers)
                .build();

        symbols.variables().add(errors, variable);
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
