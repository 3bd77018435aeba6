/*
 * Declares the Date built-in for the semantic layer in two forms: a method table of the Date
 * members that Apex code may call, and AsmMethod descriptors for two static helpers on the class
 * named by DATE_CLASS_REF. Every table entry comes from one of two private builder helpers, which
 * fix Generated.BUILT_IN and the DATE defining type and differ only in static versus instance
 * modifiers. Some entries attach validators that limit where the method may be used. The
 * descriptors follow the same return-first signature order as DatabaseMethods.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.SfdcOnlyValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class DateMethods {
    /**
     * Slash-separated name of the runtime class that the addDays and compareTo descriptors call.
     */
    public static final String DATE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DateMethods";

    /**
     * Wraps the table in a LazyInitializer; the table is built by init() below, and when init()
     * runs is left to the wrapper made by LazyInitializerFactory, not to this class.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
            .create(new LazyInitializer.Initializer<MethodTable>() {
                // Returns the complete table in one call. todayTz is limited by an
                // SfdcOnlyValidator that allows internal use, and getTimeZoneOffset by one that
                // also allows Apex files, so a new restricted entry needs a similar validator
                // chain in its builder.
                @Override
                public MethodTable init() {
                    // Overloads are separate entries that share a name and differ in parameter
                    // lists: today takes no argument or one STRING, valueOf takes STRING or
                    // OBJECT, and addError comes in four shapes (STRING, STRING with BOOLEAN,
                    // EXCEPTION, EXCEPTION with BOOLEAN) that all share
                    // AddErrorValidator.INSTANCE. Entries such as newInstance(INTEGER, INTEGER,
                    // INTEGER) come from getStaticBuilder, while addDays(INTEGER) or year() come
                    // from getInstanceBuilder, so the helper chosen decides whether the method
                    // belongs to the type or to a Date value.
                    return MethodTableFactory.create(
                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("today")
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("today")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("todayTz")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .setValidators(
                                            SfdcOnlyValidator.builder().setAllowInternalSfdc().build())
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DOUBLE)
                                    .setName("getTimeZoneOffset")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .setValidators(
                                            SfdcOnlyValidator.builder().setAllowInternalSfdc().setAllowInApexFiles().build())
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("valueOf")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("valueOf")
                                    .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("parse")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("newInstance")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER, ApexTypeInfo.INTEGER, ApexTypeInfo.INTEGER)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("daysInMonth")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER, ApexTypeInfo.INTEGER)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("isLeapYear")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("addDays")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("addMonths")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("addYears")
                                    .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("day")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("dayOfYear")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("daysBetween")
                                    .setNamedParameterTypes(ApexTypeInfo.DATE)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.STRING)
                                    .setName("format")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("isSameDay")
                                    .setNamedParameterTypes(ApexTypeInfo.DATE)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("monthsBetween")
                                    .setNamedParameterTypes(ApexTypeInfo.DATE)
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("month")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("toStartOfMonth")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.DATE)
                                    .setName("toStartOfWeek")
                                    .build(),

                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("year")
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
            });

    private DateMethods() {
        // Static methods only
    }

    /**
     * Starting point for every static table entry: BUILT_IN, defined on DATE and marked
     * GLOBAL_STATIC; callers add the return type, name, parameters and validators before build().
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.DATE)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Identical to getStaticBuilder except for GLOBAL modifiers without static, so the helper
     * chosen is the only thing that separates an instance entry from a static one.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.DATE)
                .setModifiers(ModifiersConstants.GLOBAL);
    }

    /**
     * Because the call is invokeStatic there is no receiver, so the Date appears as an explicit
     * first parameter ahead of the INTEGER argument, unlike the instance table entry
     * addDays(INTEGER).
     */
    public static AsmMethod addDays() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningType(DATE_CLASS_REF)
            .setFunction("addDays")
            .setSignature(ApexTypeInfo.DATE, // method return: Date
                          ApexTypeInfo.DATE, // first param: Date
                          ApexTypeInfo.INTEGER) // second param: Integer
            .build();
    }

    /**
     * compareTo has no entry in METHODS and exists here only as a descriptor, taking two DATE
     * arguments in the given order and returning INTEGER.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningType(DATE_CLASS_REF)
            .setFunction("compareTo")
            .setSignature(ApexTypeInfo.INTEGER, // method return: Integer
                          ApexTypeInfo.DATE, // first param: Date
                          ApexTypeInfo.DATE) // second param: Date
            .build();
    }
}
