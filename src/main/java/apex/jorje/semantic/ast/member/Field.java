/*
 * AST node for one field declaration, holding a FieldInfo builder until resolve turns it into a
 * FieldInfo. resolve must be called exactly once, before validate, emit or getFieldInfo; traverse
 * copes with an unresolved field by skipping the modifiers. validate checks the modifiers and
 * passes the errors collected in this node's own ErrorCollector to the scope. emit declares the
 * field on the class writer at the top of the emitter's class stack.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.FieldVisitor;

public class Field implements AstNode {
    private final FieldInfo.Builder<? extends FieldInfo.Builder, ? extends FieldInfo> builder;
    private final ErrorCollector errors;
    private FieldInfo fieldInfo;

    public Field(FieldInfo.Builder<? extends FieldInfo.Builder, ? extends FieldInfo> builder) {
        this.builder = builder;
        // Starts empty. Callers add to it through getErrors, and validate hands it to
        // scope.markInvalid.
        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (fieldInfo != null) {
                fieldInfo.getModifiers().traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Only the modifiers are validated here, not the value.
            fieldInfo.getModifiers().validate(symbols, scope);
            scope.markInvalid(this, errors);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        ClassStack.ClassContext clazz = emitter.getClassStack().peek();

        // In trigger units, STATIC is stripped from a copy of the modifiers, so trigger fields
        // become instance fields; the FieldInfo's own modifiers are left unchanged.
        Modifiers modifiers = clazz.getType().getUnitType() == UnitType.TRIGGER ?
                fieldInfo.getModifiers().copy().removeModifiers(ModifierTypeInfo.STATIC).build() :
                fieldInfo.getModifiers();

        // Only fields that are both static and final pass their value as the class-file constant;
        // all others pass null.
        Object constantValue = modifiers.all(ModifierTypeInfo.STATIC, ModifierTypeInfo.FINAL) ? fieldInfo.getValue() : null;

        FieldVisitor fieldVisitor =
                clazz.getClassWriter().visitField(modifiers.getJavaModifiers(), fieldInfo.getByteCodeName(),
                        fieldInfo.getType().getTypeSignature(), null, constantValue);

        // Annotations emitted by the modifiers must land on this field's visitor, so the
        // annotation visitor is set only for that one call and unset afterwards.
        emitter.getAnnotationVisitor().set(fieldVisitor);
        modifiers.emit(emitter);
        emitter.getAnnotationVisitor().unset();
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        assert fieldInfo == null;

        fieldInfo = builder.build(symbols);
    }

    public ErrorCollector getErrors() {
        return errors;
    }
}
