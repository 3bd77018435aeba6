/*
 * Builds four constants through the ApexTypeInfo builder from ASM Type objects. The JVM descriptor
 * becomes the byte code name, and the Java class name, such as "int", becomes the Apex name.
 */
package apex.jorje.semantic.symbol.type;

import org.objectweb.asm.Type;

/**
 * The JVM primitive types that built-in method signatures need, such as the int of
 * Integer.intValue(). They exist only in signatures, never as Apex types: the byte code name and
 * the type signature are both the JVM descriptor, e.g. "I".
 */
public final class PrimitiveTypeInfo extends ScalarTypeInfo.ScalarTypeInfoImpl {
    public static final PrimitiveTypeInfo BOOLEAN = create(Type.BOOLEAN_TYPE, BasicType.BOOLEAN);
    public static final PrimitiveTypeInfo INTEGER = create(Type.INT_TYPE, BasicType.INTEGER);
    public static final PrimitiveTypeInfo DOUBLE = create(Type.DOUBLE_TYPE, BasicType.DOUBLE);
    public static final PrimitiveTypeInfo LONG = create(Type.LONG_TYPE, BasicType.LONG);

    private PrimitiveTypeInfo(ApexTypeInfo.Builder builder) {
        super(builder);
    }

    private static PrimitiveTypeInfo create(Type type, BasicType basicType) {
        return new PrimitiveTypeInfo(ApexTypeInfo.builder()
                .setByteCodeName(type.getDescriptor())
                .setApexName(type.getClassName())
                .setBasicType(basicType));
    }

    /**
     * Returns the descriptor unchanged, e.g. "J" for LONG, instead of whatever signature the
     * superclass would build.
     */
    @Override
    public String getTypeSignature() {
        return getByteCodeName();
    }
}
