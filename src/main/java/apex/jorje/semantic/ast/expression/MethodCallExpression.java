/*
 * Compiles a method call on a dotted reference. The constructor splits the parsed name chain:
 * every name except the last becomes a ReferenceExpression, and the last is the method name.
 * validate resolves the reference and the arguments, looks up a MethodInfo from the argument
 * types, runs built-in validators and static/instance checks, and takes its type from the return
 * type. emit needs the method field that validate fills in. It loads the receiver and the
 * converted arguments, chooses the invoke form from the receiver's basic type, and finishCall then
 * adjusts the stack for statement or value use.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * A method call expression.
 */
public class MethodCallExpression extends Expression {

    private final Identifier name;
    private final List<Expression> parameters;
    private final ReferenceExpression expression;
    /**
     * Stays null until validate finds a matching method, and emit, getMethod and emitParameters
     * dereference it, so a successful validate must run before any of them.
     */
    private MethodInfo method;

    public MethodCallExpression(Expr.MethodCallExpr expr) {
        // For a call written as a.b.c(x), the reference gets the dotted expression plus the names
        // [a, b], and c becomes the method name. With a single name the sublist is empty.
        this.expression = new ReferenceExpression(this, expr.dottedExpr, expr.names.subList(0, expr.names.size() - 1));
        this.name = Iterables.getLast(expr.names);
        this.parameters = AstNodeFactory.createExpressions(expr.actualParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The reference is traversed before the arguments, which matches the order validate uses.
        if (visitor.visit(this, scope)) {
            if(scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope)scope).getSymbols();
                // Lazy variable declaration is switched on only while the reference is walked and
                // is cleared straight after, so the arguments never run with the flag set.
                symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration(symbols));
                expression.traverse(visitor, scope);
                symbols.variables().clearAllowLazyDeclaration();
            } else {
                expression.traverse(visitor, scope);
            }
            for (Expression parameter : this.parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, ValidationScope scope) {
        // The same bracketing as in traverse applies here: the flag covers only the receiver
        // reference, not the arguments validated below.
        symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration(symbols));
        this.expression.validate(symbols, scope);
        symbols.variables().clearAllowLazyDeclaration();

        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // Every argument is validated, even after an earlier one fails, and its type is collected
        // in call order to form the lookup signature.
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }
        List<TypeInfo> parameterTypes = builder.build();

        // The check covers both the arguments and the receiver reference, because a lookup against
        // an invalid receiver or argument type would only add misleading errors.
        if (scope.isInvalid(parameters, this.expression)) {
            // If any of the parameter types or reference is invalid then we immediately bail.
            scope.markInvalid(this);
            return;
        }
        // TODO: Determine if this return type will cause a problem.
        Signature signature = SignatureFactory.create(this.name.value, ApexTypeInfo.VOID, parameterTypes);
        // The lookup uses both the reference context and its type, so the same name can resolve
        // differently for a type reference and for an instance.
        method = symbols.lookupMethodInfo(this.expression.getContext(), this.expression.getType(), signature);

        // When no method matches, the error message carries both the signature built from the
        // argument types and the receiver type.
        if (method == null) {
            scope.markInvalid(this, I18nSupport.getString("invalid.method.not.found",
                    new Object[]{signature, this.expression.getType()}));
            return;
        }

        // Every validator runs and its result is passed to markInvalid. The single check
        // afterwards stops on any failure before the static checks run.
        for (BuiltInMethodValidator validator : method.getValidators()) {
            scope.markInvalid(this, validator.validate(symbols, this));
        }

        if (scope.isInvalid(this)) {
            return;
        }

        // A static method reached through an object instance is rejected. The branch below rejects
        // the opposite case, an instance method reached through a type reference. The two cannot
        // both fire, because the contexts differ.
        if (method.getModifiers().has(ModifierTypeInfo.STATIC) && this.expression.getContext() == IdentifierContext.OBJECT) {
            scope.markInvalid(this, I18nSupport.getString("invalid.static.method.context",
                    new Object[]{signature, this.expression.getType()}));
        }

        if (!method.getModifiers().has(ModifierTypeInfo.STATIC) && this.expression.getContext() == IdentifierContext.TYPE_REF) {
            scope.markInvalid(this, I18nSupport.getString("invalid.non.static.method.context",
                    new Object[]{signature, this.expression.getType()}));
        }

        // Return types that are InternalTypeInfo are resolved through the symbol resolver; every
        // other kind of type is used unchanged as the expression's type.
        TypeInfo returnType = method.getReturnType().accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(InternalTypeInfo type) {
                return symbols.lookupTypeInfo(type);
            }
        });
        setType(returnType);
    }

    @Override
    public void emit(Emitter emitter) {
        // When emitAddError returns true, the whole call, including finishCall, has already been
        // emitted, so nothing below may run.
        if(emitAddError(emitter)) {
            return;
        }
        emitReferenceExpression(emitter);

        // FIXME: Move the following code into the BuiltInMethodEmitter class:
        MethodInfo proxy = emitter.getProxyMethodTable().get(getLoc(), method);
        // A call with no receiver to an instance method targets the current object, so local slot
        // 0 is loaded as the implicit receiver before the arguments.
        if (expression.getContext() == IdentifierContext.NONE && !method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            emitter.emitVar(name.loc, Opcodes.ALOAD, 0);
        }

        emitParameters(emitter);
        /*
         * FIXME: This is probably something to clear up in common code. This can either be emitted using the proxy or
         * using the method. The profiling calls will be emitted in the proxy method but not in the actual method.
         * There are currently only a few different possibilities to support here.
         */
        if (proxy != null) {
            // A proxy method, when present, replaces every other invoke form below.
            emitter.emit(name.loc, proxy.getAsmMethod());
        } else if (TypeInfoUtil.isFastCallType(expression.getType())) {
            // For fast-call receiver types the defining type is rewritten to its raw (non-generic)
            // form before the method is emitted.
            emitter.emit(name.loc,
                    method.getAsmMethodBuilder().setDefiningType(GenericTypeInfoUtil.getRawType(method.getDefiningType())).build());

            //need to explicitly convert the returned value to the method's return type
            if(!isTopLevel() && method.hasReturnValue() && !method.getReturnType().equals(ApexTypeInfo.OBJECT) && !method.isDuckTyped()) {
                // The result is converted back only when it is used as a value and the method has
                // a non-Object return that is not duck typed. The target's bytecode name is
                // pushed, and then the convert helper is called.
                emitter.push(Loc._SyntheticLoc(), TypeInfoUtil.getReturnType(method.getReturnType()).getByteCodeName());
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
            }
        } else if (expression.getDottedExpression().isSuper()) {
            // A call through super uses invokespecial, so the named implementation runs rather
            // than a dynamically dispatched override.
            emitter.emit(name.loc, method.getAsmMethodBuilder().invokeSpecial().build());
        } else {
            if (expression.getType().getBasicType() == BasicType.OBJECT) {
                // On Object receivers, equals and hashCode are matched case-insensitively and
                // routed to SystemMethods helpers; every other method is invoked as is.
                if (method.getName().equalsIgnoreCase("equals")) {
                    emitter.emit(name.loc, SystemMethods.equalsMethod());
                } else if (method.getName().equalsIgnoreCase("hashCode")) {
                    emitter.emit(name.loc, SystemMethods.hashCodeMethod());
                } else {
                    emitter.emit(name.loc, method.getAsmMethod());
                }
            } else if (expression.getType().getBasicType().isApexObject()) {
                // The profiling call is emitted before the invoke, after the receiver and
                // arguments are already on the stack.
                method.getProfilingType().emit(emitter, getLoc(), method.getProfilingName());
                AsmMethod asmMethod;
                // Instance methods are invoked with the receiver expression's type as the defining
                // type, while static methods keep the method's own defining type.
                if (!method.getModifiers().has(ModifierTypeInfo.STATIC)) {
                    // FIXME: fix this; we shouldn't need to modify the method's
                    // defining type to the expression type.
                    asmMethod = method.getAsmMethodBuilder().setDefiningType(expression.getType()).build();
                } else {
                    asmMethod = method.getAsmMethod();
                }
                emitter.emit(name.loc, asmMethod);
            } else if (expression.getType().getBasicType() == BasicType.JAVA) {
                emitter.emit(name.loc, method.getAsmMethod());
            } else if (expression.getType().getBasicType() == BasicType.SOBJECT) {
                // SObject methods map to static methods, whose declared return type can differ
                // from the method's own return type, so the result is converted and cast back.
                AsmMethod asmMethod = SObjectMethods.mapToStatic(method);
                emitter.emit(name.loc, asmMethod);
                TypeConversion.emitAndCheckCast(name.loc, emitter, asmMethod.signature.getReturnType(), method.getReturnType());
            } else {
                method.getProfilingType().emit(emitter, getLoc(), method.getProfilingName());
                // Any other receiver kind goes through BuiltInMethodMapper, preceded by the same
                // profiling call as Apex objects.
                new BuiltInMethodMapper().emit(name.loc, emitter, method);
            }
        }
        finishCall(emitter);
    }

    @Override
    public Loc getLoc() {
        return this.name.loc;
    }

    /**
     * Only built-in methods named exactly addError take this path; the match is case-sensitive,
     * unlike the equals and hashCode checks in emit.
     */
    private boolean emitAddError(Emitter emitter) {
        if(method.getGenerated() == Generated.BUILT_IN && method.getName().equals("addError")) {
            // emitLast is set to false on every variable context before the reference is emitted.
            for(VariableVisitor.Context context : expression.getContexts()) {
                context.emitLast = false;
            }
            emitReferenceExpression(emitter);
            // A null is pushed when the reference has no variables, or when it has one variable
            // behind a no-op dotted expression.
            if(expression.getVariables().isEmpty() || (expression.getDottedExpression().isNoop() && expression.getVariables().size() == 1)) {
                emitter.emit(name.loc, Opcodes.ACONST_NULL);
            }
            // The first argument is the error value. If its type is an exception, it is replaced
            // on the stack by its message.
            parameters.get(0).emit(emitter);

            if(ExceptionTypeInfoUtil.isException(emitter.getSource(), parameters.get(0).getType())) {
                emitter.emit(name.loc, ExceptionMethods.getMessage());
            }
            // Exactly two arguments select the two-argument addError helper; any other count uses
            // the one-argument form.
            if(parameters.size() == 2) {
                parameters.get(1).emit(emitter);
                emitter.emit(name.loc, SObjectMethods.addErrorTwo());
            } else {
                emitter.emit(name.loc, SObjectMethods.addErrorOne());
            }
            finishCall(emitter);
            return true;
        } else {
            return false;
        }
    }

    /**
     * finishCall keeps the stack consistent with the call's use: as a statement, a returned value
     * is popped; as a value, a void call pushes null so the enclosing expression still gets an
     * operand.
     */
    private void finishCall(Emitter emitter) {
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.POP);
        }

        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.ACONST_NULL); // Push null on the stack if the function is void.
        }
    }

    /**
     * Emit the parameter expressions at the current point in the code. This will handle boxing and widening.
     */
    private void emitParameters(Emitter emitter) {
        // Arguments are paired with the emit signature's parameter types in order. Each argument
        // is emitted and then converted from its own static type to the parameter type.
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, this.method.getEmitSignature().getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(name.loc, emitter, pair.left.getType(), pair.right);
        }
    }

    private boolean allowLazyDeclaration(SymbolResolver symbols) {
        // The result is true when the resolver's version is at or below V174, so lazy declaration
        // is allowed only up to that version.
        return Version.V174.isGreaterThanOrEqual(
                VersionUtil.get(symbols)
        );
    }

    /**
     * TODO: This is pretty dumb. Can we merge this into the validation method and just use the method as the
     * state to be passed around between passes.
     */
    public MethodInfo getMethod() {
        // The assert fires only when assertions are enabled; otherwise a call before validate
        // returns null.
        assert this.method != null;
        return this.method;
    }

    public List<Expression> getParameters() {
        return this.parameters;
    }

    public void emitReferenceExpression(Emitter emitter) {
        boolean shouldReset = false;
        try {
            // setVariableVisitor returns true only when this call installed the visitor, so only
            // that case clears it again. The finally block clears it even if emitting the
            // reference throws.
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            expression.emit(emitter);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    public ReferenceExpression getReferenceExpression() {
        return expression;
    }
}
