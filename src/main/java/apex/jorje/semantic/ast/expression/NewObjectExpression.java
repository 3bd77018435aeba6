/*
 * Models an object-creation expression with ordinary constructor arguments. traverse visits each
 * argument, validate resolves the named type and picks a constructor, and emit writes bytecode
 * that allocates the object and invokes that constructor. Validation dispatches on the resolved
 * type through a TypeInfoVisitor. For most types, the arguments are validated and a constructor is
 * looked up by an "<init>" signature built from the argument types. SObject, Aura component and
 * Visualforce component types only accept an empty argument list. emit dispatches the same way and
 * reads the type and constructor fields that validate stored, so it depends on validate having run
 * first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class NewObjectExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    private final List<Expression> parameters;

    /**
     * Resolved in validate and read by emit to choose the emission path.
     */
    private TypeInfo type;
    /**
     * Set only on the default validation path; emit's default and Java branches dereference it, so
     * those branches rely on a constructor having been found.
     */
    private MethodInfo constructor;

    public NewObjectExpression(Expr.NewExpr expr, ObjectCreator.NormalObjectCreator x) {
        this.loc = expr.loc;
        this.typeRef = x.type;
        this.parameters = AstNodeFactory.createExpressions(x.actualParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> vis, T in) {
        // Arguments are visited only when the visitor accepts this node, but visitEnd is called
        // either way.
        if (vis.visit(this, in)) {
            for (Expression param : parameters) {
                param.traverse(vis, in);
            }
        }

        vis.visitEnd(this, in);
    }

    @Override
    public void validate(final SymbolResolver resolver, ValidationScope scope) {
        type = resolver.lookupTypeInfo(typeRef);

        // An unresolved type stops validation before setType, so no argument validation or
        // constructor lookup happens.
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo)type).getErrors());
            return;
        }

        type.accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo in) {
                ImmutableList.Builder<TypeInfo> types = ImmutableList.builder();
                // Each argument is validated before its type is read, so the signature below uses
                // post-validation types; new Foo(1, 'a') yields a list of two types in source
                // order.
                for (Expression param : parameters) {
                    param.validate(resolver, scope);
                    types.add(param.getType());
                }


                List<TypeInfo> paramTypes = types.build();

                // One invalid argument invalidates the whole expression and skips the constructor
                // lookup, whose signature would otherwise contain bad types.
                if (scope.isInvalid(parameters)) {
                    scope.markInvalid(NewObjectExpression.this);
                    return null;
                }

                Signature constructorSignature = SignatureFactory.create("<init>", ApexTypeInfo.VOID, paramTypes);

                // The lookup matches the signature built from the argument types; a null result
                // means no constructor fits them and is reported with both the signature and the
                // type.
                constructor = resolver.lookupMethodInfo(IdentifierContext.NONE, type, constructorSignature);
                if (constructor == null) {
                    scope.markInvalid(NewObjectExpression.this, I18nSupport.getString("unknown.constructor", constructorSignature, type));
                    return null;
                }

                return null;
            }

            // These types are built only in the no-argument form, so any argument is an error;
            // their arguments are not validated on this path.
            private void validateComponents() {
                if (!parameters.isEmpty()) {
                    scope.markInvalid(NewObjectExpression.this, I18nSupport.getString("invalid.normal.constructor", type));
                    return;
                }
            }

            @Override
            public Void visit(SObjectTypeInfo in) {
                validateComponents();
                return null;
            }

            @Override
            public Void visit(AuraComponentTypeInfo in) {
                validateComponents();
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo in) {
                validateComponents();
                return null;
            }
        });

        // Reached even when the constructor lookup failed, so the expression still carries the
        // resolved type.
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        type.accept(new TypeInfoVisitor.Default<Void>() {
            // Component types are created through their no-argument constructor; DUP keeps one
            // reference on the stack after the constructor call consumes the other.
            private void dynamicTypeInfo(TypeInfo in) {
                emitter.emitType(loc, NEW, in);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(in));

                // Values on the stack must be used.
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }
            }

            @Override
            protected Void _default(TypeInfo in) {
                // When a proxy entry exists for this constructor, its method replaces the
                // constructor's own method in the call below.
                MethodInfo delegate = emitter.getProxyMethodTable().get(getLoc(), constructor);

                emitter.emitType(loc, NEW, in);
                // When the value is unused, no DUP is emitted: the constructor call consumes the
                // only reference, so nothing is left to pop.
                if (!isTopLevel()) {
                    emitter.emit(loc, DUP);
                }

                // Arguments and emit-signature parameter types are paired in order, and each
                // argument is converted from its own type to its parameter type.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.getEmitSignature().getParameterTypes())) {
                    pair.left.emit(emitter);
                    TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
                }

                AsmMethod method = delegate == null ? constructor.getAsmMethod() : delegate.getAsmMethod();
                emitter.emit(loc, method);
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo in) {
                emitter.emitType(loc, NEW, in);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(in));
                // The second DUP supplies the receiver for initializationCompleted, which runs
                // right after construction while one reference still remains for the caller or the
                // POP.
                emitter.emit(loc, DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(in));

                // Values on the stack must be used.
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }
                return null;
            }

            @Override
            public Void visit(JavaTypeInfo in) {
                String bytecodeName = in.getByteCodeName();

                // Java types are addressed under the interop package; the prefix is added only
                // when missing, so a name that already has it is kept as is.
                if (!bytecodeName.startsWith("com/salesforce/api/interop/")) {
                    bytecodeName = "com/salesforce/api/interop/" + in.getByteCodeName();
                }

                emitter.emitType(loc, NEW, bytecodeName);
                emitter.emit(loc, DUP);

                // Unlike the default branch, arguments are pushed here without TypeConversion.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.getEmitSignature().getParameterTypes())) {
                    pair.left.emit(emitter);
                }

                // The constructor method is rebuilt with the prefixed name as its defining type,
                // so the call targets the same class as the NEW above.
                emitter.emit(loc, constructor.getAsmMethodBuilder().setDefiningType(bytecodeName).build());

                // Values on the stack must be used.
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }

                return null;
            }

            @Override
            public Void visit(AuraComponentTypeInfo in) {
                dynamicTypeInfo(in);
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo in) {
                dynamicTypeInfo(in);
                return null;
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
