/*
 * Pairs the Apex type of a trigger context variable with the name of the static accessor that
 * reads it. getType gives the type the checker sees. getFunction builds the accessor on every call
 * from the function name and the emit type. The two-argument constructor makes the two types the
 * same.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A trigger context variable such as Trigger.new, read through a static call on the trigger
 * context. The call returns the emit type, the generic sObject list or map, when the Apex type is
 * specific to the trigger's sObject.
 */
public class TriggerVariable {
    private final String function;
    private final TypeInfo type;
    private final TypeInfo emitType;

    public TriggerVariable(String function, TypeInfo type) {
        this(function, type, type);
    }

    public TriggerVariable(String function, TypeInfo type, TypeInfo emitType) {
        this.function = function;
        this.type = type;
        this.emitType = emitType;
    }

    public TypeInfo getType() {
        return type;
    }

    /**
     * The static call that reads the variable, e.g. getNew() returning the emit type.
     */
    public AsmMethod getFunction() {
        return TriggerMethods.variable(function, emitType);
    }
}
