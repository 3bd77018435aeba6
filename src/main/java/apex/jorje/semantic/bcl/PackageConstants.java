/*
 * Slash-separated package path prefixes for built-in runtime classes; all but BUILT_IN_SPI extend
 * BUILT_IN, e.g. BCL_PACKAGE is BUILT_IN followed by interop/apex/bcl/.
 */
package apex.jorje.semantic.bcl;

public class PackageConstants {

    private PackageConstants() {
    }

    public static final String BUILT_IN = "com/salesforce/api/";
    public static final String JAVA_BINDING_PACKAGE = BUILT_IN + "interop/";
    public static final String EXCEPTION_PACKAGE = BUILT_IN + "exception/";
    public static final String BCL_PACKAGE = BUILT_IN + "interop/apex/bcl/";
    public static final String BUILT_IN_FAST = BUILT_IN + "fast/";

    public static final String BUILT_IN_SPI = "com/salesforce/spi/";
}
