/*
 * Models one key-value pair inside a map literal and links it back to the map node that holds it.
 * validate() checks that each side is assignable to the map's declared key or value type. emit()
 * adds the pair to the map reference that is already on the operand stack, converting each side as
 * needed. It leaves that reference in place for the next entry.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * A single key-value entry of a new map literal expression.
 */
public class MapEntryNode implements AstNode {

    private final Expression key;
    private final Expression value;
    /**
     * The owning map supplies the key type, value type, map type and source location used by every
     * step here.
     */
    private final NewMapLiteralExpression map;

    public MapEntryNode(NewMapLiteralExpression map, Expression key, Expression value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            key.traverse(visitor, scope);
            value.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        key.validate(symbols, scope);
        value.validate(symbols, scope);
        // If either side is invalid, only this entry is marked, and the assignability checks are
        // skipped.
        if (scope.isInvalid(key, value)) {
            scope.markInvalid(this);
            return;
        }

        // The key and value checks are independent, so both mismatches can be reported, each on
        // its own node rather than on the entry.
        if (!Distance.get().canAssign(symbols, key.getType(), map.getKeyType())) {
            scope.markInvalid(
                    key,
                    I18nSupport.getString("invalid.initial.key.type", key.getType(), map.getKeyType()));
        }

        if (!Distance.get().canAssign(symbols, value.getType(), map.getValueType())) {
            scope.markInvalid(
                    value,
                    I18nSupport.getString(
                            "invalid.initial.value.type", value.getType(), map.getValueType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // dup Map reference
        emitter.emit(map.getLoc(), Opcodes.DUP);

        // May need to cast most common key and value to expected key and value.
        key.emit(emitter);
        // Each side is converted right after it is emitted, while it is on top of the stack,
        // before the next value is pushed.
        TypeConversion.emit(map.getLoc(), emitter, key.getType(), map.getKeyType());

        value.emit(emitter);
        TypeConversion.emit(map.getLoc(), emitter, value.getType(), map.getValueType());

        // The put method is chosen from the map's full type.
        emitter.emit(map.getLoc(), MapMethods.put(map.getType()));

        // Put returns the existing value, discard it
        emitter.emit(map.getLoc(), Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        // An entry has no location of its own, so errors and emitted code point at the map
        // literal.
        return map.getLoc();
    }
}
