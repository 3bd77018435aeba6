/*
 * Checks that List types with different element types differ from each other and from raw LIST,
 * whichever side calls equals, yet still share LIST's type signature and basic type.
 */
package apex.jorje.semantic.symbol.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ParameterizedTypeInfoTest {
    @Test
    public void argumentsTellTypesApartButNotTheirJvmType() {
        TypeInfo strings = TypeInfoFactory.createList(ApexTypeInfo.STRING);

        assertEquals(TypeInfoFactory.createList(ApexTypeInfo.STRING), strings);
        assertNotEquals(TypeInfoFactory.createList(ApexTypeInfo.INTEGER), strings);
        assertNotEquals(ApexTypeInfo.LIST, strings);
        assertNotEquals(strings, ApexTypeInfo.LIST);
        // Type arguments are not part of the signature, so List<String> has the same signature as
        // raw List.
        assertEquals(ApexTypeInfo.LIST.getTypeSignature(), strings.getTypeSignature());
        assertEquals(BasicType.LIST, strings.getBasicType());
    }
}
