/*
 * Immutable node for an interface declaration. It holds the location, modifiers and name, optional
 * type parameters, an optional parent interface, and the member list. Every field is stored as
 * given by the static factory, without checks or copies.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: InterfaceDecl.
 */
public final class InterfaceDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Empty when no type parameters were given. When present, the GroupedList keeps one location
     * for the whole list along with the names.
     */
    public final Optional<GroupedList<Identifier>> formalTypeArguments;
    /**
     * An Optional rather than a list, so at most one parent interface can be recorded.
     */
    public final Optional<TypeRef> superInterface;
    /**
     * Members are held as BlockMember values, so readers branch on that type to tell them apart.
     */
    public final GroupedList<BlockMember> members;

    private InterfaceDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superInterface, GroupedList<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superInterface = superInterface;
        this.members = members;
    }

    public static InterfaceDecl _InterfaceDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superInterface, GroupedList<BlockMember> members) {
        return new InterfaceDecl(loc, modifiers, name, formalTypeArguments, superInterface, members);
    }
}
