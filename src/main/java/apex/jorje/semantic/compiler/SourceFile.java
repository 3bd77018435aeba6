/*
 * Holds one file's source text together with the settings used to compile it. Instances are built
 * through the nested Builder, whose values the private constructor copies field by field, so
 * changing the builder afterwards does not alter a SourceFile already built. Unset values default
 * to empty source and name, Version.CURRENT, Namespace.EMPTY, untrusted, and null package id and
 * location.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.services.Version;

// Represents a raw, unparsed source file.
public class SourceFile  {
    private final String source;
    private final Version version;
    private final Namespace namespace;
    /**
     * IdentifierValidator reads this flag: in a trusted file, class, interface, enum and exception
     * names may run to 255 characters instead of 40.
     */
    private final boolean isTrusted;
    private final String allPackageId;
    private final String name;
    private final String location;

    private SourceFile(Builder builder) {
        this.source = builder.source;
        this.version = builder.version;
        this.namespace = builder.namespace;
        this.isTrusted = builder.isTrusted;
        this.allPackageId = builder.allPackageId;
        this.name = builder.name;
        this.location = builder.location;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSource() {
        return source;
    }

    public Version getVersion() {
        return version;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public String getAllPackageId() {
        return allPackageId;
    }

    /**
     * Returns the name, which is "" unless setName was called.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Each setter returns the builder so calls can be chained, and none of them rejects null.
     * build can be called several times, and each call returns a separate SourceFile holding the
     * builder's values at that moment.
     */
    public static class Builder {
        private String source;
        private Version version = Version.CURRENT;
        private Namespace namespace = Namespace.EMPTY;
        private boolean isTrusted = false;
        private String allPackageId = null;
        private String name = "";
        private String location = null;

        /**
         * Starting from "" means a builder that never calls setSource yields empty text rather
         * than null, and that text is what the parsers hand to the lexer.
         */
        private Builder() {
            source = "";
        }

        public SourceFile build() {
            return new SourceFile(this);
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setTrusted(boolean trusted) {
            isTrusted = trusted;
            return this;
        }

        public Builder setAllPackageId(String allPackageId) {
            this.allPackageId = allPackageId;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }
    }
}
