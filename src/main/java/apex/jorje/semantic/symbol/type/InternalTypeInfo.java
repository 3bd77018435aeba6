/*
 * Declares the compiler's catalog of built-in types as constants, each assembled through the
 * ApexTypeInfo builder and finished with buildInternal. The constants that declare parents share
 * one of two lazily wrapped parent tables, one rooted at ApexTypeInfo.EXCEPTION and one at
 * ApexTypeInfo.OBJECT. The nested implementation class adds visitor dispatch and defines identity
 * by bytecode name alone. Apex name, namespace, basic type and unit type play no part in equals or
 * hashCode, so the bytecode name strings below are what tells these types apart.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

/**
 * Built-in types that are known to the compiler.
 */
public interface InternalTypeInfo extends TypeInfo {

    /**
     * The table is built inside an initializer callback rather than directly, so
     * ApexTypeInfo.EXCEPTION is read only when the callback runs, not while this interface's
     * constants are being initialized.
     */
    LazyInitializer<ParentTable> PARENT_EXCEPTION = LazyInitializerFactory.create(new LazyInitializer.Initializer<ParentTable>() {
        @Override
        public ParentTable init() {
            // In this file only APEX_EXCEPTION uses this table as its parents.
            return ParentTableFactory.create(ApexTypeInfo.EXCEPTION);
        }
    });

    /**
     * Shared by four constants here: APEX_OBJECT, SYSTEM_ROUNDING_MODE, SYSTEM_BUSINESS_HOURS and
     * SYSTEM_APPROVAL. Like PARENT_EXCEPTION, ApexTypeInfo.OBJECT is read only when the callback
     * runs.
     */
    LazyInitializer<ParentTable> PARENT_OBJECT = LazyInitializerFactory.create(new LazyInitializer.Initializer<ParentTable>() {
        @Override
        public ParentTable init() {
            return ParentTableFactory.create(ApexTypeInfo.OBJECT);
        }
    });

    /**
     * These two take their description from a Java class via setClass instead of explicit bytecode
     * and apex names, so their names come from how the builder derives them from the class.
     */
    InternalTypeInfo THROWABLE = ApexTypeInfo.builder().setClass(Throwable.class).buildInternal();
    InternalTypeInfo CLASS = ApexTypeInfo.builder().setClass(Class.class).buildInternal();

    /**
     * ENUM is the only constant here that supplies a method table, attaching EnumMethods.METHODS.
     */
    InternalTypeInfo ENUM = ApexTypeInfo.builder().setClass(Enum.class).setMethods(EnumMethods.METHODS).buildInternal();

    InternalTypeInfo TRIGGER =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/spi/Trigger")
                    .setApexName("Trigger")
                    .buildInternal();

    /**
     * The type of the null literal: both names are the literal text null and the basic type is
     * BasicType.NULL.
     */
    InternalTypeInfo NULL =
            ApexTypeInfo.builder()
                    .setByteCodeName("null")
                    .setApexName("null")
                    .setBasicType(BasicType.NULL)
                    .buildInternal();

    InternalTypeInfo SYSTEM =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/System")
                    .setApexName("System")
                    .setNamespace(Namespace.SYSTEM)
                    .buildInternal();

    /**
     * One of only two constants that set a unit type explicitly (here ENUM); the rest keep
     * whatever unit type the builder defaults to.
     */
    InternalTypeInfo SYSTEM_STATUS_CODE =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/StatusCode")
                    .setApexName("System.StatusCode")
                    .setNamespace(Namespace.SYSTEM)
                    .setUnitType(UnitType.ENUM)
                    .buildInternal();

    InternalTypeInfo SYSTEM_TYPE =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/Type")
                    .setApexName("System.Type")
                    .setNamespace(Namespace.SYSTEM)
                    .buildInternal();

    InternalTypeInfo SYSTEM_PATTERN =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/Pattern")
                    .setApexName("System.Pattern")
                    .setNamespace(Namespace.SYSTEM)
                    .buildInternal();

    InternalTypeInfo SYSTEM_MATCHER =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/Matcher")
                    .setApexName("System.Matcher")
                    .setNamespace(Namespace.SYSTEM)
                    .buildInternal();

    /**
     * Declared with the INTERFACE unit type, while SYSTEM_LIST_ITERATOR below leaves the unit type
     * at the builder default.
     */
    InternalTypeInfo SYSTEM_ITERATOR =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/Iterator")
                    .setApexName("System.Iterator")
                    .setNamespace(Namespace.SYSTEM)
                    .setUnitType(UnitType.INTERFACE)
                    .buildInternal();

