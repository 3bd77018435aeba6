/*
 * Holds the keyword modifiers, sharing mode and annotations of one declaration. The constructor
 * copies a builder into immutable collections, and resolve recomputes the derived state once the
 * child annotations know their types. That state is a map from type to first annotation, a set of
 * duplicate types, and the union all, which every has/some/none/all query reads. validate covers
 * only the annotations. emit writes one SFDCModifiers entry per byte-code name, with annotations
 * first, then keywords, then developerName.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.AnnotationVisitor;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedModifierOrAnnotationTypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The modifiers of one declaration: keyword modifiers, known as soon as the builder builds, and
 * annotations, which count only once resolve has run after their own resolve. Instances are built
 * by ModifiersBuilder and never change afterwards, except for resolve. Identity is the node's own:
 * equals and hashCode are not overridden, since validation keeps nodes in hash sets and many types
 * share the ModifiersConstants instances.
 */
public class Modifiers implements AstNode {
    private final Loc loc;
    /**
     * The builder's linked set is copied in, so the order in which modifiers were added is kept.
     */
    private final Set<ModifierTypeInfo> modifiers;
    private final Set<ModifierOrAnnotationTypeInfo> modifierDuplicates;
    private final List<Annotation> annotations;
    private final SharingType sharingType;
    /**
     * This map keeps source order, which both all() and emit follow.
     */
    private Map<ModifierOrAnnotationTypeInfo, Annotation> resolvedAnnotations;
    private Set<ModifierOrAnnotationTypeInfo> annotationDuplicates;
    /**
     * This is the union of keyword modifiers and resolved annotation types. setResolved rebuilds
     * it every time the annotations are resolved again.
     */
    private Set<ModifierOrAnnotationTypeInfo> all;

    Modifiers(ModifiersBuilder builder) {
        this.loc = builder.loc;
        this.modifiers = ImmutableSet.copyOf(builder.modifiers);
        this.modifierDuplicates = ImmutableSet.copyOf(builder.duplicates);
        this.annotations = ImmutableList.copyOf(builder.annotations);
        this.sharingType = builder.sharingType;
        // A fresh builder has no resolved annotations, so all holds only keyword modifiers until
        // resolve runs. A copy carries over its source's resolution.
        setResolved(builder.resolvedAnnotations, builder.annotationDuplicates);
    }

    public static ModifiersBuilder builder() {
        return new ModifiersBuilder();
    }

    /**
     * A builder holding everything this instance holds, annotations and their resolution included.
     */
    public ModifiersBuilder copy() {
        return new ModifiersBuilder(loc, modifiers, modifierDuplicates, annotations, sharingType,
                resolvedAnnotations, annotationDuplicates);
    }

    /**
     * Takes the types of the child annotations, which the visitor resolved before this. The first
     * annotation of a type is the one get returns; any later one of that type is a duplicate.
     * Unknown annotations are left out, and their validate reports them.
     */
    public void resolve() {
        Map<ModifierOrAnnotationTypeInfo, Annotation> resolved = Maps.newLinkedHashMap();
        Set<ModifierOrAnnotationTypeInfo> duplicates = Sets.newHashSet();
        for (Annotation annotation : annotations) {
            ModifierOrAnnotationTypeInfo type = annotation.getType();
            // A null type means the annotation's own resolve has not run yet; such annotations are
            // skipped rather than causing a failure.
            if (type == null || type == UnresolvedModifierOrAnnotationTypeInfo.get()) {
                continue;
            }
            // For @isTest written twice, the first is kept and the type enters duplicates once. A
            // third copy changes nothing further.
            if (resolved.containsKey(type)) {
                duplicates.add(type);
            } else {
                resolved.put(type, annotation);
            }
        }
        // The result is rebuilt from annotations each time, so calling resolve again replaces the
        // earlier result.
        setResolved(resolved, duplicates);
    }

    public boolean has(ModifierOrAnnotationTypeInfo modifier) {
        return all.contains(modifier);
    }

    /**
     * True when none of the given modifiers is present.
     */
    public boolean none(ModifierOrAnnotationTypeInfo... modifiers) {
        // With no arguments, none returns true, some returns false and all returns true.
        return !some(modifiers);
    }

