/*
 * Supplies static-call descriptors for runtime helper routines, one factory method per routine.
 * Each builds an AsmMethod from invokeStatic, an internal class path, a function name and a
 * signature whose first type is the result, with the arguments following in order. Every routine
 * lives on SYSTEM_CLASS_REF except compareObjects, which targets FAST_SYSTEM_CLASS_REF. Nothing is
 * cached here, and each call goes through the builder again. Several routines come in setup and
 * cleanup pairs whose types line up, so the value one returns can be handed to the other.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;

public class SystemMethods {
    /**
     * Class references use the JVM internal form with slashes instead of dots.
     * SYSTEM_CLASS_PACKAGE ends in a slash, so a simple class name can be appended to it directly.
     */
    public static final String FAST_SYSTEM_CLASS_REF =  "com/salesforce/api/fast/System";
    public static final String SYSTEM_CLASS_REF = "com/salesforce/api/System";
    public static final String SYSTEM_CLASS_PACKAGE = "com/salesforce/api/system/";

    private SystemMethods() {}

    /**
     * Takes one INTEGER and returns VOID, so the emitted call consumes its argument and leaves
     * nothing on the operand stack.
     */
    public static AsmMethod statementExecuted() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("statementExecuted")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.INTEGER)
                .build();
    }

    public static AsmMethod setupTestLimits() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("setupTestLimits")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    /**
     * Takes a single BOOLEAN argument, unlike setupTestLimits above, which takes none; both return
     * VOID.
     */
    public static AsmMethod ensureTestContext() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("ensureTestContext")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.BOOLEAN)
                .build();
    }

    /**
     * Arguments follow signature order, the STRING first and then the INTEGER, so emitted code
     * must push them in that order before the call.
     */
    public static AsmMethod additionalCodeLocationCovered() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("additionalCodeLocationCovered")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.STRING,
                        ApexTypeInfo.INTEGER)
                .build();
    }

    /**
     * throwDivideByZeroException, throwListIndexNull, throwCauseAlreadySet and throwNPE all have a
     * VOID result and no arguments, so emitting any of them needs nothing pushed beforehand.
     */
    public static AsmMethod throwDivideByZeroException() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("throwDivideByZeroException")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    /**
     * Both compare routines return an INTEGER. compareStrings takes two STRINGs on
     * SYSTEM_CLASS_REF, while compareObjects below takes two OBJECTs on FAST_SYSTEM_CLASS_REF.
     * Swapping one for the other therefore changes both the target class and the argument types.
     */
    public static AsmMethod compareStrings() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("compareStrings")
                .setSignature(ApexTypeInfo.INTEGER,
                        ApexTypeInfo.STRING,
                        ApexTypeInfo.STRING)
                .build();
    }

    public static AsmMethod compareObjects() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(FAST_SYSTEM_CLASS_REF)
                .setFunction("compareObjects")
                .setSignature(ApexTypeInfo.INTEGER,
                        ApexTypeInfo.OBJECT,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod isCatchableException() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("isCatchableException")
                .setSignature(ApexTypeInfo.BOOLEAN, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * The Java method is named cloneObject but the emitted function is clone. A static clone()
     * with no parameters could not be declared in this class, because Java rejects a static method
     * that hides Object's instance clone().
     */
    public static AsmMethod cloneObject() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("clone")
                .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod checkFinal() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("checkFinal")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * The type to test against is passed as a STRING after the OBJECT, not as a class reference.
     * convert and validateVariableTypeForSelectLoop follow the same OBJECT-then-STRING order.
     */
    public static AsmMethod instanceOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("instanceOf")
                .setSignature(ApexTypeInfo.BOOLEAN,
                        ApexTypeInfo.OBJECT, ApexTypeInfo.STRING)
                .build();
    }

    public static AsmMethod stringInstanceOfId() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("stringInstanceOfId")
                .setSignature(ApexTypeInfo.BOOLEAN,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod throwListIndexNull() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("throwListIndexNull")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    public static AsmMethod convert() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("convert")
                .setSignature(ApexTypeInfo.OBJECT,
                        ApexTypeInfo.OBJECT,
                        ApexTypeInfo.STRING)
                .build();
    }

    /**
     * The only descriptor here whose result is an InternalTypeInfo, SYSTEM_TYPE, rather than an
     * ApexTypeInfo; it takes a single STRING.
     */
    public static AsmMethod getTypeToken() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("getTypeToken")
                .setSignature(InternalTypeInfo.SYSTEM_TYPE,
                        ApexTypeInfo.STRING)
                .build();
    }

    public static AsmMethod setProfilingInfo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("setProfilingInfo")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.STRING,
                        ApexTypeInfo.STRING)
                .build();
    }

    /**
     * The BOOLEAN this returns matches the single BOOLEAN parameter of popSystemModeInherit, so a
     * value kept after the push can be passed straight to the matching pop.
     */
    public static AsmMethod pushSystemModeInherit() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("pushSystemModeInherit")
                .setSignature(ApexTypeInfo.BOOLEAN,
                        ApexTypeInfo.STRING)
                .build();
    }

    public static AsmMethod popSystemModeInherit() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("popSystemModeInherit")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.BOOLEAN)
                .build();
    }

    /**
     * runAsUserSetup takes an SOBJECT and returns an OBJECT, which is the type runAsUserCleanup
     * accepts. runAsVersionSetup and runAsVersionCleanup pair the same way, with OBJECT on both
     * sides.
     */
    public static AsmMethod runAsUserSetup() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("runAsUserSetup")
                .setSignature(ApexTypeInfo.OBJECT,
                        ApexTypeInfo.SOBJECT)
                .build();
    }

    public static AsmMethod runAsUserCleanup() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("runAsUserCleanup")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod runAsVersionSetup() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("runAsVersionSetup")
                .setSignature(ApexTypeInfo.OBJECT,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod runAsVersionCleanup() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("runAsVersionCleanup")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Takes two STRINGs, pushed in signature order, and returns an OBJECT, the same type that
     * runAsVersionSetup accepts.
     */
    public static AsmMethod getApexVersion() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("getApexVersion")
                .setSignature(ApexTypeInfo.OBJECT,
                        ApexTypeInfo.STRING,
                        ApexTypeInfo.STRING)
                .build();
    }

    /**
     * Unlike the system-mode and run-as pairs, the transparent-frame push and pop take and return
     * nothing, so no value passes between them.
     */
    public static AsmMethod pushTransparentFrame() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("pushTransparentFrame")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    public static AsmMethod popTransparentFrame() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("popTransparentFrame")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    public static AsmMethod throwCauseAlreadySet() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("throwCauseAlreadySet")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    public static AsmMethod validateVariableTypeForSelectLoop() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("validateVariableTypeForSelectLoop")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.OBJECT, ApexTypeInfo.STRING)
                .build();
    }

    public static AsmMethod removeKeepAliveCursor() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("removeKeepAliveCursor")
                .setSignature(ApexTypeInfo.VOID,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Named equalsMethod and hashCodeMethod in Java but emitted as equals and hashCode. A static
     * no-argument hashCode() here would hide Object's instance method, which Java rejects.
     */
    public static AsmMethod equalsMethod() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("equals")
                .setSignature(ApexTypeInfo.BOOLEAN,
                        ApexTypeInfo.OBJECT,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod hashCodeMethod() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("hashCode")
                .setSignature(ApexTypeInfo.INTEGER,
                        ApexTypeInfo.OBJECT)
                .build();
    }

    public static AsmMethod throwNPE() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("throwNPE")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    /**
     * Takes two STRING arguments and returns a STRING. Like every factory here, it is static and
     * reads no state of its own.
     */
    public static AsmMethod getExternalLabel() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(SYSTEM_CLASS_REF)
                .setFunction("getExternalLabel")
                .setSignature(ApexTypeInfo.STRING,
                        ApexTypeInfo.STRING,
                        ApexTypeInfo.STRING)
                .build();
    }
}
