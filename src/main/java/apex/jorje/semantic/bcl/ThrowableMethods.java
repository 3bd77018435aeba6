/*
 * Gives two invokeSpecial descriptors on InternalTypeInfo.THROWABLE, so the emitted call binds
 * directly to that class's method instead of using virtual dispatch.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;

public class ThrowableMethods {
    private ThrowableMethods() {
    }

    public static AsmMethod getCause() {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningType(InternalTypeInfo.THROWABLE)
                .setFunction("getCause")
                .setSignature(InternalTypeInfo.THROWABLE)
                .build();
    }

    /**
     * initCause both takes and returns THROWABLE, while getCause takes no argument and returns
     * one.
     */
    public static AsmMethod initCause() {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningType(InternalTypeInfo.THROWABLE)
                .setFunction("initCause")
                .setSignature(InternalTypeInfo.THROWABLE, InternalTypeInfo.THROWABLE)
                .build();
    }
}
