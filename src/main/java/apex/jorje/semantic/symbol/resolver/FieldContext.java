/*
 * Tracks which field's initializer is being checked, one at a time, and answers whether a field
 * read inside it is an illegal forward reference. Callers must wrap each initializer in
 * setDeclaration and clearDeclaration. When assertions are on, the assertion in setDeclaration
 * catches a missing clear. The check compares the source start offsets of the two fields.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

/**
 * The field whose initializer is being validated, so that a read of a field declared at or after
 * it can be reported, as Java does.
 */
public class FieldContext {
    /**
     * Null means no field is being declared. Each set must be followed by clear.
     */
    private FieldInfo declaration;

    public void setDeclaration(FieldInfo field) {
        assert declaration == null : "previous field declaration was never cleared";
        declaration = field;
    }

    public void clearDeclaration() {
        declaration = null;
    }

    /**
     * True while a field is being declared when the given field belongs to the same type, is as
     * static as it, and is declared at or after it, the declared field itself included. Static
     * fields are initialized before instance fields, so an instance initializer may read a later
     * static field. Fields without a source position never count.
     */
    public boolean isIllegalForwardReference(FieldInfo field) {
        if (declaration == null
                || !declaration.getDefiningType().equals(field.getDefiningType())
                || declaration.getModifiers().has(ModifierTypeInfo.STATIC) != field.getModifiers().has(ModifierTypeInfo.STATIC)) {
            return false;
        }
        Loc declared = declaration.getLoc();
        Loc referenced = field.getLoc();
        // An equal offset means the field reads itself. For example, with the declaration at 40, a
        // referenced field at 40 or 55 is reported, while one at 12 is earlier and allowed.
        return declared instanceof Loc.RealLoc && referenced instanceof Loc.RealLoc
                && ((Loc.RealLoc) referenced).startIndex >= ((Loc.RealLoc) declared).startIndex;
    }
}
