/*
 * Defines the built-in Apex types (collections, SObject, Object, Exception and the scalars) as
 * shared constants, together with the builder that produces every ApexTypeInfo. Each constant is
 * configured through Builder and finished by buildScalar, buildRoot or buildStandard, which choose
 * the concrete subclass; buildInternal is offered for other callers. Two immutable maps index the
 * constants, one by lower-cased Apex name and one by bytecode name. Identity rests on the bytecode
 * name alone, because hashCode and equals ignore every other field. Field, method and parent
 * tables sit behind LazyInitializer and are produced when first requested.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Instances are created only through Builder's build methods, each of which picks one subclass.
 * The protected constructor copies the builder's state once, so later changes to the builder do
 * not affect a type already built.
 */
public abstract class ApexTypeInfo implements TypeInfo {

    /**
     * Shared empty parent table, resolved with no supertype and no interfaces. It and NO_FIELDS
     * must stay above the type constants, because Builder's field initializers read them and
     * statics initialize in textual order. Moving them lower would give the first builders null
     * defaults.
     */
    private static final ParentTable NO_PARENTS = new ParentTableImpl().resolve(null, Collections.emptySet());

    /**
     * Empty field table used by every type that does not call setFields.
     */
    private static final FieldTable NO_FIELDS = new FieldTableImpl().resolve();

