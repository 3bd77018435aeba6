/*
 * Records a parsed enum declaration: its location, modifiers, name and member identifiers. Unlike
 * ClassDecl it has no type arguments, superclass or interfaces, and its members are identifiers
 * rather than block members.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import java.util.List;

/**
 * Parsed data tree: EnumDecl.
 */
public final class EnumDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final GroupedList<Identifier> members;

    private EnumDecl(Loc loc, List<Modifier> modifiers, Identifier name, GroupedList<Identifier> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }

    public static EnumDecl _EnumDecl(Loc loc, List<Modifier> modifiers, Identifier name, GroupedList<Identifier> members) {
        return new EnumDecl(loc, modifiers, name, members);
    }
}
