/*
 * Turns a message key and its arguments into finished text, from one shared bundle loaded in the
 * root locale.
 */
package apex.jorje.services;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the compiler, read from the one bundle {@code apex/jorje/services/messages.properties}
 * and filled with their arguments by {@link MessageFormat} ({0}, {1} ...; a literal single quote
 * is written '').
 */
public final class I18nSupport {
    /**
     * Loaded once, when the class initializes. If the bundle is missing, that initialization fails
     * and every later use of the class fails too.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("apex.jorje.services.messages", Locale.ROOT);

    private I18nSupport() {
    }

    public static String getString(String key, Object... args) {
        // A missing key throws MissingResourceException. For example, a pattern "Unexpected token
        // ''{0}''." with the argument "foo" gives "Unexpected token 'foo'.".
        return new MessageFormat(BUNDLE.getString(key), Locale.ROOT).format(args);
    }
}
