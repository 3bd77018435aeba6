package apex.jorje.semantic.symbol.type;

/**
 * Those types that only exist in Java itself.
 */
public interface WrapperTypeInfo extends StandardTypeInfo {

    /**
     * The Java class that backs this type.
     */
    Class<?> getJavaType();
}
