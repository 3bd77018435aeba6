/*
 * Identifies a method by name and parameter types, and carries its return type plus a descriptor
 * string built once. Equality and hashing ignore the return type and the case of the name, so
 * foo(Integer) returning String equals FOO(Integer) returning void. MethodTableImpl relies on this
 * to key and replace its entries.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.StringUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

public class Signature {
    private final String name;
    private final boolean isConstructor;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;
    private final String signature;

    /**
     * Package-private, so other packages obtain instances through SignatureFactory. The assertions
     * reject the names super and this, a null return type and null parameter types.
     */
    Signature(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        assert !StringUtil.isSuper(name) && !StringUtil.isThis(name);
        assert returnType != null && !parameterTypes.contains(null);

        this.name = name;
        // The name <init> is what marks a constructor, and getApproximate uses this flag to search
        // only constructors.
        this.isConstructor = "<init>".equals(name);
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;

        // Build the signature string, "(params)return", once.
        String returnSignature = returnType.getTypeSignature();
        // Parameter type signatures are joined with no separator; for example, parameters with
        // signatures A and B and return signature R give (AB)R.
        String paramSignature = Joiner.on("").join(Lists.transform(parameterTypes, TypeInfo.TO_TYPE_SIGNATURE));
        signature = String.format("(%s)%s", paramSignature, returnSignature);
    }

    public String getName() {
        return name;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public String getValue() {
        return signature;
    }

    @Override
    public int hashCode() {
        // Lower-casing the name keeps the hash consistent with the equalsIgnoreCase test in
        // equals, and the return type is left out for the same reason.
        int result = name != null ? name.toLowerCase().hashCode() : 0;
        result = 31 * result + (parameterTypes != null ? parameterTypes.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Signature signature = (Signature) o;

        if (name != null ? !name.equalsIgnoreCase(signature.name) : signature.name != null)
            return false;
        if (parameterTypes != null ? !parameterTypes.equals(signature.parameterTypes) : signature.parameterTypes != null)
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The name followed by the descriptor, for example foo(AB)R.
        return name + signature;
    }
}
