/*
 * Compiles a list creation from a single type argument and an optional initializer. The
 * initializer may be absent, an Integer passed to the constructor, or a set or list whose type
 * arguments fit the element type. validate checks these cases and records the list type, and emit
 * picks the matching constructor sequence from the same cases.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;
import static org.objectweb.asm.Opcodes.POP2;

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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

import org.objectweb.asm.Label;

public class NewListInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;
    private TypeInfo type;

    public NewListInitExpression(Expr.NewExpr expr, ObjectCreator.ListInitCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        // An absent initializer becomes the Expression.NOOP sentinel, which validate and emit
        // compare by identity.
        this.init = x.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
    }

    /**
     * An Integer initializer is always accepted. Any other initializer must be a set or list whose
     * type arguments are valid for the element type.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        return
                initType.equals(ApexTypeInfo.INTEGER) ||
                        initType.getBasicType().isSetOrList() && GenericTypeInfoUtil.isValidTypeArguments(initType, elementType)
                ;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            init.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        init.validate(symbols, scope);
        if (scope.isInvalid(init)) {
            // If the initializer is invalid then we immediately bail.
            scope.markInvalid(this);
            return;
        }

        // Exactly one type argument is required, so a list written with two type arguments is
        // rejected here.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.list.init"));
            return;
        }

        TypeInfo elementType = symbols.lookupTypeInfo(types.get(0));
        // An unresolved element type records its errors without returning, so the checks below
        // still run on it.
        if (UnresolvedTypeInfoUtil.isUnresolved(elementType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) elementType).getErrors());
        }
        if (elementType.equals(ApexTypeInfo.SOBJECT)) {
            // An SObject element type is rejected when the resolver's version is below V164.
            if (Version.V164.isGreaterThan(VersionUtil.get(symbols))) {
                scope.markInvalid(this, I18nSupport.getString("invalid.sobject.list"));
                return;
            }
        }

        if (init != Expression.NOOP) {
            if (!isValidInit(init.getType(), elementType)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.list.init.type", new Object[]{init.getType()}));
                return;
            }
        }

        // The list type is set only when every check passes, and emit depends on it for NEW and
        // the constructor.
        this.type = TypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW then DUP leaves two references, one for the constructor to consume and one left as
        // the expression's value.
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);

        if (init == Expression.NOOP) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else if (init.getType().equals(ApexTypeInfo.INTEGER)) {
            init.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(type, ApexTypeInfo.INTEGER));
        } else {
            // Emit the constructor, then add the initializer's elements only if the initializer is not null.
            emitter.emit(loc, ObjectMethods.constructor(type));

            // Stack trace: after the constructor the stack is [list]. DUP gives [list, list], the
            // initializer gives [list, list, init], and DUP gives [list, list, init, init]. IFNULL
            // consumes one init. A non-null init is consumed with the list by addAll, and a null
            // init is dropped with POP2, so both paths end at [list].
            emitter.emit(loc, DUP);
            init.emit(emitter);
            emitter.emit(loc, DUP);
            Label ifNull = new Label();
            emitter.emitJump(loc, IFNULL, ifNull);
            emitter.emit(loc, ListMethods.addAll(type));
            Label ifNonNull = new Label();
            emitter.emitJump(loc, GOTO, ifNonNull);
            emitter.emit(ifNull);
            emitter.emit(loc, POP2);
            emitter.emit(ifNonNull);
        }

        // As a statement the new list is not used, so the remaining reference is popped.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
