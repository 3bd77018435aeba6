/*
 * Turns parsed method declarations, or ready-made builders, into Method nodes. For a declaration
 * it converts an optional body into a root statement and adds implied modifiers: static in
 * triggers and anonymous blocks, and global on webservice methods. It also marks methods of the
 * built-in exception and object types as SYSTEM and all others as USER. The returned Method holds
 * an unbuilt MethodInfoBuilder, which is resolved later.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {
    /**
     * Static factory only; no instances are created.
     */
    private MethodFactory() {

    }

    /**
     * Default modifiers are located at the method name, start with EXPLICIT_STATEMENT_EXECUTED,
     * and then add the declared modifiers.
     */
    public static Method createUserMethod(TypeInfo classType, MethodDecl method) {
        return createUserMethod(
                classType,
                Modifiers.builder().setLoc(method.name.loc)
                        .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(method.modifiers)
                        .build(),
                method
        );
    }

    public static Method createUserMethod(TypeInfo definingType, Modifiers modifiers, final MethodDecl method) {
        // A missing body, as in a declaration without a statement, becomes Statement.NOOP, so
        // Method always gets a non-null root.
        Statement root = method.stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                return Statement.NOOP;
            }
        });

        // Additions go to the builder returned by copy(), while the checks below read the original
        // modifiers.
        ModifiersBuilder newModifiersBuilder = modifiers.copy();

        // methods in triggers and anonymous blocks are always static
        if ((definingType.getUnitType() == UnitType.TRIGGER || definingType.getUnitType() == UnitType.ANONYMOUS) &&
            modifiers.none(ModifierTypeInfo.STATIC)) {
            newModifiersBuilder.addModifiers(ModifierTypeInfo.STATIC);
        }

        // webservice methods are always global
        if (modifiers.has(ModifierTypeInfo.WEB_SERVICE) && modifiers.none(ModifierTypeInfo.GLOBAL)) {
            newModifiersBuilder.addModifiers(ModifierTypeInfo.GLOBAL);
        }

        Modifiers newModifiers = newModifiersBuilder.build();

        // Only methods defined on APEX_EXCEPTION or APEX_OBJECT are SYSTEM. Method relies on USER
        // to decide on the identifier check, the test-context code and the SystemModeEmit
        // wrapping.
        Generated generated =
                InternalTypeInfo.APEX_EXCEPTION.equals(definingType) || InternalTypeInfo.APEX_OBJECT.equals(definingType) ? Generated.SYSTEM : Generated.USER;

        // The builder is passed in unbuilt; Method.resolve builds it later with a SymbolResolver.
        return new Method(MethodInfo.builder()
                .setDefiningType(definingType)
                .setTypeRef(method.type)
                .setName(method.name)
                .setModifiers(newModifiers)
                .setFormalParameters(method.formalParameters.values)
                .setGenerated(generated),
                root);
    }

    public static Method create(MethodInfoBuilder builder, Statement root) {
        return new Method(builder, root);
    }
}
