/*
 * Lists the seven trigger events as before and after constants.
 */
package apex.jorje.semantic.compiler;

/**
 * The events a trigger runs on. There is no before undelete.
 */
public enum TriggerUsage {
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}
