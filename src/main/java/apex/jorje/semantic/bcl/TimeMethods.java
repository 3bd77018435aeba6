/*
 * Describes the built-in Time type: a lazily built MethodTable of thirteen entries plus two
 * static-call descriptors into TIME_CLASS_REF. Only newInstance comes from getStaticBuilder; every
 * other entry comes from getInstanceBuilder. Both builders preset BUILT_IN generation and TIME as
 * the defining type. None of the table entries sets an emit signature. The two descriptors pass
 * the Time value as an explicit argument to a static routine rather than as a receiver.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class TimeMethods {
    /**
     * Internal-form path of the helper class that the addMilliseconds and compareTo descriptors
     * below call statically.
     */
    public static final String TIME_CLASS_REF = "com/salesforce/api/interop/apex/bcl/TimeMethods";

    private TimeMethods() {
    }

    /**
     * newInstance takes four INTEGERs and returns TIME. addHours, addMilliseconds, addMinutes and
     * addSeconds each take one INTEGER and return TIME, and hour, millisecond, minute and second
     * take none and return INTEGER. addError is registered four times: for STRING, STRING with
     * BOOLEAN, EXCEPTION, and EXCEPTION with BOOLEAN. Every addError overload carries
     * AddErrorValidator.INSTANCE, so a further overload must also add the validator to be checked
     * the same way.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
            .create(new LazyInitializer.Initializer<MethodTable>() {
                @Override
                public MethodTable init() {
                    return MethodTableFactory
                            .create(getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.TIME)
                                    .setName("newInstance")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER,
                                            ApexTypeInfo.INTEGER,
                                            ApexTypeInfo.INTEGER,
                                            ApexTypeInfo.INTEGER)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.TIME)
                                    .setName("addHours")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.TIME)
                                    .setName("addMilliseconds")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.TIME)
                                    .setName("addMinutes")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.TIME)
                                    .setName("addSeconds")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("hour")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("millisecond")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("minute")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("second")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.VOID)
                                    .setName("addError")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .setValidators(AddErrorValidator.INSTANCE)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.VOID)
                                    .setName("addError")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                                    .setValidators(AddErrorValidator.INSTANCE)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.VOID)
                                    .setName("addError")
                                    .setNamedParameterTypes(ApexTypeInfo.EXCEPTION)
                                    .setValidators(AddErrorValidator.INSTANCE)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.VOID)
                                    .setName("addError")
                                    .setNamedParameterTypes(ApexTypeInfo.EXCEPTION, ApexTypeInfo.BOOLEAN)
                                    .setValidators(AddErrorValidator.INSTANCE)
                                    .build());
                }
            }
            );

    /**
     * Differs from getInstanceBuilder only in using GLOBAL_STATIC instead of GLOBAL_VIRTUAL, which
     * marks newInstance as static.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.TIME)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Instance preset for every Time entry except newInstance. Each entry calls it anew, so all of
     * them start from the same BUILT_IN, TIME and GLOBAL_VIRTUAL state.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.TIME)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * The table's addMilliseconds is an instance entry, but this descriptor is static with the
     * signature TIME, TIME, INTEGER. That means a TIME result, then a TIME argument and an INTEGER
     * argument, which emitted code must push in that order.
     */
    public static AsmMethod addMilliseconds() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(TIME_CLASS_REF)
                .setFunction("addMilliseconds")
                .setSignature(ApexTypeInfo.TIME, ApexTypeInfo.TIME, ApexTypeInfo.INTEGER)
                .build();
    }

    /**
     * Takes two TIME arguments, pushed first then second, and returns an INTEGER.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(TIME_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(ApexTypeInfo.INTEGER, ApexTypeInfo.TIME, ApexTypeInfo.TIME)
                .build();
    }
}
