/*
 * Describes each DML statement kind the compiler knows. Every constant except LEADCONVERT carries
 * the name of its runtime function, its result type and a list of that result type. LEADCONVERT
 * uses the no-argument constructor, so all four of its fields stay null and it is the one
 * operation that is not language integrated.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;

import com.google.common.base.CaseFormat;

import java.util.EnumSet;

public enum DmlOperation {
    DELETE("deleteFromDML", InternalTypeInfo.DATABASE_DELETE_RESULT),
    INSERT("insertFromDML", InternalTypeInfo.DATABASE_SAVE_RESULT),
    MERGE("mergeFromDML", InternalTypeInfo.DATABASE_MERGE_RESULT),
    LEADCONVERT,
    UNDELETE("undeleteFromDML", InternalTypeInfo.DATABASE_UNDELETE_RESULT),
    UPDATE("updateFromDML", InternalTypeInfo.DATABASE_SAVE_RESULT),
    UPSERT("upsertFromDML", InternalTypeInfo.DATABASE_UPSERT_RESULT);

    public static final EnumSet<DmlOperation> ALL = EnumSet.allOf(DmlOperation.class);
    public static final EnumSet<DmlOperation> NONE = EnumSet.<DmlOperation>noneOf(DmlOperation.class);

    public final String function;
    public final TypeInfo type;
    public final TypeInfo listType;
    private final String name;

    /**
     * Leaves name null as well as the other fields, which is what makes isLanguageIntegrated
     * return false for this constant.
     */
    private DmlOperation() {
        this.name = null;
        this.function = null;
        this.type = null;
        this.listType = null;
    }

    private DmlOperation(String function, TypeInfo type) {
        // Derives the display name from the constant itself, for example UPSERT becomes "Upsert"
        // and UNDELETE becomes "Undelete".
        this.name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, this.name());
        this.function = function;
        this.type = type;
        // Built from the same result type, so INSERT and UPDATE both get a list of the save result
        // type.
        this.listType = TypeInfoFactory.createList(type);
    }

    public boolean isLanguageIntegrated() {
        return name != null;
    }

    public String getApexName() {
        return name;
    }

    /**
     * Joins the display name to the given type's Apex name, for example "Insert: " followed by
     * that name.
     */
    public String getName(TypeInfo type) {
        return name + ": " + type.getApexName();
    }
}
