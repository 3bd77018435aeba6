/*
 * Names the ways a method can be invoked; MethodInfoBuilder picks STATIC, SPECIAL or VIRTUAL.
 */
package apex.jorje.semantic.symbol.member.method;

public enum InvocationType {
    STATIC,
    VIRTUAL,
    SPECIAL,
    INTERFACE,
    DYNAMIC,;
}