    InternalTypeInfo SYSTEM_LIST_ITERATOR =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/ListIterator")
                    .setApexName("System.ListIterator")
                    .setNamespace(Namespace.SYSTEM)
                    .buildInternal();

    // Internal exception type

    InternalTypeInfo APEX_EXCEPTION =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/ApexBaseException")
                    .setApexName("System.ApexBaseException")
                    .setBasicType(BasicType.EXCEPTION)
                    .setNamespace(Namespace.SYSTEM)
                    .setParents(PARENT_EXCEPTION)
                    .buildInternal();

    // Internal object type

    InternalTypeInfo APEX_OBJECT =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/ApexBaseClass")
                    .setApexName("System.ApexBaseClass")
                    .setNamespace(Namespace.SYSTEM)
                    .setParents(PARENT_OBJECT)
                    .buildInternal();

    /**
     * Shares PARENT_OBJECT with APEX_OBJECT but sets no unit type, so it is not marked as an enum
     * the way SYSTEM_STATUS_CODE is.
     */
    InternalTypeInfo SYSTEM_ROUNDING_MODE =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/RoundingMode")
                    .setApexName("System.RoundingMode")
                    .setNamespace(Namespace.SYSTEM)
                    .setParents(PARENT_OBJECT)
                    .buildInternal();

    InternalTypeInfo SYSTEM_BUSINESS_HOURS =
            ApexTypeInfo.builder()
                    .setByteCodeName("system/BusinessHours")
                    .setApexName("System/BusinessHours")
                    .setNamespace(Namespace.SYSTEM)
                    .setParents(PARENT_OBJECT)
                    .buildInternal();

    /**
     * Its bytecode name differs from SOBJECT_APPROVAL's, so the two compare unequal even though
     * both model an approval.
     */
    InternalTypeInfo SYSTEM_APPROVAL =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Approval")
                    .setApexName("System/Approval")
                    .setNamespace(Namespace.SYSTEM)
                    .setParents(PARENT_OBJECT)
                    .buildInternal();

    /**
     * This constant and PACKAGE_VERSION set no namespace, unlike the System and Database entries
     * around them.
     */
    InternalTypeInfo SYSTEM_VERSION =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/system/Version")
                    .setApexName("Version")
                    .buildInternal();

    InternalTypeInfo PACKAGE_VERSION =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Package/Version")
                    .setApexName("Package.Version")
                    .buildInternal();

    // Database

    InternalTypeInfo DATABASE =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database")
                    .setApexName("Database")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    /**
     * This bytecode name, like those of the two query-locator iterators, lacks the long prefix the
     * Database result types use. Because equality compares bytecode names, editing any of these
     * strings changes which type infos are considered the same type.
     */
    InternalTypeInfo DATABASE_DML_OPTIONS =
            ApexTypeInfo.builder()
                    .setByteCodeName("Database/DMLOptions")
                    .setApexName("Database.DMLOptions")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_DELETE_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/DeleteResult")
                    .setApexName("Database.DeleteResult")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_SAVE_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/SaveResult")
                    .setApexName("Database.SaveResult")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_UPSERT_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/UpsertResult")
                    .setApexName("Database.UpsertResult")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_UNDELETE_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/UndeleteResult")
                    .setApexName("Database.UndeleteResult")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_MERGE_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/MergeResult")
                    .setApexName("Database.MergeResult")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_QUERY_LOCATOR =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Database/QueryLocator")
                    .setApexName("Database.QueryLocator")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR =
            ApexTypeInfo.builder()
                    .setByteCodeName("Database/QueryLocatorChunkIterator")
                    .setApexName("Database.QueryLocatorChunkIterator")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_ITERATOR =
            ApexTypeInfo.builder()
                    .setByteCodeName("Database/QueryLocatorIterator")
                    .setApexName("Database.QueryLocatorIterator")
                    .setNamespace(Namespace.DATABASE)
                    .buildInternal();

    /**
     * Carries only names: no basic type, namespace, parents or methods are set.
     */
    InternalTypeInfo SOBJECT_METHODS =
            ApexTypeInfo.builder()
                .setByteCodeName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
                .setApexName("SObjectMethods")
                .buildInternal();

