/*
 * Holds a type's direct supertype and interfaces plus the full inherited interface set, all set by
 * resolve. Before resolve runs, the supertype is null, both sets are empty and isResolved returns
 * false.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class ParentTableImpl implements ParentTable {

    private TypeInfo superType;
    private Set<TypeInfo> interfaces;
    private Set<TypeInfo> allInterfaces;
    private boolean resolved = false;

    public ParentTableImpl() {
        interfaces = Collections.emptySet();
        allInterfaces = Collections.emptySet();
    }

    @Override
    public TypeInfo superType() {
        return superType;
    }

    @Override
    public Set<TypeInfo> interfaces() {
        return interfaces;
    }

    @Override
    public Set<TypeInfo> allInterfaces() {
        return allInterfaces;
    }

    @Override
    public ParentTable resolve(TypeInfo superType, Set<TypeInfo> interfaces) {
        // Parents must be resolved first so that their allInterfaces sets are final when copied
        // here; a null supertype stands for none.
        assert superType == null || superType.parents().isResolved() : "superType hasn't been resolved";
        this.superType = superType;
        this.interfaces = interfaces;

        // calculate all interfaces
        ImmutableSet.Builder<TypeInfo> builder = ImmutableSet.builder();

        // allInterfaces is each direct interface's inherited set plus the direct ones. For
        // example, implementing I1 where I1 extends I0 gives {I0, I1}. The supertype's interfaces
        // are included as well.
        if (superType != null) {
            builder.addAll(superType.parents().allInterfaces());
        }
        for (TypeInfo interfaceType : interfaces) {
            assert interfaceType.parents().isResolved() : "interfaceType hasn't been resolved";
            builder.addAll(interfaceType.parents().allInterfaces());
        }

        // Direct interfaces are added after the inherited ones; ImmutableSet.Builder drops
        // duplicates and keeps the order in which elements were first added.
        builder.addAll(interfaces);
        this.allInterfaces = builder.build();

        // Only this method sets the flag; a later call overwrites every field.
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }
}
