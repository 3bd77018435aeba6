/*
 * Declares the built-in Datetime method signatures that the semantic layer resolves calls against,
 * and builds descriptors for static runtime calls on the same type. METHODS holds one table of
 * static and instance entries, each started by getStaticBuilder or getInstanceBuilder so it
 * carries DATE_TIME as defining type, the BUILT_IN flag and the matching modifiers. The three
 * AsmMethod factories are separate from that table: each returns a freshly built invokeStatic
 * descriptor whose owner is DATE_TIME_CLASS_REF. Nothing here holds mutable state; every member is
 * static and the class cannot be instantiated.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_STATIC;
import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_VIRTUAL;
import static apex.jorje.semantic.symbol.member.method.Generated.BUILT_IN;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.BOOLEAN;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.DATE;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.DATE_TIME;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.DOUBLE;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.EXCEPTION;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.INTEGER;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.LONG;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.OBJECT;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.STRING;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.TIME;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.VOID;

import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class DateTimeMethods {
    /**
     * Slash-separated internal class name used as the owner of every AsmMethod built below, so
     * changing it retargets all three runtime calls at once.
     */
    public static final String DATE_TIME_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DatetimeMethods";

    /**
     * The table is supplied through init() of a LazyInitializer rather than built in a static
     * block, so its MethodInfo objects are created by that initializer instead of directly by this
     * field's assignment.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        @Override
        public MethodTable init() {
            // Overloads share a name and differ only by parameter list: newInstance has four forms
            // ((LONG), (DATE, TIME), three INTEGERs, six INTEGERs), while newInstanceGmt mirrors
            // only the (DATE, TIME), three-INTEGER and six-INTEGER forms. Most accessors come in
            // pairs such as hour and hourGmt, and format has three arities. Each of the four
            // addError overloads carries AddErrorValidator.INSTANCE, the only entries here with a
            // validator, so any checks it makes apply to those calls alone.
            return MethodTableFactory.create(
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstance").setNamedParameterTypes(LONG).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstance").setNamedParameterTypes(DATE, TIME).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstanceGmt").setNamedParameterTypes(DATE, TIME).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstance").setNamedParameterTypes(INTEGER, INTEGER, INTEGER).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstanceGmt").setNamedParameterTypes(INTEGER, INTEGER, INTEGER).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstance").setNamedParameterTypes(INTEGER, INTEGER, INTEGER, INTEGER, INTEGER, INTEGER).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("newInstanceGmt").setNamedParameterTypes(INTEGER, INTEGER, INTEGER, INTEGER, INTEGER, INTEGER).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("now").build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("parse").setNamedParameterTypes(STRING).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("valueOf").setNamedParameterTypes(STRING).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("valueOf").setNamedParameterTypes(OBJECT).build(),
                getStaticBuilder().setReturnType(DATE_TIME).setName("valueOfGmt").setNamedParameterTypes(STRING).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addDays").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addHours").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addMinutes").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addMonths").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addSeconds").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE_TIME).setName("addYears").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DATE).setName("date").build(),
                getInstanceBuilder().setReturnType(DATE).setName("dateGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("day").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("dayGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("dayOfYear").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("dayOfYearGmt").build(),
                getInstanceBuilder().setReturnType(STRING).setName("format").build(),
                getInstanceBuilder().setReturnType(STRING).setName("format").setNamedParameterTypes(STRING).build(),
                getInstanceBuilder().setReturnType(STRING).setName("format").setNamedParameterTypes(STRING, STRING).build(),
                getInstanceBuilder().setReturnType(STRING).setName("formatGmt").setNamedParameterTypes(STRING).build(),
                getInstanceBuilder().setReturnType(STRING).setName("formatLong").build(),
                getInstanceBuilder().setReturnType(LONG).setName("getTime").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("hour").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("hourGmt").build(),
                getInstanceBuilder().setReturnType(BOOLEAN).setName("isSameDay").setNamedParameterTypes(DATE_TIME).build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("millisecond").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("millisecondGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("minute").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("minuteGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("month").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("monthGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("second").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("secondGmt").build(),
                getInstanceBuilder().setReturnType(TIME).setName("time").build(),
                getInstanceBuilder().setReturnType(TIME).setName("timeGmt").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("year").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("yearGmt").build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build()
            );
        }
    });

    /**
     * Starts a fresh chain from MethodInfo.builder() on each call and presets BUILT_IN, DATE_TIME
     * and GLOBAL_STATIC, so every static entry above only adds its return type, name and
     * parameters. Reusing one builder object across entries would let earlier settings carry into
     * later ones.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder().setGenerated(BUILT_IN)
            .setDefiningType(DATE_TIME)
            .setModifiers(GLOBAL_STATIC);
    }

    /**
     * Same presets as getStaticBuilder except GLOBAL_VIRTUAL, which marks the entry as an instance
     * method; swapping the two builders on an entry changes whether it is looked up on the type or
     * on a value.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder().setGenerated(BUILT_IN)
            .setDefiningType(DATE_TIME)
            .setModifiers(GLOBAL_VIRTUAL);
    }

    /**
     * Private constructor: the class only exposes static members, so it is never instantiated.
     */
    private DateTimeMethods() {}

    /**
     * setSignature lists DATE_TIME then DATE, following the pattern of the other factories where
     * the first type is the result and the rest are arguments: a static newInstance taking a Date
     * and yielding a Datetime. METHODS has no single-DATE newInstance entry, so this descriptor
     * does not correspond to a table overload.
     */
    public static AsmMethod newInstance() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DATE_TIME_CLASS_REF).setFunction("newInstance").setSignature(DATE_TIME, DATE).build();
    }

    /**
     * An instance-style operation expressed as a static call: the receiving DATE_TIME is passed
     * explicitly as the first argument, followed by a DOUBLE count, with DATE_TIME as result. The
     * addDays entry in METHODS declares an INTEGER parameter instead, so the two signatures must
     * be edited separately.
     */
    public static AsmMethod addDays() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DATE_TIME_CLASS_REF).setFunction("addDays").setSignature(DATE_TIME, DATE_TIME, DOUBLE).build();
    }

    /**
     * Static comparison taking two DATE_TIME values and returning INTEGER; compareTo appears
     * nowhere in METHODS, so it is reachable only through this descriptor.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DATE_TIME_CLASS_REF).setFunction("compareTo").setSignature(INTEGER, DATE_TIME, DATE_TIME).build();
    }
}
