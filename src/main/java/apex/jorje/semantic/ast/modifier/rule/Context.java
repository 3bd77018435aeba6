/*
 * Gives a modifier rule everything it reads about one declaration without knowing the
 * declaration's concrete kind. An implementation such as FieldContext wraps the declaration and
 * the collector that its errors go into.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The declaration whose modifiers are being checked: what it is, where it sits, and where errors go.
 * accept hands the context to the overload of the context rule that matches it.
 */
public interface Context {
    TypeInfo getDefiningType();

    Element getElement();

    Modifiers getModifiers();

    ErrorCollector getErrors();

    SourceFile getSource();

    void accept(ContextRule visitor);
}
