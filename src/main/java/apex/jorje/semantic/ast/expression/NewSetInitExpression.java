/*
 * Models a set creation whose single type argument gives the element type and which may take one
 * initializer expression. validate checks the initializer first and then requires exactly one type
 * argument. It also requires that any initializer be a set or list with fitting type arguments,
 * and it stores the resulting set type, which emit uses to allocate and construct the set.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class NewSetInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    private TypeInfo type;

    public NewSetInitExpression(Expr.NewExpr expr, ObjectCreator.SetInitCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        // An absent initializer becomes NOOP, so later steps compare against NOOP by identity
        // instead of handling null.
        this.init = x.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return NOOP;
            }
        });
    }

    /**
     * Accepts an initializer that is a set or list and whose type arguments fit elementType, as
     * GenericTypeInfoUtil decides.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        return initType.getBasicType().isSetOrList() && GenericTypeInfoUtil.isValidTypeArguments(initType, elementType);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> vis, T in) {
        if (vis.visit(this, in)) {
            init.traverse(vis, in);
        }

        vis.visitEnd(this, in);
    }

    @Override
    public void validate(SymbolResolver resolver, ValidationScope scope) {
        init.validate(resolver, scope);
        // An invalid initializer stops validation before the type-argument count is checked.
        if (scope.isInvalid(init)) {
            scope.markInvalid(this);
            return;
        }

        // Zero or several type arguments are rejected with the same message, since a set takes
        // exactly one element type.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.set.init"));
            return;
        }

        TypeInfo elementType = resolver.lookupTypeInfo(types.get(0));
        if (UnresolvedTypeInfoUtil.isUnresolved(elementType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo)elementType).getErrors());
        }

        // With no initializer there is nothing to check; otherwise an initializer that is not a
        // fitting set or list is reported with its type.
        if (init != NOOP && !isValidInit(init.getType(), elementType)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.set.init.type", init.getType()));
            return;
        }

        type = TypeInfoFactory.createSet(elementType);

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);
        // The initializer value, if any, lands above the DUPed reference, so it becomes the
        // constructor argument.
        init.emit(emitter);

        AsmMethod constructor;
        // With no initializer, a boxed Integer 0 goes to the Integer overload; with one, the
        // initializer's value goes to the Object overload.
        if (init == NOOP) {
            emitter.push(loc, 0);
            emitter.box(ApexTypeInfo.INTEGER);
            constructor = ObjectMethods.constructor(type, ApexTypeInfo.INTEGER);
        } else {
            constructor = ObjectMethods.constructor(type, ApexTypeInfo.OBJECT);
        }

        emitter.emit(loc, constructor);

        // Values on the stack must be used.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
