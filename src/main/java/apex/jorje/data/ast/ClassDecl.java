/*
 * Records a parsed class declaration as a set of final fields, filled once by the static factory,
 * which is the only way to build one because the constructor is private.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: ClassDecl.
 */
public final class ClassDecl {
    public final Loc loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final Optional<GroupedList<Identifier>> formalTypeArguments;
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    public final GroupedList<BlockMember> members;

    /**
     * Assigns each argument as given, with no copy and no null check, so the two lists stay shared
     * with the caller and later changes to them show through here.
     */
    private ClassDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, GroupedList<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }

    /**
     * Parameter order matches the constructor, so a call reads in the same order as the fields are
     * declared.
     */
    public static ClassDecl _ClassDecl(Loc loc, List<Modifier> modifiers, Identifier name, Optional<GroupedList<Identifier>> formalTypeArguments, Optional<TypeRef> superClass, List<TypeRef> interfaces, GroupedList<BlockMember> members) {
        return new ClassDecl(loc, modifiers, name, formalTypeArguments, superClass, interfaces, members);
    }
}
