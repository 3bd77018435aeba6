/*
 * Produces the names that methods carry when a class is emitted. mangle rewrites type-name
 * punctuation into $$ escapes. createMangledName appends the return type and each numbered
 * parameter type, mangled that way, to the method name. getMangledName does this only for
 * user-defined methods that are not constructors and whose signature includes a fast call type,
 * and returns the name unchanged otherwise.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeName;

import com.google.common.collect.Iterables;

import java.util.Collections;

public class MethodNameMangler {
    /**
     * Each of . : , < > becomes $$ plus a letter and spaces vanish, so "Map<String, Integer>"
     * becomes "Map$$lString$$cInteger$$r".
     */
    static String mangle(String name) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            switch (ch) {
                case '.':
                    builder.append("$$d");
                    break;
                case ':':
                    builder.append("$$o");
                    break;
                case ',':
                    builder.append("$$c");
                    break;
                case ' ':
                    // Spaces are dropped, so types with and without spaces mangle alike:
                    // List <String> vs List<String>
                    break;
                case '<':
                    builder.append("$$l");
                    break;
                case '>':
                    builder.append("$$r");
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }

        return builder.toString();
    }

    private static String mangleTypeName(TypeInfo type) {
        return mangle(TypeName.toNamespace(type));
    }

    /**
     * The layout is the name, "_r" and the return type, then "_", the index and the type for each
     * parameter. A method foo whose types render through TypeName.toNamespace as X for the return
     * and A.B and C for the parameters gives "foo_rX_0A$$dB_1C".
     */
    private static String createMangledName(String name, Signature signature) {
        StringBuilder sb = new StringBuilder();
        sb.append(name);

        // Add the return type
        sb.append("_r");
        sb.append(mangleTypeName(signature.getReturnType()));

        // Per-parameter
        for (int i = 0; i < signature.getParameterTypes()
                                     .size(); i++) {
            sb.append("_");
            sb.append(i);
            sb.append(mangleTypeName(signature.getParameterTypes()
                    .get(i)));
        }

        // The assert keeps the name shorter than 64 * 1024 characters, the class file limit its
        // message names.
        assert sb.length() < 64 * 1024 : "The java class file format has a max method length limit of 64k";

        return sb.toString();
    }

    /**
     * True if the return type or any parameter type of the signature is a fast call type.
     */
    static boolean hasFastCallType(Signature signature) {
        // The return type is checked together with the parameters, so a fast call return type
        // alone is enough.
        for (TypeInfo type : Iterables.concat(Collections.singletonList(signature.getReturnType()),
                signature.getParameterTypes())) {
            if (TypeInfoUtil.isFastCallType(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the potentially mangled name to be used in emission of the class.
     */
    public static String getMangledName(MethodInfo methodInfo, String name) {
        return methodInfo.getGenerated().isUserDefined && !methodInfo.isConstructor()
                && hasFastCallType(methodInfo.getSignature()) ? createMangledName(name, methodInfo.getSignature()) :
                name;
    }

    /**
     * Gets the name in the form <mangled interface type>_i<method name>.
     */
    public static String getGenericInterfaceMangled(TypeInfo interfaceType, String name) {
        // The result is the mangled interface type, then "_i", then the unmangled method name.
        StringBuilder sb = new StringBuilder();
        sb.append(mangleTypeName(interfaceType));
        sb.append("_i");
        sb.append(name);

        assert sb.length() < 64 * 1024 : "The java class file format has a max method length limit of 64k";
        return sb.toString();
    }

}