    /**
     * The three SObject entries use BasicType.SOBJECT and no namespace, and their bytecode names
     * differ from SYSTEM_BUSINESS_HOURS and SYSTEM_APPROVAL, so they stay distinct under equals.
     */
    InternalTypeInfo SOBJECT_USER =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/entity/User")
                    .setApexName("User")
                    .setBasicType(BasicType.SOBJECT)
                    .buildInternal();

    InternalTypeInfo SOBJECT_BUSINESS_HOURS =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/entity/BusinessHours")
                    .setApexName("BusinessHours")
                    .setBasicType(BasicType.SOBJECT)
                    .buildInternal();

    InternalTypeInfo SOBJECT_APPROVAL =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/entity/Approval")
                    .setApexName("Approval")
                    .setBasicType(BasicType.SOBJECT)
                    .buildInternal();

    /**
     * These three Approval result and request types are placed in the APPROVAL namespace.
     */
    InternalTypeInfo APPROVAL_PROCESS_REQUEST =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Approval/ProcessRequest")
                    .setApexName("Approval/ProcessRequest")
                    .setNamespace(Namespace.APPROVAL)
                    .buildInternal();

    InternalTypeInfo APPROVAL_PROCESS_RESPONSE =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Approval/ProcessResult")
                    .setApexName("Approval/ProcessResult")
                    .setNamespace(Namespace.APPROVAL)
                    .buildInternal();

    InternalTypeInfo APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Approval/DescribeWorkitemActionResult")
                    .setApexName("Approval/DescribeWorkitemActionResult")
                    .setNamespace(Namespace.APPROVAL)
                    .buildInternal();


    /**
     * APEX_PAGES_COMPONENT, FLOW_INTERVIEW and the three Schema types are all tagged
     * BasicType.APEX_OBJECT.
     */
    InternalTypeInfo APEX_PAGES_COMPONENT =
            ApexTypeInfo.builder()
                    .setByteCodeName("ApexPages/Component")
                    .setApexName("ApexPages.Component")
                    .setBasicType(BasicType.APEX_OBJECT)
                    .buildInternal();

    InternalTypeInfo FLOW_INTERVIEW =
            ApexTypeInfo.builder()
                    .setByteCodeName("Flow/Interview")
                    .setApexName("Flow.Interview")
                    .setBasicType(BasicType.APEX_OBJECT)
                    .buildInternal();

    InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Schema/DescribeSObjectResult")
                    .setApexName("Schema.DescribeSObjectResult")
                    .setBasicType(BasicType.APEX_OBJECT)
                    .buildInternal();

    /**
     * Only the two Schema types set the SCHEMA namespace; SCHEMA_DESCRIBE_SOBJECT_RESULT above
     * does not.
     */
    InternalTypeInfo SCHEMA_SOBJECT_FIELD =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Schema/SObjectField")
                    .setApexName("Schema.SObjectField")
                    .setBasicType(BasicType.APEX_OBJECT)
                    .setNamespace(Namespace.SCHEMA)
                    .buildInternal();

    InternalTypeInfo SCHEMA_SOBJECT_TYPE =
            ApexTypeInfo.builder()
                    .setByteCodeName("com/salesforce/api/Schema/SObjectType")
                    .setApexName("Schema.SObjectType")
                    .setBasicType(BasicType.APEX_OBJECT)
                    .setNamespace(Namespace.SCHEMA)
                    .buildInternal();


    /**
     * The constructor is package-private, so instances can be created only from within this
     * package.
     */
    public static class InternalTypeInfoImpl extends ApexTypeInfo implements InternalTypeInfo {
        InternalTypeInfoImpl(ApexTypeInfo.Builder builder) {
            super(builder);
        }

        /**
         * Overload resolution uses this class's static type, so the visitor method chosen is the
         * one that best matches InternalTypeInfoImpl.
         */
        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }

        @Override
        public int hashCode() {
            // Null-safe and based on the same bytecode name equals compares, so equal internal
            // types hash alike; a null name hashes to 0.
            return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Any TypeInfo is accepted, not just internal ones, so a type of another kind with the
            // same bytecode name compares equal from this side.
            if (!(o instanceof TypeInfo)) {
                return false;
            }

            TypeInfo that = (TypeInfo) o;

            // Two types whose bytecode names are both null compare equal; a null name never equals
            // a non-null one.
            return getByteCodeName() != null
                    ? getByteCodeName().equals(that.getByteCodeName())
                    : that.getByteCodeName() == null;
        }
    }
}
