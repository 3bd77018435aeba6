/*
 * Builds a map from two type arguments and an optional initializer, which may be another map or a
 * list. The constructor turns the parsed initializer into an expression node, or the shared NOOP
 * when there is none. validate checks the initializer first, then looks up the key and value
 * types, stores the map type in a field and tests the initializer against it. emit reads that
 * field, so it must run after validate has assigned it. traverse visits the initializer between
 * visit and visitEnd.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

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
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

public class NewMapInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    /**
     * Assigned in validate once both type arguments are looked up; emit builds the map and picks
     * the constructor from it.
     */
    private MapTypeInfo type;

    public NewMapInitExpression(Expr.NewExpr expr, ObjectCreator.MapInitCreator creator) {
        this.loc = expr.loc;
        this.types = creator.types;
        // A present initializer becomes an expression node through the factory; an absent one
        // becomes NOOP, which later checks compare by identity.
        this.init = creator.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> some) {
                return AstNodeFactory.create(some.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> none) {
                return NOOP;
            }
        });

    }

    /**
     * Returns false, meaning allowed, in three cases: no initializer, a map whose type equals the
     * target type, or an sObject list that fits an sObject-valued map keyed by something an ID can
     * be assigned to; anything else is invalid.
     */
    static boolean isInvalidInit(SymbolResolver symbols, Expression init, MapTypeInfo type) {
        if (init == NOOP) {
            return false;
        }

        if (init.getType().getBasicType() == BasicType.MAP && init.getType().equals(type)) {
            return false;
        }

        if (type.getValueType().getBasicType() == BasicType.SOBJECT) {
            // A generic SObject value type accepts any sObject list, for example Map<Id, SObject>
            // from a list of any sObject type.
            if (type.getValueType().equals(ApexTypeInfo.SOBJECT) &&
                    SObjectTypeInfoUtil.isSObjectList(init.getType()) &&
                    Distance.get().canAssign(symbols, type.getKeyType(), ApexTypeInfo.ID)) {

                return false;
            }
            // A concrete list needs its element type to equal the map's value type exactly:
            // Map<Id, X> from List<X> passes, Map<Id, X> from List<Y> falls through to true.
            if (SObjectTypeInfoUtil.isConcreteSObjectList(init.getType()) &&
                    type.getValueType().equals(CollectionTypeInfoUtil.getElementType(init.getType())) &&
                    Distance.get().canAssign(symbols, type.getKeyType(), ApexTypeInfo.ID)) {

                return false;
            }
        }

        return true;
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
        // The initializer is validated first so its type is known for the checks below; if it
        // failed, this node is marked invalid without a message of its own, since the child
        // already reported one.
        init.validate(symbols, scope);
        if (scope.isInvalid(init)) {
            scope.markInvalid(this);
            return;
        }

        // Exactly two type arguments, key then value, are needed; with one, lookup is never
        // attempted.
        if (types.size() != 2) {
            scope.markInvalid(this, I18nSupport.getString("invalid.map.init"));
            return;
        }
        TypeInfo keyType = symbols.lookupTypeInfo(types.get(0));
        TypeInfo valueType = symbols.lookupTypeInfo(types.get(1));
        // Unresolved types are flagged without returning, so key and value errors can both be
        // reported.
        if (UnresolvedTypeInfoUtil.isUnresolved(keyType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) keyType).getErrors());
        }
        if (UnresolvedTypeInfoUtil.isUnresolved(valueType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) valueType).getErrors());
        }
        // Maps with generic SObject values are rejected when the resolved version is older than
        // V164.
        if (valueType.equals(ApexTypeInfo.SOBJECT) && Version.V164.isGreaterThan(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getString("invalid.sobject.map"));
            return;
        }
        type = TypeInfoFactory.createMap(keyType, valueType);

        // Runs only after the map type exists, because the rules compare the initializer against
        // its key and value types.
        if (isInvalidInit(symbols, init, type)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.map.init.type", init.getType()));
            return;
        }

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW and DUP leave two references to the new map; the initializer value goes on top, and
        // the constructor consumes one reference plus that argument, leaving one map reference as
        // the result.
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);

        // Emit the init expression, then pass a reference to it to the constructor
        init.emit(emitter);
        // The constructor overload follows the initializer: none gives the no-argument form, a map
        // the map form, a list the list form; validation admits no other kind, so any other kind
        // throws.
        AsmMethod constructor;
        if (init == NOOP) {
            constructor = ObjectMethods.constructor(type);
        } else if (init.getType().getBasicType() == BasicType.MAP) {
            constructor = ObjectMethods.constructor(type, ApexTypeInfo.MAP);
        } else if (init.getType().getBasicType() == BasicType.LIST) {
            constructor = ObjectMethods.constructor(type, ApexTypeInfo.LIST);
        } else {
            throw new UnreachableCodeException();
        }
        emitter.emit(loc, constructor);

        // As a statement the result is unused, so the remaining map reference is popped.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
