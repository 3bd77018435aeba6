/*
 * Field description for a VF component property that adds an apexName to the inherited FieldInfo
 * data. It is built only through its Builder, because the constructor is private. accept
 * dispatches to the visitor's VfComponentPropertyInfo overload, and the emit-store visitor passes
 * getName, not apexName, to the property setter.
 */
package apex.jorje.semantic.symbol.member.variable;

public class VfComponentPropertyInfo extends FieldInfo {
    private final String apexName;

    private VfComponentPropertyInfo(Builder builder) {
        super(builder);
        this.apexName = builder.apexName;

    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context v) {
        return visitor.visit(this, v);
    }

    public String getApexName() {
        return apexName;
    }

    public static class Builder extends FieldInfo.Builder<Builder, VfComponentPropertyInfo> {
        private String apexName;

        private Builder() {

        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        @Override
        protected VfComponentPropertyInfo creator() {
            return new VfComponentPropertyInfo(this);
        }
    }
}
