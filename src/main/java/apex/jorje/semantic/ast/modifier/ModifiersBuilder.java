/*
 * Builds a Modifiers step by step in mutable collections. addAstModifiers maps each parsed
 * modifier to a keyword type, a sharing mode or a new Annotation node. The add and remove methods
 * change the keyword set and keep track of its duplicates. The fields are package-private, so the
 * Modifiers constructor and copy read and fill them directly. build hands the current state to
 * Modifiers, which takes immutable copies.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects modifiers for a Modifiers. Adding a keyword modifier that is already present records it
 * as a duplicate; removing one drops it along with its duplicate. build takes a snapshot, so a
 * builder can go on being changed and built again. Without setLoc the location is synthetic.
 */
public class ModifiersBuilder {
    Loc loc;
    /**
     * The set keeps insertion order, which later decides the order of all() and of emit's keyword
     * loop.
     */
    final Set<ModifierTypeInfo> modifiers;
    /**
     * Only keyword modifiers added more than once are recorded here; repeated annotations are
     * found by Modifiers.resolve instead.
     */
    final Set<ModifierOrAnnotationTypeInfo> duplicates;
    final List<Annotation> annotations;
    /**
     * This stays null until a sharing keyword is seen.
     */
    SharingType sharingType;
    /**
     * This is empty for a new builder and is filled only through copy. Adding annotations
     * afterwards does not update it; they count only once resolve runs on the built Modifiers.
     */
    final Map<ModifierOrAnnotationTypeInfo, Annotation> resolvedAnnotations;
    final Set<ModifierOrAnnotationTypeInfo> annotationDuplicates;

    ModifiersBuilder() {
        this.loc = Loc._SyntheticLoc();
        this.modifiers = Sets.newLinkedHashSet();
        this.duplicates = Sets.newHashSet();
        this.annotations = Lists.newArrayList();
        this.resolvedAnnotations = Maps.newLinkedHashMap();
        this.annotationDuplicates = Sets.newHashSet();
    }

    /**
     * Pre-filled from a Modifiers, for Modifiers.copy. The annotation nodes are shared with it.
     */
    ModifiersBuilder(Loc loc, Collection<ModifierTypeInfo> modifiers,
                     Collection<ModifierOrAnnotationTypeInfo> duplicates, Collection<Annotation> annotations,
                     SharingType sharingType, Map<ModifierOrAnnotationTypeInfo, Annotation> resolvedAnnotations,
                     Collection<ModifierOrAnnotationTypeInfo> annotationDuplicates) {
        this.loc = loc;
        // Mutable copies are taken, since the source holds immutable collections and this builder
        // must be able to add to and remove from them.
        this.modifiers = Sets.newLinkedHashSet(modifiers);
        this.duplicates = Sets.newHashSet(duplicates);
        this.annotations = Lists.newArrayList(annotations);
        this.sharingType = sharingType;
        this.resolvedAnnotations = Maps.newLinkedHashMap(resolvedAnnotations);
        this.annotationDuplicates = Sets.newHashSet(annotationDuplicates);
    }

    public ModifiersBuilder setLoc(Loc loc) {
        this.loc = loc;
        return this;
    }

    public ModifiersBuilder addModifiers(ModifierTypeInfo... modifiers) {
        for (ModifierTypeInfo modifier : modifiers) {
            // For PUBLIC added twice, the set keeps one PUBLIC and duplicates gains PUBLIC. A
            // third add leaves both unchanged.
            if (!this.modifiers.add(modifier)) {
                duplicates.add(modifier);
            }
        }
        return this;
    }

    /**
     * Adds those of the listed modifiers that source has. Its annotations are not taken.
     */
    public ModifiersBuilder addModifiers(Modifiers source, ModifierTypeInfo... only) {
        for (ModifierTypeInfo modifier : only) {
            // has checks annotations as well, but only keyword types can be passed, so only
            // keywords are copied.
            if (source.has(modifier)) {
                addModifiers(modifier);
            }
        }
        return this;
    }

    public ModifiersBuilder removeModifiers(ModifierTypeInfo... modifiers) {
        for (ModifierTypeInfo modifier : modifiers) {
            // Removing a modifier that is absent does nothing. Annotations and the sharing mode
            // are left as they are.
            this.modifiers.remove(modifier);
            duplicates.remove(modifier);
        }
        return this;
    }

    public ModifiersBuilder addAstModifiers(List<Modifier> modifiers) {
        for (Modifier modifier : modifiers) {
            // The list is handled in order, which decides which sharing keyword wins and which
            // repeat counts as the duplicate.
            addAstModifiers(modifier);
        }
        return this;
    }

    /**
     * A keyword becomes its ModifierTypeInfo now, an annotation becomes an Annotation node that
     * resolves when the modifiers are traversed, and a sharing keyword sets the sharing mode; the
     * last sharing keyword written wins.
     */
    public ModifiersBuilder addAstModifiers(Modifier modifier) {
        modifier._switch(new Modifier.SwitchBlock() {
            @Override
            public void _case(Modifier.PublicModifier x) {
                addModifiers(ModifierTypeInfo.PUBLIC);
            }

            @Override
            public void _case(Modifier.PrivateModifier x) {
                addModifiers(ModifierTypeInfo.PRIVATE);
            }

            @Override
            public void _case(Modifier.ProtectedModifier x) {
                addModifiers(ModifierTypeInfo.PROTECTED);
            }

            @Override
            public void _case(Modifier.GlobalModifier x) {
                addModifiers(ModifierTypeInfo.GLOBAL);
            }

            @Override
            public void _case(Modifier.StaticModifier x) {
                addModifiers(ModifierTypeInfo.STATIC);
            }

            @Override
            public void _case(Modifier.FinalModifier x) {
                addModifiers(ModifierTypeInfo.FINAL);
            }

            @Override
            public void _case(Modifier.AbstractModifier x) {
                addModifiers(ModifierTypeInfo.ABSTRACT);
            }

            @Override
            public void _case(Modifier.VirtualModifier x) {
                addModifiers(ModifierTypeInfo.VIRTUAL);
            }

            @Override
            public void _case(Modifier.OverrideModifier x) {
                addModifiers(ModifierTypeInfo.OVERRIDE);
            }

            @Override
            public void _case(Modifier.TransientModifier x) {
                addModifiers(ModifierTypeInfo.TRANSIENT);
            }

            @Override
            public void _case(Modifier.TestMethodModifier x) {
                addModifiers(ModifierTypeInfo.TEST_METHOD);
            }

            @Override
            public void _case(Modifier.WebServiceModifier x) {
                addModifiers(ModifierTypeInfo.WEB_SERVICE);
            }

            @Override
            public void _case(Modifier.WithSharingModifier x) {
                // For "with sharing" followed by "without sharing", the result is WITHOUT_SHARING,
                // and no duplicate is recorded.
                sharingType = SharingType.WITH_SHARING;
            }

            @Override
            public void _case(Modifier.WithoutSharingModifier x) {
                sharingType = SharingType.WITHOUT_SHARING;
            }

            @Override
            public void _case(Modifier.InheritedSharingModifier x) {
                sharingType = SharingType.INHERIT;
            }

            @Override
            public void _case(Modifier.Annotation x) {
                // Every annotation written gets a new node, even when its type repeats. The repeat
                // is detected later, in Modifiers.resolve.
                annotations.add(AstNodeFactory.create(x));
            }
        });
        return this;
    }

    public Modifiers build() {
        return new Modifiers(this);
    }
}
