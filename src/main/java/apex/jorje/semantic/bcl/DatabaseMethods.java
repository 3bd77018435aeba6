/*
 * Builds descriptors for static calls into the Database class named by DATABASE_CLASS_REF, with
 * one factory method per query, DML, schema or lookup entry point. Every factory runs the same
 * AsmMethod.builder() chain: it marks the call invokeStatic, points it at the shared class
 * reference, sets a function name and a signature whose first type is the return and whose
 * remaining types are the parameters, then builds. No state is kept between calls except the
 * constant class reference, so callers may use the factories in any order and as often as they
 * need.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;

import static apex.jorje.semantic.symbol.type.ApexTypeInfo.BOOLEAN;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.INTEGER;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.MAP;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.OBJECT;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.SOBJECT;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.STRING;
import static apex.jorje.semantic.symbol.type.CollectionTypeInfo.ID_LIST;
import static apex.jorje.semantic.symbol.type.CollectionTypeInfo.SOBJECT_LIST;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.DATABASE_QUERY_LOCATOR;

public class DatabaseMethods {

    /**
     * Slash-separated class name shared by every descriptor below, so changing it redirects all of
     * them at once.
     */
    private static final String DATABASE_CLASS_REF = "com/salesforce/api/Database";

    /**
     * Private so the class cannot be instantiated, since every member is static.
     */
    private DatabaseMethods() {
        // Static methods only
    }

    /**
     * Signature order is return first, so this describes countQueryMap as taking a STRING and a
     * MAP and returning INTEGER.
     */
    public static AsmMethod countQueryMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("countQueryMap")
                .setSignature(INTEGER,
                        STRING,
                        MAP)
                .build();
    }

    /**
     * Takes the same STRING and MAP pair as queryMap plus two BOOLEAN arguments, and returns a
     * DATABASE_QUERY_LOCATOR instead of a list.
     */
    public static AsmMethod getQueryLocator() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("getQueryLocator")
                .setSignature(DATABASE_QUERY_LOCATOR,
                        STRING,
                        MAP,
                        BOOLEAN,
                        BOOLEAN)
                .build();
    }

    public static AsmMethod queryMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("queryMap")
                .setSignature(SOBJECT_LIST,
                        STRING,
                        MAP)
                .build();
    }

    /**
     * Uses the same function name as queryMap, so the two trailing BOOLEAN parameters are the only
     * thing that tells the two descriptors apart; their signatures must stay distinct.
     */
    public static AsmMethod queryMapIterator() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("queryMap")
                .setSignature(SOBJECT_LIST,
                        STRING,
                        MAP,
                        BOOLEAN,
                        BOOLEAN)
                .build();
    }

    /**
     * Single-record DML for insert, update, undelete and delete: the function name and return type
     * come from the operation itself, and the only parameter is one SOBJECT; upsert and merge need
     * more parameters and have their own factories below.
     */
    public static AsmMethod dml(DmlOperation op) {
        // The assert runs only when assertions are enabled; without them any other operation
        // passes through and gets a one-SOBJECT signature.
        assert (op == DmlOperation.INSERT ||
                op == DmlOperation.UPDATE ||
                op == DmlOperation.UNDELETE ||
                op == DmlOperation.DELETE);

        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(op.function)
                .setSignature(op.type,
                        SOBJECT)
                .build();
    }

    /**
     * List form of dml with the same allowed operations; for example, INSERT yields function
     * INSERT.function taking SOBJECT_LIST and returning INSERT.listType rather than INSERT.type.
     */
    public static AsmMethod dmlList(DmlOperation op) {
        assert (op == DmlOperation.INSERT ||
                op == DmlOperation.UPDATE ||
                op == DmlOperation.UNDELETE ||
                op == DmlOperation.DELETE);

        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(op.function)
                .setSignature(op.listType,
                        SOBJECT_LIST)
                .build();
    }

    /**
     * Undelete by id has its own function name and returns ID_LIST, unlike dmlList(UNDELETE),
     * which takes its return type from the operation.
     */
    public static AsmMethod dmlUndeleteId() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("undeleteIdFromDml")
                .setSignature(ID_LIST,
                        SOBJECT_LIST)
                .build();
    }

    /**
     * Upsert takes the record plus three STRING arguments; the single and list forms share the
     * function name from DmlOperation.UPSERT and differ only in record and return types.
     */
    public static AsmMethod dmlUpsert() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.UPSERT.function)
                .setSignature(DmlOperation.UPSERT.type,
                        SOBJECT,
                        STRING,
                        STRING,
                        STRING)
                .build();
    }

    public static AsmMethod dmlUpsertList() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.UPSERT.function)
                .setSignature(
                        DmlOperation.UPSERT.listType,
                        SOBJECT_LIST,
                        STRING,
                        STRING,
                        STRING)
                .build();
    }

    /**
     * Merge takes two SOBJECT arguments and returns MERGE.type.
     */
    public static AsmMethod dmlMerge() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.MERGE.function)
                .setSignature(
                        DmlOperation.MERGE.type,
                        SOBJECT,
                        SOBJECT)
                .build();
    }

    /**
     * Keeps the first argument a single SOBJECT and turns only the second into SOBJECT_LIST, with
     * MERGE.listType as the return.
     */
    public static AsmMethod dmlMergeList() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.MERGE.function)
                .setSignature(
                        DmlOperation.MERGE.listType,
                        SOBJECT,
                        SOBJECT_LIST)
                .build();
    }

    /**
     * Takes one STRING and returns OBJECT.
     */
    public static AsmMethod getSObjectType() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("getSObjectType")
                .setSignature(OBJECT,
                        STRING)
                .build();
    }

    /**
     * Takes three STRING arguments and returns SCHEMA_SOBJECT_FIELD from InternalTypeInfo.
     */
    public static AsmMethod getApexFieldToken() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(DATABASE_CLASS_REF)
                .setFunction("getApexFieldToken")
                .setSignature(InternalTypeInfo.SCHEMA_SOBJECT_FIELD,
                        STRING,
                        STRING,
                        STRING)
                .build();
    }
}
