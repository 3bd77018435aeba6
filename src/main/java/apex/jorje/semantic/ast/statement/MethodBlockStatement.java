/*
 * Wraps a method body and adds a preamble picked by the kind of method. validate chooses the
 * preamble, validates the body and preamble, and copies the body's returnable flag; emit then
 * writes the preamble before the body. The preamble is null until validate runs, so validate must
 * come before emit. traverse visits only the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.Version;

public class MethodBlockStatement extends Statement {

    private final Statement root;
    /**
     * Set by validate from the method in the validation scope; emit uses it.
     */
    private Statement preamble;

    public MethodBlockStatement(Statement root) {
        this.root = root;
    }

    /**
     * For a static initializer on a CLASS unit, the preamble records a synthetic executed
     * statement at the loc of the class on top of the class stack; for a user-defined constructor,
     * it is a ConstructorPreambleStatement over the body; otherwise NOOP. A method flagged as both
     * static initializer and constructor trips the assertion.
     */
    private static Statement get(final MethodInfo method, Statement root) {
        assert (!method.isStaticInitialization() || !method.isConstructor()) : "method cannot be both clinit and init";

        if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
            return new SimpleStatement() {
                @Override
                public void emit(Emitter emitter) {
                    StatementExecuted.createSynthetic(emitter.getClassStack().peek().getLoc(), false, false).emit(emitter);
                }
            };
        }

        if (method.isConstructor() && method.getGenerated().isUserDefined) {
            return new ConstructorPreambleStatement(root);
        }

        return NOOP;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The preamble is not visited.
        root.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.preamble = get(scope.getMethod(), root);

        root.validate(symbols, scope);
        preamble.validate(symbols, scope);

        // The block is returnable exactly when its body is; the preamble does not affect it.
        setReturnable(root.isReturnable());
    }

    public boolean hasBody() {
        // A body of NOOP means the method has no body.
        return root != NOOP;
    }

    @Override
    public void emit(Emitter emitter) {
        preamble.emit(emitter);

        // Whether this pre-pass runs depends on comparing the version of the type being emitted
        // against V174; when it runs, InitializeUseBeforeDefinedVisitor walks the body before the
        // body is emitted.
        if (Version.V174.isGreaterThanOrEqual(VersionUtil.get(emitter.getType()))) {
            root.traverse(new InitializeUseBeforeDefinedVisitor(), new EmitScope(emitter));
        }
        root.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return root.getLoc();
    }
}
