/*
 * Turns a flattened byte code type name into a tree of names and type arguments by recursive
 * descent over one string. Each parse call reads a name up to the next "$$" marker. If an open
 * marker follows, it parses arguments separated by comma markers, and the nested calls advance the
 * shared position field.
 */
package apex.jorje.semantic.symbol.resolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Reads back the byte code names that TypeName.createByteCodeName writes for parameterized types:
 * "Map$$lKey$$cList$$lValue$$r$$r" is Map of Key and List of Value.
 */
public class ByteCodeNameParser {
    private static final String OPEN = "$$l";
    private static final String COMMA = "$$c";
    private static final String CLOSE = "$$r";
    private static final String MARKER = "$$";

    private final String input;
    private int position;

    private ByteCodeNameParser(String input) {
        this.input = input;
    }

    public static ByteCodeName parseByteCodeName(String byteCodeName) {
        return new ByteCodeNameParser(byteCodeName).parse();
    }

    private ByteCodeName parse() {
        // With no marker left, the rest of the input is the name. For the Map example, the marker
        // is at 3, so the name is "Map" and position becomes 3.
        int end = input.indexOf(MARKER, position);
        String typeName = input.substring(position, end < 0 ? input.length() : end);
        position += typeName.length();

        ImmutableList.Builder<ByteCodeName> typeArguments = ImmutableList.builder();
        if (input.startsWith(OPEN, position)) {
            position += OPEN.length();
            typeArguments.add(parse());
            while (input.startsWith(COMMA, position)) {
                position += COMMA.length();
                typeArguments.add(parse());
            }
            // Steps over the close marker after the last argument. In the Map example, position
            // goes from 24 to 27 after Value, then from 27 to 30 after List.
            position += CLOSE.length();
        }
        return new ByteCodeName(typeName, typeArguments.build());
    }

    /**
     * A type name and its type arguments, each parsed in turn; empty for a plain type.
     */
    public static class ByteCodeName {
        public final String typeName;
        public final List<ByteCodeName> typeArguments;

        ByteCodeName(String typeName, List<ByteCodeName> typeArguments) {
            this.typeName = typeName;
            this.typeArguments = typeArguments;
        }
    }
}
