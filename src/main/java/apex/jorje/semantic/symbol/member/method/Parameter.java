/*
 * Holds a method parameter's name, resolved type and modifiers, plus the written type reference
 * for parameters that come from source. toParameter builds these from parsed formal parameters and
 * resolves each type through a SymbolResolver. toType reduces a parameter list to its types. The
 * public constructor is for compiler-made parameters and always leaves the type reference null;
 * only toParameter sets it, through the private constructor.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A method parameter. Parameters read from source keep their type reference, so an unresolved
 * type can be reported where it is written; parameters the compiler makes have none.
 */
public class Parameter {
    private final Identifier name;
    private final TypeInfo type;
    private final Modifiers modifiers;
    private final TypeRef typeRef;

    /**
     * The name is never null, but its value may be, for an unnamed parameter.
     */
    public Parameter(Identifier name, TypeInfo type, Modifiers modifiers) {
        // A null type reference marks the parameter as compiler-made, and getTypeRef reports it as
        // such.
        this(name, type, modifiers, null);
    }

    private Parameter(Identifier name, TypeInfo type, Modifiers modifiers, TypeRef typeRef) {
        this.name = name;
        this.type = type;
        this.modifiers = modifiers;
        this.typeRef = typeRef;
    }

    public Identifier getName() {
        return name;
    }

    public TypeInfo getType() {
        return type;
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    /**
     * Null for a parameter the compiler made.
     */
    public TypeRef getTypeRef() {
        return typeRef;
    }

    /**
     * Returns an immutable list of the types in parameter order; an empty input gives an empty
     * list. Guava's builder rejects null elements, so every parameter must have a type.
     */
    public static List<TypeInfo> toType(List<Parameter> parameters) {
        ImmutableList.Builder<TypeInfo> types = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            types.add(parameter.getType());
        }
        return types.build();
    }

    /**
     * Resolves each declared parameter's type; a type that does not resolve stays an
     * UnresolvedTypeInfo, for the caller to report. The modifiers are located at the name.
     */
    public static List<Parameter> toParameter(List<FormalParameter> formalParameters, SymbolResolver symbols) {
        // Keeps the order of the formal parameters, so index i of the result matches index i of
        // the source list.
        ImmutableList.Builder<Parameter> parameters = ImmutableList.builder();
        for (FormalParameter formalParameter : formalParameters) {
            Modifiers modifiers = Modifiers.builder()
                    .setLoc(formalParameter.name.loc)
                    .addAstModifiers(formalParameter.modifiers)
                    .build();
            // lookupTypeInfo runs once per parameter, and its result is stored as it is, whether
            // or not it resolved.
            parameters.add(new Parameter(
                    formalParameter.name,
                    symbols.lookupTypeInfo(formalParameter.type),
                    modifiers,
                    formalParameter.type));
        }
        return parameters.build();
    }
}
