package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationKeyValue;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.services.I18nSupport;

/**
 * One name=value pair of an annotation. resolve, which runs after its annotation's, finds the
 * property by name without case and keeps the value only if it has the property's type. The
 * value's Java class then matches the type: Boolean, Integer or String.
 */
public class AnnotationParameter implements AstNode {
    private final Annotation annotation;
    private final Loc loc;
    private final String name;
    /**
     * This is the literal as parsed; value holds it only once resolve has checked its type.
     */
    private final Object literal;
    private AnnotationProperty property;
    private Object value;

    AnnotationParameter(Annotation annotation, AnnotationKeyValue keyValue) {
        this.annotation = annotation;
        this.loc = keyValue.name.loc;
        this.name = keyValue.name.value;
        // The value is read as a literal expression, and the Java object that results is what
        // isOfType later checks.
        this.literal = LiteralExpression.getLiteral((Expr.LiteralExpr) Expr._LiteralExpr(keyValue.value));
    }

    /**
     * Stands for a property that is not written and holds its default. It is not part of the tree.
     */
    AnnotationParameter(Annotation annotation, AnnotationProperty property) {
        this.annotation = annotation;
        // A default has no source text of its own, so it takes the annotation's location.
        this.loc = annotation.getLoc();
        this.name = property.getName();
        this.literal = property.getDefaultValue();
        this.property = property;
        this.value = literal;
    }

    public void resolve() {
        // An unknown name leaves property null, which validate reports.
        property = annotation.getType().getProperties().get(name.toLowerCase());
        // For an INTEGER property written as 'x', the literal is a String, so value stays null and
        // validate reports the expected type as "integer".
        value = property != null && isOfType(literal, property.getType()) ? literal : null;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the written value does not have the property's type.
     */
    public Object getValue() {
        return value;
    }

    public boolean getBooleanValue() {
        // This is false both for a false value and for a null one, whether unresolved or of the
        // wrong type.
        return Boolean.TRUE.equals(value);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (property == null) {
            scope.markInvalid(this, I18nSupport.getString("invalid.annotation.property", annotation.getType(), name));
        } else if (value == null) {
            scope.markInvalid(this, I18nSupport.getString("invalid.annotation.property.value",
                    annotation.getType(), property.getName(), property.getType().name().toLowerCase()));
        }
    }

    /**
     * Annotation.emit writes the value.
     */
    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    private static boolean isOfType(Object literal, AnnotationProperty.Type type) {
        // No coercion is done: an Integer given for a BOOLEAN property fails. Any other Type
        // constant makes every value fail.
        switch (type) {
            case BOOLEAN:
                return literal instanceof Boolean;
            case INTEGER:
                return literal instanceof Integer;
            case STRING:
                return literal instanceof String;
            default:
                return false;
        }
    }
}