    /**
     * True when at least one of the given modifiers is present.
     */
    public boolean some(ModifierOrAnnotationTypeInfo... modifiers) {
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (has(modifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every one of the given modifiers is present.
     */
    public boolean all(ModifierOrAnnotationTypeInfo... modifiers) {
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (!has(modifier)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The keyword modifiers in the order added, then the resolved annotation types in source
     * order.
     */
    public Set<ModifierOrAnnotationTypeInfo> all() {
        return all;
    }

    /**
     * The first annotation of the given type, or null when there is none or it is not resolved.
     */
    public Annotation get(ModifierOrAnnotationTypeInfo annotation) {
        return resolvedAnnotations.get(annotation);
    }

    /**
     * Keyword modifiers added again while present, and annotation types written more than once.
     */
    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        // This is a live view over two immutable sets, so it never changes.
        return Sets.union(modifierDuplicates, annotationDuplicates);
    }

    /**
     * True for a test method or test class: the testMethod keyword or the isTest annotation.
     */
    public boolean isTest() {
        return some(ModifierTypeInfo.TEST_METHOD, StandardAnnotationTypeInfo.IS_TEST);
    }

    public boolean isTestOrTestSetup() {
        return isTest() || has(StandardAnnotationTypeInfo.TEST_SETUP);
    }

    /**
     * The JVM access flags: the opcodes of the keyword modifiers or-ed together.
     */
    public int getJavaModifiers() {
        int javaModifiers = 0;
        for (ModifierTypeInfo modifier : modifiers) {
            // Because the bits are OR-ed, a repeated opcode adds nothing, and with no keyword
            // modifiers the result is 0.
            javaModifiers |= modifier.getOpcode();
        }
        return javaModifiers;
    }

    /**
     * The sharing keyword's mode, or null when none is written. SharingTypeCalculator decides what
     * a type without one gets.
     */
    SharingType getSharingType() {
        return sharingType;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, while visitEnd always runs.
        if (visitor.visit(this, scope)) {
            for (Annotation annotation : annotations) {
                annotation.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Checks the annotations and their parameters. The placement rules of each modifier run
     * earlier, in MemberVisitor, through its Rules.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // This walks every written annotation, including duplicates and unknown ones, which
        // resolvedAnnotations leaves out.
        for (Annotation annotation : annotations) {
            annotation.validate(symbols, scope);
        }
    }

    /**
     * Writes the SFDCModifiers annotation on the class, method or field the emitter's annotation
     * visitor is set to: "name" = true for each modifier and annotation that is byte code visible,
     * the annotations' parameters, and "developerName" for a method whose name was mangled. With
     * nothing to write, no annotation is added.
     */
    @Override
    public void emit(Emitter emitter) {
        AnnotationVisitor.VisitorContext context = emitter.getAnnotationVisitor().get();
        // visitor stays null until the first write, and visitEnd is called only when it is not
        // null.
        org.objectweb.asm.AnnotationVisitor visitor = null;
        // The isTest annotation and the testMethod keyword share a byte code name. Annotations go
        // first, so the name is written once and keeps the annotation's parameters.
        Set<String> names = Sets.newHashSet();

        // Only the first annotation of each type gets here, because later ones are held in
        // annotationDuplicates.
        for (Annotation annotation : resolvedAnnotations.values()) {
            if (annotation.getType().isByteCodeVisible() && names.add(annotation.getType().getByteCodeName())) {
                visitor = context.getAnnotationVisitor();
                annotation.emit(emitter);
            }
        }

        for (ModifierTypeInfo modifier : modifiers) {
            // When a testMethod keyword and an isTest annotation share a name, the annotation
            // already added that name, so the keyword is skipped.
            if (modifier.isByteCodeVisible() && names.add(modifier.getByteCodeName())) {
                visitor = context.getAnnotationVisitor();
                visitor.visit(modifier.getByteCodeName(), Boolean.TRUE);
            }
        }

        // developerName is written even when no modifier or annotation wrote anything.
        if (context.getDeveloperName() != null) {
            visitor = context.getAnnotationVisitor();
            visitor.visit("developerName", context.getDeveloperName());
        }

        if (visitor != null) {
            visitor.visitEnd();
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    private void setResolved(Map<ModifierOrAnnotationTypeInfo, Annotation> resolved,
                             Set<ModifierOrAnnotationTypeInfo> duplicates) {
        // Immutable copies are taken, so later changes to the builder's maps cannot reach this
        // instance.
        this.resolvedAnnotations = ImmutableMap.copyOf(resolved);
        this.annotationDuplicates = ImmutableSet.copyOf(duplicates);
        this.all = ImmutableSet.<ModifierOrAnnotationTypeInfo>builder()
                .addAll(modifiers)
                .addAll(resolvedAnnotations.keySet())
                .build();
    }
}