    /**
     * The collection types are built as scalars with no separate method class, so
     * getByteCodeMethodName falls back to the bytecode name, for example
     * com/salesforce/api/fast/Map.
     */
    public static final ApexTypeInfo MAP =
            builder()
                    .setByteCodeName("com/salesforce/api/fast/Map")
                    .setApexName("Map")
                    .setBasicType(BasicType.MAP)
                    .setMethods(MapMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo SET =
            builder()
                    .setByteCodeName("com/salesforce/api/fast/Set")
                    .setApexName("Set")
                    .setBasicType(BasicType.SET)
                    .setMethods(SetMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo LIST =
            builder()
                    .setByteCodeName("com/salesforce/api/fast/List")
                    .setApexName("List")
                    .setBasicType(BasicType.LIST)
                    .setMethods(ListMethods.METHODS)
                    .buildScalar();

    /**
     * SObject is the only constant here given a field table, and its methods live in a bytecode
     * class separate from its value class.
     */
    public static final ApexTypeInfo SOBJECT =
            builder()
                    .setByteCodeName("com/salesforce/api/entity/SObject")
                    .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
                    .setApexName("SObject")
                    .setBasicType(BasicType.SOBJECT)
                    .setFields(SObjectFields.get())
                    .setMethods(SObjectMethods.get())
                    .buildScalar();

    /**
     * Built with buildStandard rather than buildScalar. setClass supplies both names: bytecode
     * name java/lang/Exception and Apex name Exception.
     */
    public static final ApexTypeInfo EXCEPTION =
            builder()
                    .setClass(Exception.class)
                    .setBasicType(BasicType.EXCEPTION)
                    .setMethods(ExceptionMethods.METHODS)
                    .buildStandard();

    /**
     * The only constant built as a root type. setClass yields java/lang/Object and Object, the
     * same values ArgumentTypeInfo reports.
     */
    public static final ApexTypeInfo OBJECT =
            builder()
                    .setClass(Object.class)
                    .setBasicType(BasicType.OBJECT)
                    .setMethods(ObjectMethods.METHODS)
                    .buildRoot();

    public static final ApexTypeInfo BLOB =
            builder()
                    .setByteCodeName("core/filemanager/BlobValue")
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
                    .setApexName("Blob")
                    .setBasicType(BasicType.BLOB)
                    .setMethods(BlobMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo CURRENCY =
            builder()
                    .setByteCodeName("common/config/currency/CurrencyData")
                    .setByteCodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
                    .setApexName("Currency")
                    .setBasicType(BasicType.CURRENCY)
                    .setMethods(CurrencyMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo ID =
            builder()
                    .setByteCodeName("lib/id/ID")
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
                    .setApexName("Id")
                    .setBasicType(BasicType.ID)
                    .setMethods(IdMethods.METHODS)
                    .buildScalar();

    /**
     * Uses the JVM descriptor V as its bytecode name; TYPES_BY_FULL_NAME also registers it under
     * void.
     */
    public static final ApexTypeInfo VOID =
            builder()
                    .setByteCodeName("V")
                    .setApexName("void")
                    .setBasicType(BasicType.VOID)
                    .buildScalar();

    /**
     * setApexName must come after setClass, which would otherwise leave the Java simple name
     * BigDecimal as the Apex name. With this order the bytecode name is java/math/BigDecimal and
     * the Apex name is Decimal.
     */
    public static final ApexTypeInfo DECIMAL =
            builder()
                    .setClass(BigDecimal.class)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
                    .setApexName("Decimal")
                    .setBasicType(BasicType.DECIMAL)
                    .setMethods(DecimalMethods.METHODS)
                    .buildScalar();

    /**
     * There is no setApexName call, so the Java simple name Double becomes the Apex name and
     * java/lang/Double the bytecode name. LONG, INTEGER and BOOLEAN follow the same pattern.
     */
    public static final ApexTypeInfo DOUBLE =
            builder()
                    .setClass(Double.class)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
                    .setBasicType(BasicType.DOUBLE)
                    .setMethods(DoubleMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo LONG =
            builder()
                    .setClass(Long.class)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
                    .setBasicType(BasicType.LONG)
                    .setMethods(LongMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo INTEGER =
            builder()
                    .setClass(Integer.class)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
                    .setBasicType(BasicType.INTEGER)
                    .setMethods(IntegerMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo BOOLEAN =
            builder()
                    .setClass(Boolean.class)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
                    .setBasicType(BasicType.BOOLEAN)
                    .setMethods(BooleanMethods.METHODS)
                    .buildScalar();

    public static final ApexTypeInfo STRING =
            builder()
                    .setClass(String.class)
                    .setBasicType(BasicType.STRING)
                    .setMethods(StringMethods.METHODS)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
                    .buildScalar();

    /**
     * The only constant given a minimum version; getMinVersion returns null for every other
     * constant built here.
     */
    public static final ApexTypeInfo TIME =
            builder()
                    .setByteCodeName("shared/xml/soap/Time")
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
                    .setApexName("Time")
                    .setBasicType(BasicType.TIME)
                    .setMinVersion(Version.V154)
                    .setMethods(TimeMethods.METHODS)
                    .buildScalar();

    /**
     * Backed by java/util/Calendar. The later setApexName replaces the simple name Calendar with
     * Datetime, whose lower-cased form datetime is its key in NAMED_SCALAR_OR_VOID.
     */
    public static final ApexTypeInfo DATE_TIME =
            builder()
                    .setClass(Calendar.class)
                    .setApexName("Datetime")
                    .setBasicType(BasicType.DATE_TIME)
                    .setMethods(DateTimeMethods.METHODS)
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
                    .buildScalar();

    public static final ApexTypeInfo DATE =
            builder()
                    .setByteCodeName("shared/xml/soap/DateOnlyWrapper")
                    .setByteCodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
                    .setApexName("Date")
                    .setBasicType(BasicType.DATE)
                    .setMethods(DateMethods.METHODS)
                    .buildScalar();

    /**
     * Maps each constant's lower-cased Apex name to that constant, for example integer to INTEGER
     * and datetime to DATE_TIME, so callers must lower-case a name before looking it up. Both maps
     * must stay below the constants they read. ImmutableMap.Builder.build throws
     * IllegalArgumentException on a repeated key, which would fail class initialization.
     */
    public static final Map<String, ApexTypeInfo> NAMED_SCALAR_OR_VOID = new ImmutableMap.Builder<String, ApexTypeInfo>()
            .put(ApexTypeInfo.ID.getApexName().toLowerCase(), ApexTypeInfo.ID)
            .put(ApexTypeInfo.BLOB.getApexName().toLowerCase(), ApexTypeInfo.BLOB)
            .put(ApexTypeInfo.OBJECT.getApexName().toLowerCase(), ApexTypeInfo.OBJECT)
            .put(ApexTypeInfo.EXCEPTION.getApexName().toLowerCase(), ApexTypeInfo.EXCEPTION)
            .put(ApexTypeInfo.SOBJECT.getApexName().toLowerCase(), ApexTypeInfo.SOBJECT)
            .put(ApexTypeInfo.STRING.getApexName().toLowerCase(), ApexTypeInfo.STRING)
            .put(ApexTypeInfo.INTEGER.getApexName().toLowerCase(), ApexTypeInfo.INTEGER)
            .put(ApexTypeInfo.BOOLEAN.getApexName().toLowerCase(), ApexTypeInfo.BOOLEAN)
            .put(ApexTypeInfo.DOUBLE.getApexName().toLowerCase(), ApexTypeInfo.DOUBLE)
            .put(ApexTypeInfo.LONG.getApexName().toLowerCase(), ApexTypeInfo.LONG)
            .put(ApexTypeInfo.VOID.getApexName().toLowerCase(), ApexTypeInfo.VOID)
            .put(ApexTypeInfo.CURRENCY.getApexName().toLowerCase(), ApexTypeInfo.CURRENCY)
            .put(ApexTypeInfo.DECIMAL.getApexName().toLowerCase(), ApexTypeInfo.DECIMAL)
            .put(ApexTypeInfo.DATE.getApexName().toLowerCase(), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.DATE_TIME.getApexName().toLowerCase(), ApexTypeInfo.DATE_TIME)
            .put(ApexTypeInfo.TIME.getApexName().toLowerCase(), ApexTypeInfo.TIME)
            .put(ApexTypeInfo.LIST.getApexName().toLowerCase(), ApexTypeInfo.LIST)
            .put(ApexTypeInfo.SET.getApexName().toLowerCase(), ApexTypeInfo.SET)
            .put(ApexTypeInfo.MAP.getApexName().toLowerCase(), ApexTypeInfo.MAP)
            .build();

    /**
     * Maps each constant's bytecode name to that constant, for example java/lang/String to STRING
     * and shared/xml/soap/Time to TIME. VOID has two entries, so it is reachable by both V and
     * void.
     */
    public static final Map<String, ApexTypeInfo> TYPES_BY_FULL_NAME = new ImmutableMap.Builder<String, ApexTypeInfo>()
            .put(ApexTypeInfo.ID.getByteCodeName(), ApexTypeInfo.ID)
            .put(ApexTypeInfo.BLOB.getByteCodeName(), ApexTypeInfo.BLOB)
            .put(ApexTypeInfo.OBJECT.getByteCodeName(), ApexTypeInfo.OBJECT)
            .put(ApexTypeInfo.EXCEPTION.getByteCodeName(), ApexTypeInfo.EXCEPTION)
            .put(ApexTypeInfo.SOBJECT.getByteCodeName(), ApexTypeInfo.SOBJECT)
            .put(ApexTypeInfo.STRING.getByteCodeName(), ApexTypeInfo.STRING)
            .put(ApexTypeInfo.INTEGER.getByteCodeName(), ApexTypeInfo.INTEGER)
            .put(ApexTypeInfo.BOOLEAN.getByteCodeName(), ApexTypeInfo.BOOLEAN)
            .put(ApexTypeInfo.DOUBLE.getByteCodeName(), ApexTypeInfo.DOUBLE)
            .put(ApexTypeInfo.LONG.getByteCodeName(), ApexTypeInfo.LONG)
            .put(ApexTypeInfo.VOID.getByteCodeName(), ApexTypeInfo.VOID)
            .put("void", ApexTypeInfo.VOID)
            .put(ApexTypeInfo.CURRENCY.getByteCodeName(), ApexTypeInfo.CURRENCY)
            .put(ApexTypeInfo.DECIMAL.getByteCodeName(), ApexTypeInfo.DECIMAL)
            .put(ApexTypeInfo.DATE.getByteCodeName(), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.DATE_TIME.getByteCodeName(), ApexTypeInfo.DATE_TIME)
            .put(ApexTypeInfo.TIME.getByteCodeName(), ApexTypeInfo.TIME)
            .put(ApexTypeInfo.LIST.getByteCodeName(), ApexTypeInfo.LIST)
            .put(ApexTypeInfo.SET.getByteCodeName(), ApexTypeInfo.SET)
            .put(ApexTypeInfo.MAP.getByteCodeName(), ApexTypeInfo.MAP)
            .build();

    private final String byteCodeName;
    private final String byteCodeMethodName;
    private final String apexName;
    /**
     * Computed once in the constructor from byteCodeName, so it always matches the bytecode name
     * the type was built with.
     */
    private final String typeSignature;
    private final BasicType basicType;
    private final Version minVersion;
    /**
     * Fields, methods and parents are held as initializers and are evaluated only when fields(),
     * methods() or parents() is called.
     */
    private final LazyInitializer<FieldTable> fields;
    private final LazyInitializer<MethodTable> methods;
    private final Namespace namespace;
    private final LazyInitializer<ParentTable> parents;
    private final UnitType unitType;

    /**
     * Protected, so only the subclasses created by Builder's build methods construct instances.
     */
    protected ApexTypeInfo(Builder builder) {
        this.byteCodeName = builder.byteCodeName;
        this.byteCodeMethodName = builder.byteCodeMethodName;
        this.apexName = builder.apexName;
        this.basicType = builder.basicType;
        // Builder starts basicType at APEX_OBJECT, so this assertion trips only after an explicit
        // setBasicType(null), and only when assertions are enabled.
        assert this.basicType != null;
        this.fields = builder.fields;
        this.methods = builder.methods;
        this.minVersion = builder.minVersion;
        // Reads the byteCodeName field assigned above, so this line must stay after that
        // assignment.
        this.typeSignature = TypeName.createTypeSignature(byteCodeName);
        this.namespace = builder.namespace;
        this.parents = builder.parents;
        this.unitType = builder.unitType;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int hashCode() {
        // Hashes the bytecode name alone, to match equals; a type without a bytecode name hashes
        // to 0.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TypeInfo)) {
            return false;
        }

        TypeInfo that = (TypeInfo) o;
        return getByteCodeName() != null
                ? getByteCodeName().equals(that.getByteCodeName())
                : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        // Prints the Apex name, so DOUBLE prints Double and DECIMAL prints Decimal.
        return getApexName();
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        // Falls back to the bytecode name when no method class was set. MAP returns
        // com/salesforce/api/fast/Map, while BLOB returns the path of its BlobMethods class.
        return byteCodeMethodName == null ? byteCodeName : byteCodeMethodName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        // Delegates to the initializer given to setMethods; without one, the builder's default
        // wraps MethodTableImpl.EMPTY.
        return methods.get();
    }

    @Override
    public FieldTable fields() {
        return fields.get();
    }

    @Override
    public ParentTable parents() {
        // Parents come from the shared NO_PARENTS table unless setParents supplied an initializer.
        return parents.get();
    }

    @Override
    public Modifiers getModifiers() {
        // Every built-in type reports GLOBAL modifiers, whatever the builder state.
        return ModifiersConstants.GLOBAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Always null, so none of these types is nested inside another.
        return null;
    }

    public Version getMinVersion() {
        return minVersion;
    }

    /**
     * Collects the settings for one type. Unset fields keep the defaults below: empty fields,
     * methods and parents, the empty namespace and the CLASS unit type. The chosen build method
     * then checks the required names.
     */
    public static class Builder {

        private String byteCodeName;
        private String byteCodeMethodName;
        private String apexName;
        private BasicType basicType;
        private LazyInitializer<FieldTable> fields = LazyInitializerFactory.noop(NO_FIELDS);
        private LazyInitializer<MethodTable> methods = LazyInitializerFactory.noop(MethodTableImpl.EMPTY);
        private Version minVersion;
        private Namespace namespace = Namespace.EMPTY;
        private InternalTypeInfo placeholder = null;
        private LazyInitializer<ParentTable> parents = LazyInitializerFactory.noop(NO_PARENTS);
        private UnitType unitType = UnitType.CLASS;

        private Builder() {
            // Default basic type when setBasicType is not called; every constant above overrides
            // it.
            this.basicType = BasicType.APEX_OBJECT;
        }

        public Builder setClass(Class<?> clazz) {
            // Derives both names from the Java class: java.util.Calendar gives bytecode name
            // java/util/Calendar and Apex name Calendar. Anonymous and local classes have no
            // canonical name, so replace would throw NullPointerException. A nested class is
            // joined to its outer name with a slash, not a dollar sign.
            this.byteCodeName = clazz.getCanonicalName().replace(".", "/");
            this.apexName = clazz.getSimpleName();
            return this;
        }

        public Builder setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return this;
        }

        public Builder setByteCodeMethodName(String byteCodeMethodName) {
            this.byteCodeMethodName = byteCodeMethodName;
            return this;
        }

        public Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        public Builder setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return this;
        }

        public Builder setFields(LazyInitializer<FieldTable> fields) {
            this.fields = fields;
            return this;
        }

        public Builder setMethods(LazyInitializer<MethodTable> methods) {
            this.methods = methods;
            return this;
        }

        public Builder setMinVersion(Version minVersion) {
            this.minVersion = minVersion;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPlaceholder(InternalTypeInfo placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setParents(LazyInitializer<ParentTable> parents) {
            this.parents = parents;
            return this;
        }

        /**
         * Wraps the factory call in a lazy initializer, so ParentTableFactory.create runs when
         * parents() is first requested, not when the builder is configured. The interfaces set is
         * captured by reference.
         */
        public Builder setParents(final TypeInfo superType, final Set<TypeInfo> interfaces) {
            return setParents(LazyInitializerFactory.create(new LazyInitializer.Initializer<ParentTable>() {
                @Override
                public ParentTable init() {
                    return ParentTableFactory.create(superType, interfaces);
                }
            }));
        }

        public Builder setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return this;
        }

        /**
         * A scalar must have no placeholder. With assertions disabled, a missing name is not
         * caught here and reaches the constructor, where it is passed to createTypeSignature.
         */
        public ScalarTypeInfo.ScalarTypeInfoImpl buildScalar() {
            assert placeholder == null : "scalar can't have a placeholder";
            assert byteCodeName != null : "byteCodeName not set";
            assert apexName != null : "apexName not set";
            return new ScalarTypeInfo.ScalarTypeInfoImpl(this);
        }

        public RootTypeInfo.RootTypeInfoImpl buildRoot() {
            assert placeholder == null : "root can't have a placeholder";
            assert byteCodeName != null : "byteCodeName not set";
            assert apexName != null : "apexName not set";
            return new RootTypeInfo.RootTypeInfoImpl(this);
        }

        /**
         * Unlike the other three build methods, this one does not assert that the placeholder is
         * null, so a standard type is the only kind that can be built after setPlaceholder.
         */
        public StandardTypeInfo.StandardApexTypeInfo buildStandard() {
            assert byteCodeName != null : "byteCodeName not set";
            assert apexName != null : "apexName not set";
            return new StandardTypeInfo.StandardApexTypeInfo(this);
        }

        /**
         * None of the constants in this class use buildInternal.
         */
        public InternalTypeInfo.InternalTypeInfoImpl buildInternal() {
            assert placeholder == null : "internal can't have a placeholder";
            assert byteCodeName != null : "byteCodeName not set";
            assert apexName != null : "apexName not set";
            return new InternalTypeInfo.InternalTypeInfoImpl(this);
        }

    }

}
