/*
 * Public entry points for Signature, whose constructor is package-private; the varargs and
 * no-parameter forms both funnel into the List form.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureFactory {
    public static Signature create(String name, TypeInfo returnType, TypeInfo... paramTypes) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        return create(name, returnType, Arrays.asList(paramTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        // An empty list yields the descriptor () followed by the return signature.
        return create(name, returnType, Collections.<TypeInfo>emptyList());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> paramTypes) {
        return new Signature(name, returnType, paramTypes);
    }
}
