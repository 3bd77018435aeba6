/*
 * Allows or denies a method call by combining flags fixed at build time with the AccessEvaluator
 * obtained from the SymbolResolver. A denied call is reported as though the method did not exist.
 * Instances are made only through the Builder, whose setters each switch one flag and return the
 * builder for chaining. validate first applies two test-mode gates, then requires at least one of
 * several alternatives to hold. It returns a fresh ErrorCollector with at most one error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.compiler.AccessEvaluator;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

/**
 * A method validator that checks whether a method call is allowed, using an AccessEvaluator.
 */
@SuppressWarnings("PMD.MissingStaticMethodInNonInstantiatableClass")
public class SfdcOnlyValidator implements BuiltInMethodValidator {
    /**
     * With no setters called, only allowTesting is on, so this instance admits a call when the
     * evaluator reports isSfdc or a test run.
     */
    public static final SfdcOnlyValidator TESTING = builder().build();

    private final boolean allowPrivate;
    private final boolean allowInternalSfdc;
    private final boolean allowTrustedApplications;
    private final boolean allowInApexFiles;
    private final boolean allowTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowOnlyInRealTesting;

    private SfdcOnlyValidator(Builder builder) {
        allowPrivate = builder.allowPrivate;
        allowInternalSfdc = builder.allowInternalSfdc;
        allowTrustedApplications = builder.allowTrustedApplications;
        allowInApexFiles = builder.allowInApexFiles;
        allowTesting = builder.allowTesting;
        allowOnlyInTesting = builder.allowOnlyInTesting;
        allowOnlyInRealTesting = builder.allowOnlyInRealTesting;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expr) {
        AccessEvaluator evaluator = symbols.getAccessEvaluator();
        ErrorCollector errors = ErrorCollector.create();

        // Both test gates must pass first: with allowOnlyInTesting set, a call outside a test run
        // fails whatever the other flags say. After that, any one alternative is enough, and
        // isSfdc needs no flag. Example: with allowPrivate set, a non-Sfdc caller outside a test
        // run passes only when hasPrivateApi and hasLocalizedTranslation are both true.
        // allowInApexFiles checks the namespace of the type currently being resolved, not the
        // namespace of the called method.
        boolean access =
                (!allowOnlyInTesting || evaluator.isRunningTests())
                        && (!allowOnlyInRealTesting || evaluator.isReallyRunningTests())
                        && (evaluator.isSfdc()
                                || (allowTesting && evaluator.isRunningTests())
                                || (allowInternalSfdc && evaluator.hasInternalSfdc())
                                || (allowTrustedApplications && evaluator.isTrustedApplication())
                                || (allowInApexFiles
                                        && evaluator.isAccessibleSystemNamespace(
                                                symbols.types().current().getNamespace()))
                                || (allowPrivate
                                        && evaluator.hasPrivateApi()
                                        && evaluator.hasLocalizedTranslation()));
        // The not-found message is used with the method's signature and defining type, so an
        // inaccessible method is reported as a missing one.
        if (!access) {
            errors.add(
                    new SemanticException(
                            expr,
                            I18nSupport.getString(
                                    "invalid.method.not.found",
                                    new Object[] {
                                        expr.getMethod().getSignature(),
                                        expr.getMethod().getDefiningType()
                                    })));
        }

        return errors;
    }

    public static class Builder {
        private boolean allowPrivate;
        private boolean allowInternalSfdc;
        private boolean allowTrustedApplications;
        private boolean allowInApexFiles;
        /**
         * Testing starts allowed, and every other flag starts false. Each setter moves its flag
         * one way only: the allow setters turn a flag on, and setDisallowTesting turns testing
         * off. No setter reverses a flag.
         */
        private boolean allowTesting = true;
        private boolean allowOnlyInTesting;
        private boolean allowOnlyInRealTesting;

        private Builder() {}

        public SfdcOnlyValidator build() {
            return new SfdcOnlyValidator(this);
        }

        public Builder setAllowPrivate() {
            allowPrivate = true;
            return this;
        }

        public Builder setAllowInternalSfdc() {
            allowInternalSfdc = true;
            return this;
        }

        public Builder setAllowTrustedApplications() {
            allowTrustedApplications = true;
            return this;
        }

        public Builder setAllowInApexFiles() {
            allowInApexFiles = true;
            return this;
        }

        public Builder setDisallowTesting() {
            allowTesting = false;
            return this;
        }

        public Builder setAllowOnlyInTesting() {
            allowOnlyInTesting = true;
            return this;
        }

        public Builder setAllowOnlyInRealTesting() {
            allowOnlyInRealTesting = true;
            return this;
        }
    }
}
