/*
 * Lists the three sharing modes a user type can end up with; SharingTypeCalculator.resolve returns
 * one of them.
 */
package apex.jorje.semantic.ast.modifier;

/**
 * The record-sharing mode a class runs its code in. INHERIT runs in the mode of the caller and is
 * what a class gets when neither it nor its super classes say otherwise; the other constants come
 * from the "with sharing" and "without sharing" keywords.
 */
public enum SharingType {
    WITH_SHARING,
    WITHOUT_SHARING,
    INHERIT
}
