/*
 * Holds per-SObject metadata built through a Builder: the set of DML operations the type supports
 * and a predicate that tells whether a field name is a lookup field. Unset options keep the
 * builder defaults, which are DmlOperation.ALL and a predicate that is always false.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.EnumSet;

public class SObjectMetadata {
    private final EnumSet<DmlOperation> supportedDml;
    private final Predicate<String> isLookupField;

    /**
     * The references are copied from the builder, so later setter calls on the same builder do not
     * change an instance that is already built.
     */
    private SObjectMetadata(Builder builder) {
        this.supportedDml = builder.supportedDml;
        this.isLookupField = builder.isLookupField;
    }

    public static Builder builder() {
        return new Builder();
    }

    public EnumSet<DmlOperation> getSupportedDml() {
        return supportedDml;
    }

    public Predicate<String> getIsLookupField() {
        return isLookupField;
    }

    public static class Builder {
        private EnumSet<DmlOperation> supportedDml = DmlOperation.ALL;
        /**
         * Guava's alwaysFalse means no field counts as a lookup field unless a predicate is
         * supplied.
         */
        private Predicate<String> isLookupField = Predicates.alwaysFalse();

        private Builder() {
        }

        public Builder setSupportedDml(EnumSet<DmlOperation> supportedDml) {
            this.supportedDml = supportedDml;
            return this;
        }

        public Builder setLookupFieldPredicate(Predicate<String> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
