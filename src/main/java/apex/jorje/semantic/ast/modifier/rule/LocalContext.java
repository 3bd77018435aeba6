/*
 * Context that supplies nothing: every getter returns null and accept never calls the rule, so no
 * ContextRule check runs against it. Any caller reading its getters directly has to cope with
 * null.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class LocalContext implements Context {
    @Override
    public TypeInfo getDefiningType() {
        return null;
    }

    @Override
    public Element getElement() {
        return null;
    }

    @Override
    public Modifiers getModifiers() {
        return null;
    }

    @Override
    public ErrorCollector getErrors() {
        return null;
    }

    @Override
    public SourceFile getSource() {
        return null;
    }

    @Override
    public void accept(ContextRule visitor) {
        // Do nothing.
    }
}
