package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Result of compiling one type: its bytes, the types it references, optional trigger info and its
 * inner outputs.
 */
public class CompilationOutput {
    private final TypeInfo type;
    /**
     * Identity set: two equal but distinct TypeInfo objects are both kept.
     */
    private final Set<TypeInfo> references;
    private final ExtendedTriggerInfo triggerInfo;
    /** The class bytes. */
    private final byte[] bytes;
    /**
     * Every type being compiled generates 0 or more inner types.
     */
    private final List<CompilationOutput> innerOutputs;

    private CompilationOutput(Builder builder) {
        this.type = builder.type;
        this.references = builder.references;
        this.triggerInfo = builder.triggerInfo;
        this.bytes = builder.bytes;
        this.innerOutputs = builder.innerOutputs;
    }

    /**
     * @param classType the class type
     */
    public static Builder builder(TypeInfo classType) {
        return new Builder(classType);
    }

    /** @return the TypeInfo for this compiled class. */
    public TypeInfo getType() {
        return type;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * @return the types referenced by this output, as an identity set
     */
    public Set<TypeInfo> getReferences() {
        return references;
    }

    /**
     * @return trigger information or null if not set
     */
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    /** @return the list of inner types. */
    public List<CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    /** The trigger's entity type and its usages. */
    public static class ExtendedTriggerInfo {
        private final SObjectTypeInfo entityTypeInfo;
        private final List<TriggerUsage> usages;

        ExtendedTriggerInfo(SObjectTypeInfo sObjectTypeInfo, List<TriggerUsage> triggerUsages) {
            this.entityTypeInfo = sObjectTypeInfo;
            this.usages = triggerUsages;
        }

        /** @return the SObjectTypeInfo for entity associated with this trigger. */
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        /** @return the TriggerUsages for this entity trigger. */
        public List<TriggerUsage> getUsages() {
            return usages;
        }
    }

    public static class Builder {
        private final TypeInfo type;
        private final Set<TypeInfo> references;
        /**
         * Collected by add() and frozen into an immutable list by build().
         */
        private final ImmutableList.Builder<CompilationOutput> innerOutputsBuilder;

        /**
         * Stays null unless setTriggerInfo is called.
         */
        private ExtendedTriggerInfo triggerInfo;
        private List<CompilationOutput> innerOutputs;

        private byte[] bytes;

        private Builder(TypeInfo type) {
            this.type = type;
            this.references = Sets.newIdentityHashSet();
            this.innerOutputsBuilder = ImmutableList.builder();
        }

        /**
         * Inner outputs must have no inner outputs of their own, so nesting is one level deep. The
         * assertion runs after the output is already added.
         */
        public Builder add(CompilationOutput output) {
            this.innerOutputsBuilder.add(output);
            assert output.getInnerOutputs().size() == 0;
            return this;
        }

        public Builder addReference(TypeInfo referenced) {
            references.add(referenced);
            return this;
        }

        /**
         * A later call replaces the earlier trigger info.
         */
        public Builder setTriggerInfo(
                SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        /**
         * Stored as given, and getBytes() returns this same array.
         */
        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * May be called more than once. Each call holds all inner outputs added so far, and all
         * results share one references set.
         */
        public CompilationOutput build() {
            this.innerOutputs = this.innerOutputsBuilder.build();
            return new CompilationOutput(this);
        }
    }
}
