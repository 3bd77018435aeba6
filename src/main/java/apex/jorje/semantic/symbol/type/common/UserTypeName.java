/*
 * Immutable holder for a user type's three names: simple name, Apex name and bytecode name. It is
 * created only through its Builder, whose chained setters may be called in any order; a name that
 * is never set stays null.
 */
package apex.jorje.semantic.symbol.type.common;

import com.google.common.base.MoreObjects;

public class UserTypeName {
    private final String apexName;
    private final String byteCodeName;
    private final String name;

    private UserTypeName(Builder builder) {
        this.name = builder.name;
        this.apexName = builder.apexName;
        this.byteCodeName = builder.byteCodeName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getApexName() {
        return apexName;
    }

    public String getByteCodeName() {
        return byteCodeName;
    }

    public String getName() {
        return name;
    }

    /**
     * The simple name is left out of this output.
     */
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("apexName", apexName)
                .add("byteCodeName", byteCodeName)
                .toString();
    }

    public static class Builder {
        private String apexName;
        private String byteCodeName;
        private String name;

        /* keep me private */
        private Builder() {

        }

        public UserTypeName build() {
            return new UserTypeName(this);
        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        public Builder setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

}
