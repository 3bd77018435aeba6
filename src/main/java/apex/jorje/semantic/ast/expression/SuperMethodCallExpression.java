/*
 * Compiles a super(...) constructor call. validate types each argument and looks up the parent
 * type's constructor matching those argument types. It also requires the call to be the first
 * top-level statement of a constructor. emit loads the receiver, pushes each argument converted to
 * the declared parameter type, and invokes the constructor found during validation.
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
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import static org.objectweb.asm.Opcodes.ALOAD;

/**
 * This expression's context is only a top level expression in a child constructor block.
 */
public class SuperMethodCallExpression extends Expression {
    private final Loc loc;
    private final List<Expression> parameters;
    /**
     * Set by validate; emit depends on it.
     */
    private MethodInfo method;

    public SuperMethodCallExpression(Expr.SuperMethodCallExpr expr) {
        loc = expr.loc;
        parameters = AstNodeFactory.createExpressions(expr.actualParameters);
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
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
            // Each argument is also traversed with IllegalInstanceReferenceVisitor against the
            // same validation scope.
            expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
        }

        List<TypeInfo> parameterTypes = builder.build();

        // If we have something broken in a parameter, stop trying.
        if (scope.isInvalid(parameters)) {
            scope.markInvalid(this);
            return;
        }

        TypeInfo type = symbols.types().current();

        TypeInfo superType = type.parents().superType();
        // A type with no parent, or whose parent is the internal object root, has no usable super
        // constructor.
        if (superType == null || superType.equals(InternalTypeInfo.APEX_OBJECT)) {
            scope.markInvalid(this, I18nSupport.getString("no.super.type", new Object[]{type}));
            return;
        }

        // Constructors are looked up under the name "<init>" with a void return type and the
        // argument types.
        Signature signature = SignatureFactory.create("<init>", ApexTypeInfo.VOID, parameterTypes);
        method = symbols.lookupMethodInfo(IdentifierContext.OBJECT, superType, signature);

        if (method == null) {
            scope.markInvalid(this, I18nSupport.getString("invalid.constructor", new Object[]{signature}));
            return;
        }

        // Recorded before the position check below, so it is set even when that check fails.
        setConstructorCall(ConstructorCall.SUPER);

        // The call must be inside a constructor, in its top-level block, as the first statement,
        // and be a top-level expression; failing any one gives the same error.
        if (scope.isOutsideMethod()
            || !scope.getMethod().isConstructor() || !scope.isTopLevelBlock() || !scope
            .isFirstStatementInBlock() || !isTopLevel()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.super.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Slot 0 holds this in an instance method, the receiver for the parent constructor.
        emitter.emitVar(loc, ALOAD, 0);

        // Each argument is pushed and then converted from its own type to the matching parameter
        // type of the resolved constructor.
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }

        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
