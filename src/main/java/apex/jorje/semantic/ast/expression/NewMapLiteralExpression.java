/*
 * Builds a map from two type arguments and a list of key/value entries, each wrapped in a
 * MapEntryNode that is given this node. validate resolves and stores the key and value types,
 * creates the map type, then validates every entry. emit constructs an empty map and has each
 * entry emit its own code in source order. getKeyType and getValueType are meaningful only after
 * validate has looked the types up.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class NewMapLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<MapEntryNode> entries;

    private MapTypeInfo type;
    /**
     * Kept apart from the map type and exposed by the getters below; both stay null until validate
     * looks them up.
     */
    private TypeInfo keyType;
    private TypeInfo valueType;

    public NewMapLiteralExpression(Expr.NewExpr expr, ObjectCreator.MapLiteralCreator creator) {
        this.loc = expr.loc;
        this.types = creator.types;

        // Entries keep source order in an immutable list, and emit visits them in that order.
        ImmutableList.Builder<MapEntryNode> builder = ImmutableList.builder();
        for (MapLiteralKeyValue entry : creator.pairs.values) {
            MapEntryNode node = new MapEntryNode(this, AstNodeFactory.create(entry.key), AstNodeFactory.create(entry.value));
            builder.add(node);
        }
        this.entries = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (MapEntryNode entry : entries) {
                entry.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Same arity rule as the initializer form, but here the check comes before any child is
        // validated.
        if (types.size() != 2) {
            scope.markInvalid(this, I18nSupport.getString("invalid.map.init"));
            return;
        }
        keyType = symbols.lookupTypeInfo(types.get(0));
        valueType = symbols.lookupTypeInfo(types.get(1));
        // Unresolved types are flagged without returning, so both errors can be reported before
        // the entries are checked.
        if (UnresolvedTypeInfoUtil.isUnresolved(keyType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) keyType).getErrors());
        }
        if (UnresolvedTypeInfoUtil.isUnresolved(valueType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) valueType).getErrors());
        }
        if (valueType.equals(ApexTypeInfo.SOBJECT) && Version.V164.isGreaterThan(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getString("invalid.sobject.map"));
            return;
        }
        type = TypeInfoFactory.createMap(keyType, valueType);

        // Every entry is validated even after one fails, so all entry errors are reported; a
        // failed entry marks the literal invalid, but setType still runs.
        for (MapEntryNode entry : entries) {
            entry.validate(symbols, scope);
            if (scope.isInvalid(entry)) {
                scope.markInvalid(this);
            }
        }

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW, DUP and the no-argument constructor leave one map reference, which the expression
        // yields after the entries have emitted.
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));

        for (MapEntryNode entry : entries) {
            entry.emit(emitter);
        }

        // As a statement the result is unused, so the map reference is popped.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getKeyType() {
        // The assertion states the precondition that validate has run the lookup; with assertions
        // disabled a null would be returned.
        assert keyType != null;
        return keyType;
    }

    public TypeInfo getValueType() {
        assert valueType != null;
        return valueType;
    }
}
