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

    /**
     * @throws IllegalArgumentException when the markers are not balanced
     */
    public static ByteCodeName parseByteCodeName(String byteCodeName) {
        ByteCodeNameParser parser = new ByteCodeNameParser(byteCodeName);
        ByteCodeName name = parser.parse();
        if (parser.position != byteCodeName.length()) {
            throw parser.error();
        }
        return name;
    }

    private ByteCodeName parse() {
        int end = input.indexOf(MARKER, position);
        end = end < 0 ? input.length() : end;
        String typeName = input.substring(position, end);
        position = end;
        if (typeName.isEmpty()) {
            throw error();
        }

        if (!input.startsWith(OPEN, position)) {
            return new ByteCodeName(typeName, ImmutableList.<ByteCodeName>of());
        }
        position += OPEN.length();

        ImmutableList.Builder<ByteCodeName> typeArguments = ImmutableList.builder();
        while (true) {
            typeArguments.add(parse());
            if (input.startsWith(COMMA, position)) {
                position += COMMA.length();
            } else if (input.startsWith(CLOSE, position)) {
                position += CLOSE.length();
                return new ByteCodeName(typeName, typeArguments.build());
            } else {
                throw error();
            }
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad byte code name at " + position + ": " + input);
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
