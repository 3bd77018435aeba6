/*
 * Checks the messages resource bundle against the source tree. Every key passed as a string
 * literal to getString anywhere under src/main/java, plus the keys listed in VARIABLE_KEYS, must
 * exist in the bundle. A second test checks argument substitution and that every message can be
 * formatted.
 */
package apex.jorje.services;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessagesTest {
    /**
     * Captures the first string literal passed to getString; whitespace may follow the open
     * parenthesis, and a key cannot contain a double quote.
     */
    private static final Pattern KEY = Pattern.compile("getString\\(\\s*\"([^\"]+)\"");

    /**
     * Keys that reach getString through a variable: the IdentifierValidator.Check labels, the
     * parent labels of ParentTableCalculator and the UnitType labels.
     */
    private static final List<String> VARIABLE_KEYS = Arrays.asList(
            "invalid.character.identifier", "invalid.reserved.name.identifier", "invalid.reserved.type.identifier",
            "identifier.too.long", "invalid.keyword.identifier", "invalid.super.type", "invalid.interface",
            "class.plural", "interface.plural", "enum.plural", "trigger.plural", "annotation.plural",
            "anonymous.plural", "unresolved");

    @Test
    public void bundleHasEveryKeyTheSourcesUse() throws IOException {
        // A sorted set merges keys found more than once, and a failure lists the missing keys in
        // alphabetical order.
        Set<String> keys = new TreeSet<>(VARIABLE_KEYS);
        List<Path> sources;
        // The path is relative to the working directory, so the test must run from the project
        // root; try-with-resources closes the stream that Files.walk opens.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher matcher = KEY.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
            while (matcher.find()) {
                keys.add(matcher.group(1));
            }
        }
        // Fails if the scan matched no literal keys at all, which would otherwise leave only the
        // fixed list to check.
        assertTrue(keys.size() > VARIABLE_KEYS.size());

        Set<String> missing = new TreeSet<>(keys);
        // Locale.ROOT loads the base bundle, so keys are checked against the default messages.
        missing.removeAll(ResourceBundle.getBundle("apex.jorje.services.messages", Locale.ROOT).keySet());
        assertEquals(Collections.emptySet(), missing);
    }

    @Test
    public void messagesAreFilledWithTheirArguments() {
        assertEquals("Missing ';' at 'foo'.", I18nSupport.getString("missing.token", ";", "foo"));
        assertEquals("Type Map takes 2 type arguments, but 1 were given.",
                I18nSupport.getString("invalid.parameterized.type", "Map", 2, 1));
        // Every message is a valid pattern.
        for (String key : ResourceBundle.getBundle("apex.jorje.services.messages", Locale.ROOT).keySet()) {
            // The result is not checked; each call only has to complete without throwing.
            I18nSupport.getString(key, "a", "b", "c");
        }
    }
}
