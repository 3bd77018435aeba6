/*
 * Handles an explicit `this(...)` constructor call. `validate` checks each argument, looks up a
 * constructor of the current type named `<init>` that matches the argument types, and then
 * enforces where the call may appear. `emit` depends on that lookup: it loads the receiver, pushes
 * each argument converted to the resolved parameter type, and invokes the constructor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class ThisMethodCallExpression extends Expression {
    private final Loc loc;
    private final List<Expression> parameters;
    /**
     * This field is set only by `validate`. It stays null if the arguments are invalid, and the
     * lookup returns null when no matching constructor exists. `emit` dereferences it without a
     * check.
     */
    private MethodInfo method;

    public ThisMethodCallExpression(Expr.ThisMethodCallExpr expr) {
        this.loc = expr.loc;
        this.parameters = AstNodeFactory.createExpressions(expr.actualParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> parameterTypes = ImmutableList.builder();

        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
            parameterTypes.add(parameter.getType());
            // Each argument is also walked with an `IllegalInstanceReferenceVisitor` in the same
            // validation scope, after it has been validated.
            parameter.traverse(new IllegalInstanceReferenceVisitor(), scope);
        }

        ImmutableList<TypeInfo> args = parameterTypes.build();

        // This check runs only after every argument has been validated and walked, so every
        // argument's errors are reported before this node is marked invalid.
        if (scope.isInvalid(parameters)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo type = symbols.types().current();
        // The lookup signature uses the name `<init>`, a `VOID` return, and the argument types in
        // order. The same signature is shown in the error message if no constructor matches.
        Signature signature = SignatureFactory.create("<init>", ApexTypeInfo.VOID, args);

        method = symbols.lookupMethodInfo(IdentifierContext.OBJECT, type, signature);
        if (method == null) {
            scope.markInvalid(this, I18nSupport.getString("invalid.constructor", signature));
            return;
        }

        // The call is tagged as `ConstructorCall.THIS` before the placement check, so a misplaced
        // call still carries the tag even though it is marked invalid.
        setConstructorCall(ConstructorCall.THIS);

        // The call is legal only inside a constructor, as the first statement of its top-level
        // block, and as a top-level expression. Failing any one of these five tests gives the same
        // `invalid.this.call` error and leaves the type unset.
        if (scope.isOutsideMethod() ||
                !scope.getMethod().isConstructor() ||
                !scope.isTopLevelBlock() ||
                !scope.isFirstStatementInBlock() ||
                !this.isTopLevel()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.this.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // In a JVM instance method, local slot 0 holds the receiver. It is loaded first so it sits
        // beneath the arguments on the stack.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);

        // Arguments are paired position by position with the resolved constructor's parameter
        // types. Each argument is converted to its parameter type right after it is emitted.
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(this.loc, emitter, pair.left.getType(), pair.right);
        }

        emitter.emit(this.loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return this.loc;
    }
}
