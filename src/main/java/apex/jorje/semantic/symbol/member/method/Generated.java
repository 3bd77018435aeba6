/*
 * Fixes five flags for each kind of generated method and exposes them as public final fields. Each
 * constant starts from a Builder whose defaults are emitted and extra code locations on, and
 * proxied, internal and user-defined off. It changes only the flags it names, and the private
 * constructor copies the result.
 */
package apex.jorje.semantic.symbol.member.method;

public enum Generated {
    ANONYMOUS(builder()),
    BUILT_IN(builder().setEmitted(false)),
    INTERNAL(builder().setInternal(true)),
    /**
     * BRIDGE sets proxied to false even though that is the default. It ends up internal, emitted,
     * not proxied and without extra code locations.
     */
    BRIDGE(builder().setInternal(true).setEmitAdditionalCodeLocations(false).setProxied(false)),
    /**
     * USER and SYSTEM are the only constants with isUserDefined set, and
     * MethodNameMangler.getMangledName checks that flag before it mangles a name.
     */
    USER(builder().setProxied(true).setUserDefined(true)),
    SYSTEM(builder().setUserDefined(true)),
    ANONYMOUS_PROXIED(builder().setProxied(true));
    public final boolean isProxied;
    public final boolean isInternal;
    public final boolean isUserDefined;
    public final boolean isEmitted;
    public final boolean emitAdditionalCodeLocations;

    private Generated(Builder builder) {
        isEmitted = builder.isEmitted;
        isProxied = builder.isProxied;
        isInternal = builder.isInternal;
        isUserDefined = builder.isUserDefined;
        emitAdditionalCodeLocations = builder.emitAdditionalCodeLocations;
    }

    private static Builder builder() {
        return new Builder();
    }

    private static class Builder {
        private boolean isEmitted;
        private boolean isProxied;
        private boolean isInternal;
        private boolean isUserDefined;
        private boolean emitAdditionalCodeLocations;

        private Builder() {
            this.isEmitted = true;
            this.isProxied = false;
            this.isInternal = false;
            this.isUserDefined = false;
            this.emitAdditionalCodeLocations = true;
        }

        public Builder setProxied(boolean isProxied) {
            this.isProxied = isProxied;
            return this;
        }

        public Builder setInternal(boolean isInternal) {
            this.isInternal = isInternal;
            return this;
        }

        public Builder setUserDefined(boolean isUserDefined) {
            this.isUserDefined = isUserDefined;
            return this;
        }

        public Builder setEmitted(boolean isEmitted) {
            this.isEmitted = isEmitted;
            return this;
        }

        public Builder setEmitAdditionalCodeLocations(boolean emitAdditionalCodeLocations) {
            this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
            return this;
        }
    }
}
