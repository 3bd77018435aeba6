package apex.jorje.semantic.ast.expression;

/**
 * Flags that the enclosing node sets on an expression to change how it validates or emits. All
 * start false.
 */
public class ExpressionOptions {
    /**
     * The store is part of a compound assignment or an increment, so the target is also read.
     */
    public boolean isSpecialAssignment;

    /**
     * The store initializes the variable that is being declared.
     */
    public boolean isInitialStore;

    /**
     * The expression is the collection of a for-each loop.
     */
    public boolean isListForEachStatement;
}
