/*
 * Creates Field nodes, one per declared name, choosing field infos by the defining type's unit
 * type. TRIGGER units get TriggerFieldInfo or TriggerPropertyInfo; every other unit gets the
 * standard ones. Lists are immutable and follow the order in which the names are iterated. Each
 * Field holds an unresolved builder, so Field.resolve must run before its FieldInfo can be read.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class FieldFactory {
    /**
     * Creates fields with no declared value whose type is the defining type itself, all sharing
     * one Modifiers instance. For example, names a and b on type T give two fields, each of type
     * T.
     */
    public static List<Field> createFields(UserTypeInfo type, Modifiers modifiers, Collection<Identifier> names) {
        ImmutableList.Builder<Field> builder = ImmutableList.builder();

        for (Identifier name : names) {
            Field field;
            // Only TRIGGER is special-cased; ANONYMOUS and all other unit types take the standard
            // branch.
            switch (type.getUnitType()) {
                case TRIGGER:
                    field = new Field(TriggerFieldInfo.builder()
                                                      .setName(name)
                                                      .setType(type).setModifiers(modifiers)
                                                      .setDefiningType(type));
                    break;
                default:
                    field = new Field(StandardFieldInfo.builder()
                                                       .setName(name)
                                                       .setType(type).setModifiers(modifiers)
                                                       .setDefiningType(type));
                    break;
            }
            builder.add(field);
        }
        return builder.build();
    }

    /**
     * Creates one field per declarator in a declaration such as `Integer a = 1, b;`. All the
     * fields share the declared TypeRef, and each keeps its own assignment as its value.
     */
    public static List<Field> createFields(UserTypeInfo type, VariableDecls fields) {
        // Base modifiers are EXPLICIT_STATEMENT_EXECUTED plus those written in source. They are
        // built once and then copied for each declarator below.
        ModifiersBuilder modifiersBuilder = Modifiers.builder()
                                                     .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                                                     .addAstModifiers(fields.modifiers);
        // Fields of anonymous blocks get the static modifier re-applied.
        if (type.getUnitType() == UnitType.ANONYMOUS) {
            modifiersBuilder.removeModifiers(ModifierTypeInfo.STATIC);
            modifiersBuilder.addModifiers(ModifierTypeInfo.STATIC);
        }

        Modifiers modifiers = modifiersBuilder.build();

        TypeRef typeRef = fields.type;

        ImmutableList.Builder<Field> builder = ImmutableList.builder();
        for (VariableDecl variable : fields.decls) {
            // Each field gets its own copy, relocated to its declarator's name. In `Integer a,
            // b;`, for instance, b's modifiers carry b's location.
            Modifiers myModifiers = modifiers.copy()
                                             .setLoc(variable.name.loc)
                                             .build();
            Field field;
            switch (type.getUnitType()) {
                case TRIGGER:
                    field = new Field(TriggerFieldInfo.builder()
                                                      .setName(variable.name)
                                                      .setTypeRef(typeRef)
                                                      .setValue(variable.assignment)
                                                      .setModifiers(myModifiers)
                                                      .setDefiningType(type));
                    break;
                default:
                    field = new Field(StandardFieldInfo.builder()
                                                       .setName(variable.name)
                                                       .setTypeRef(typeRef)
                                                       .setValue(variable.assignment)
                                                       .setModifiers(myModifiers)
                                                       .setDefiningType(type));
                    break;
            }
            builder.add(field);
        }

        return builder.build();
    }

    /**
     * Creates the field behind a property. Unlike createFields, its type comes from the given
     * TypeRef, and the info also records the owning Property. The caller's Modifiers are used
     * unchanged.
     */
    public static Field createAccessorField(UserTypeInfo type, Property property, TypeRef fieldType, Modifiers modifiers, Identifier name) {
        switch (type.getUnitType()) {
            case TRIGGER:
                return new Field(TriggerPropertyInfo.builder()
                                                    .setName(name)
                                                    .setTypeRef(fieldType)
                                                    .setModifiers(modifiers)
                                                    .setDefiningType(type)
                                                    .setProperty(property));
            default:
                return new Field(StandardPropertyInfo.builder()
                                                     .setName(name)
                                                     .setTypeRef(fieldType)
                                                     .setModifiers(modifiers)
                                                     .setDefiningType(type)
                                                     .setProperty(property));
        }
    }

}
