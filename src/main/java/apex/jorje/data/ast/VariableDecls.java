/*
 * Immutable node for one declaration that shares a single list of modifiers and a single type
 * across several names, each a VariableDecl with its own optional initializer.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * Parsed data tree: VariableDecls.
 */
public final class VariableDecls {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    private VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }
}
