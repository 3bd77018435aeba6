/*
 * Describes one named property of an annotation: whether it must be supplied, what kind of value
 * it takes and an optional default value. Instances come only from the package-private Builder.
 * The two Guava predicates let callers filter property collections by whether a property is
 * required or has a default.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.base.Predicate;

public class AnnotationProperty {

    public static final Predicate<AnnotationProperty> IS_REQUIRED = new Predicate<AnnotationProperty>() {
        @Override
        public boolean apply(AnnotationProperty input) {
            return input.isRequired();
        }
    };

    /**
     * A null default, which is the builder's starting state, counts as having no default.
     */
    public static final Predicate<AnnotationProperty> HAS_DEFAULT = new Predicate<AnnotationProperty>() {
        @Override
        public boolean apply(AnnotationProperty input) {
            return input.getDefaultValue() != null;
        }
    };

    private final String name;
    private final boolean required;
    private final Object defaultValue;
    private final Type type;

    AnnotationProperty(Builder builder) {
        this.name = builder.name;
        this.required = builder.required;
        this.defaultValue = builder.defaultValue;
        this.type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public Type getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    static class Builder {
        private String name;
        private boolean required;
        private Type type;
        private Object defaultValue;

        /**
         * Setting the name also resets the type to STRING, so setType must be called after setName
         * or its value is lost.
         */
        Builder setName(String value) {
            name = value;
            type = Type.STRING;
            return this;
        }

        Builder setRequired() {
            required = true;
            return this;
        }

        Builder setType(Type value) {
            type = value;
            return this;
        }

        Builder defaultValue(Object value) {
            defaultValue = value;
            return this;
        }

        AnnotationProperty build() {
            // With assertions enabled, a default must have exactly the enum's class: Integer 5
            // passes for INTEGER, but a Long fails because equals is used, not isAssignableFrom.
            // If no type was ever set and the default is non-null, reading type.clazz throws
            // NullPointerException.
            assert defaultValue == null || defaultValue.getClass().equals(type.clazz);
            return new AnnotationProperty(this);
        }
    }

    public enum Type {
        BOOLEAN(Boolean.class),
        INTEGER(Integer.class),
        STRING(String.class);
        private final Class clazz;

        Type(Class clazz) {
            this.clazz = clazz;
        }
    }
}
