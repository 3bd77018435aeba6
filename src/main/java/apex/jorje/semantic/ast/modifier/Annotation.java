/*
 * Models one written annotation and its parameters. resolve looks up the type by its lowercased
 * name, and each AnnotationParameter later reads that type through its back-reference. validate
 * checks for an unknown name, bad parameters and required properties that are missing. emit writes
 * the flag and the property values into a visitor that Modifiers.emit has opened. getParameter
 * falls back to a property's default when the property is not written, which is how defaults reach
 * the byte code.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationKeyValue;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * One annotation as written, such as @isTest(seeAllData=true). Its name is looked up on resolve;
 * the Modifiers holding it picks up the type afterwards. Copies of a Modifiers share this node.
 */
public class Annotation implements AstNode {
    private final Modifier.Annotation annotation;
    private final List<AnnotationParameter> parameters;
    /**
     * This stays null until resolve runs. Modifiers.resolve skips annotations whose type is still
     * null.
     */
    private ModifierOrAnnotationTypeInfo type;

    public Annotation(Modifier.Annotation annotation) {
        this.annotation = annotation;
        ImmutableList.Builder<AnnotationParameter> builder = ImmutableList.builder();
        for (AnnotationKeyValue keyValue : annotation.parameters) {
            // Each parameter keeps this node so that its own resolve and validate can reach the
            // annotation's type.
            builder.add(new AnnotationParameter(this, keyValue));
        }
        this.parameters = builder.build();
    }

    /**
     * Names compare without case. An unknown name resolves to the unresolved annotation type,
     * which validate reports.
     */
    public void resolve() {
        StandardAnnotationTypeInfo standard =
                StandardAnnotationTypeInfo.NAME_TO_ANNOTATION.get(annotation.name.value.toLowerCase());
        type = standard != null ? standard : UnresolvedModifierOrAnnotationTypeInfo.get();
    }

    /**
     * Null until resolve has run.
     */
    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    /**
     * The parameter as written, the name compared without case. When it is not written, a
     * parameter holding the property's default, or null if the property has no default.
     */
    public AnnotationParameter getParameter(String name) {
        AnnotationParameter written = getWritten(name);
        if (written != null) {
            return written;
        }
        // This reads type, so resolve must have run first. Property names are matched in
        // lowercase.
        AnnotationProperty property = type.getProperties().get(name.toLowerCase());
        return property != null && AnnotationProperty.HAS_DEFAULT.apply(property)
                ? new AnnotationParameter(this, property)
                : null;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Reports an unknown annotation, then each bad parameter and each required property that is
     * not written. Copies of one Modifiers validate the same node, so a node already found
     * invalid is not reported again.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (scope.isInvalid(this)) {
            return;
        }

        // The unresolved type is a singleton, so an identity check is enough. Parameters of an
        // unknown annotation are not checked.
        if (type == UnresolvedModifierOrAnnotationTypeInfo.get()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.unresolved.annotation", annotation.name.value));
            return;
        }

        for (AnnotationParameter parameter : parameters) {
            parameter.validate(symbols, scope);
        }

        for (AnnotationProperty property : Iterables.filter(type.getProperties().values(), AnnotationProperty.IS_REQUIRED)) {
            // Only parameters that are actually written count here, so a property's default never
            // satisfies a required property. Each missing property is reported separately.
            if (getWritten(property.getName()) == null) {
                scope.markInvalid(this, I18nSupport.getString("annotation.property.required", type, property.getName()));
            }
        }

        // Once any parameter has been marked invalid, the annotation is marked as well, with no
        // message of its own.
        if (scope.isInvalid(parameters)) {
            scope.markInvalid(this);
        }
    }

    /**
     * Writes "name" = true into the SFDCModifiers annotation that Modifiers.emit has opened, then
     * "name.property" = value for each property written or defaulted.
     */
    @Override
    public void emit(Emitter emitter) {
        // This relies on the context that Modifiers.emit has set up. Modifiers only calls it for
        // resolved types that are visible in byte code.
        org.objectweb.asm.AnnotationVisitor visitor = emitter.getAnnotationVisitor().get().getAnnotationVisitor();
        String name = type.getByteCodeName();
        visitor.visit(name, Boolean.TRUE);
        for (AnnotationProperty property : type.getProperties().values()) {
            // With byte code name N and property p written as true, this writes N = true and then
            // N.p = true. A property that is not written but has a default is written with that
            // default.
            AnnotationParameter parameter = getParameter(property.getName());
            if (parameter != null) {
                visitor.visit(name + "." + property.getName(), parameter.getValue());
            }
        }
    }

    @Override
    public Loc getLoc() {
        return annotation.loc;
    }

    private AnnotationParameter getWritten(String name) {
        // This is a linear scan with no regard to case, and the first match wins, so a name
        // written twice resolves to its first occurrence.
        for (AnnotationParameter parameter : parameters) {
            if (parameter.getName().equalsIgnoreCase(name)) {
                return parameter;
            }
        }
        return null;
    }
}
