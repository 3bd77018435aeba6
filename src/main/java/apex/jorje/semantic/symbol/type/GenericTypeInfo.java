package apex.jorje.semantic.symbol.type;

import java.util.List;

/**
 * A type applied to type arguments, such as List<String> or Map<Id, Account>.
 */
public interface GenericTypeInfo extends TypeInfo {
    /**
     * The unparameterized type, e.g. ApexTypeInfo.LIST for List<String>.
     */
    TypeInfo getType();

    /**
     * The arguments in declaration order: the element for lists and sets, key then value for maps.
     */
    List<TypeInfo> getArgumentTypes();
}
