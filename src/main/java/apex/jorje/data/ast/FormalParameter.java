/*
 * Immutable node for one declared parameter, holding its modifier list, type reference and name.
 * All three are stored as given by the static factory, the only path to the private constructor.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * Parsed data tree: FormalParameter.
 */
public final class FormalParameter {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;

    private FormalParameter(List<Modifier> modifiers, TypeRef type, Identifier name) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }

    public static FormalParameter _FormalParameter(List<Modifier> modifiers, TypeRef type, Identifier name) {
        return new FormalParameter(modifiers, type, name);
    }
}
