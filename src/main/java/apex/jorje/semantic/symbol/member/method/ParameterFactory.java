/*
 * Builds Parameter objects with synthetic locations and default modifiers, and strips names from
 * existing parameter lists.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ParameterFactory {

    private ParameterFactory() {
    }

    public static Parameter create(TypeInfo type) {
        // The parameter gets a null name.
        return create(null, type);
    }

    public static Parameter create(String name, TypeInfo type) {
        // Synthetic location and DEFAULT modifiers, since these parameters do not come from source
        // text.
        return create(Identifier._Identifier(Loc._SyntheticLoc(), name), type, ModifiersConstants.DEFAULT);
    }

    private static Parameter create(Identifier identifier, TypeInfo type, Modifiers modifiers) {
        return new Parameter(identifier, type, modifiers);
    }

    /**
     * Keeps each parameter's location, type and modifiers but gives its identifier a null name;
     * the result is an immutable list.
     */
    public static List<Parameter> removeNames(List<Parameter> params) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter param : params) {
            builder.add(create(Identifier._Identifier(param.getName().loc, null), param.getType(), param.getModifiers()));
        }
        return builder.build();
    }
}
