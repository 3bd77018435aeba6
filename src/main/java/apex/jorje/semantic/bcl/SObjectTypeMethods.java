/*
 * Supplies a descriptor for a virtual, no-argument getDescribe call on the schema SObject type
 * that returns the describe SObject result.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;

public class SObjectTypeMethods {

    public static AsmMethod getSObjectType() {
        return AsmMethod.builder().invokeVirtual()
                .setDefiningType(InternalTypeInfo.SCHEMA_SOBJECT_TYPE)
                .setFunction("getDescribe")
                .setSignature(InternalTypeInfo.SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .build();
    }
}
