/*
 * Immutable node for a method declaration. It holds the modifiers, an optional type, the name, the
 * grouped parameter list and an optional body, all stored as given by the static factory. Readers
 * must test both Optionals before reading them.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: MethodDecl.
 */
public final class MethodDecl {
    public final List<Modifier> modifiers;
    /**
     * Empty when no type reference was supplied to the factory.
     */
    public final Optional<TypeRef> type;
    public final Identifier name;
    /**
     * A GroupedList, so the parameters carry one location for the whole list along with each
     * FormalParameter.
     */
    public final GroupedList<FormalParameter> formalParameters;
    /**
     * A single Stmnt for the body, or an empty Optional when the declaration was built without
     * one.
     */
    public final Optional<Stmnt> stmnt;

    private MethodDecl(List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, GroupedList<FormalParameter> formalParameters, Optional<Stmnt> stmnt) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.formalParameters = formalParameters;
        this.stmnt = stmnt;
    }

    public static MethodDecl _MethodDecl(List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, GroupedList<FormalParameter> formalParameters, Optional<Stmnt> stmnt) {
        return new MethodDecl(modifiers, type, name, formalParameters, stmnt);
    }
}
