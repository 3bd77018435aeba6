/*
 * Builds a Map whose first type argument is itself a List, turns it into a byte-code name and
 * parses that string back with ByteCodeNameParser, checking that the resulting tree keeps the
 * original nesting and argument order.
 */
package apex.jorje.semantic.symbol.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;

import org.junit.Test;

public class ByteCodeNameParserTest {
    @Test
    public void readsBackNestedParameterizedNames() {
        // The nested argument comes first, so parsing goes on after its close.
        TypeInfo type = TypeInfoFactory.createMap(TypeInfoFactory.createList(ApexTypeInfo.INTEGER), ApexTypeInfo.STRING);

        // The parser sees only the string from getByteCodeName, so it must rebuild the whole
        // argument tree from it.
        ByteCodeNameParser.ByteCodeName name = ByteCodeNameParser.parseByteCodeName(type.getByteCodeName());

        assertEquals(ApexTypeInfo.MAP.getByteCodeName(), name.typeName);
        assertEquals(2, name.typeArguments.size());
        assertEquals(ApexTypeInfo.STRING.getByteCodeName(), name.typeArguments.get(1).typeName);
        // A plain argument such as String parses to a leaf with no arguments of its own.
        assertTrue(name.typeArguments.get(1).typeArguments.isEmpty());
        // Index 0 is the nested List, whose single argument must be Integer.
        ByteCodeNameParser.ByteCodeName list = name.typeArguments.get(0);
        assertEquals(ApexTypeInfo.LIST.getByteCodeName(), list.typeName);
        assertEquals(ApexTypeInfo.INTEGER.getByteCodeName(), list.typeArguments.get(0).typeName);
    }
}
