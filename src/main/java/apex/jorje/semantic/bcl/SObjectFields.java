/*
 * Supplies a lazily built field table for the generic SObject type holding one built-in field: a
 * global, regular field named id of type ID. Each call to get wraps a new initializer, and its
 * table is built when that initializer is first read.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class SObjectFields {
    public static LazyInitializer<FieldTable> get() {
        return LazyInitializerFactory.create(new LazyInitializer.Initializer<FieldTable>() {
            @Override
            public FieldTable init() {
                ErrorCollector errors = ErrorCollector.create();

                FieldTableImpl table = new FieldTableImpl();
                table.add(errors, (FieldInfo) SObjectFieldInfo.builder()
                        .setName("id")
                        .setModifiers(ModifiersConstants.GLOBAL)
                        .setDefiningType(ApexTypeInfo.SOBJECT)
                        .setType(ApexTypeInfo.ID)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build());

                // Adding one field to a new empty table is expected to record no errors; the
                // collector is local and not returned, and this check runs only with assertions
                // enabled.
                assert errors.isEmpty();
                return table;
            }
        });
    }
}
