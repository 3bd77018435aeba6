package apex.jorje.semantic.symbol.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PrimitiveTypeInfoTest {
    @Test
    public void primitivesAreJvmDescriptors() {
        assertEquals("I", PrimitiveTypeInfo.INTEGER.getTypeSignature());
        assertEquals("Z", PrimitiveTypeInfo.BOOLEAN.getTypeSignature());
        assertNotEquals(ApexTypeInfo.BOOLEAN, PrimitiveTypeInfo.BOOLEAN);
    }
}
