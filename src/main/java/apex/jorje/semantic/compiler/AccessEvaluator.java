/*
 * Questions the compiler asks about the calling context, such as test mode, trust and permissions,
 * to decide whether restricted features may be used.
 */
package apex.jorje.semantic.compiler;

public interface AccessEvaluator {
    boolean hasPermission(String permission);

    boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    boolean hasInternalSfdc();

    boolean isTrustedApplication();

    boolean isAccessibleSystemNamespace(Namespace namespace);

    boolean isRunningTests();

    boolean isReallyRunningTests();

    boolean isSfdc();
}
