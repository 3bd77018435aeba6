/*
 * Immutable node that joins a trigger's source location, its timing (before or after) and its
 * action (insert, update, delete or undelete), built only through the static factory.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * Parsed data tree: TriggerUsage.
 */
public final class TriggerUsage {
    public final Loc loc;
    public final TriggerWhen when;
    public final TriggerAction action;

    private TriggerUsage(Loc loc, TriggerWhen when, TriggerAction action) {
        this.loc = loc;
        this.when = when;
        this.action = action;
    }

    public static TriggerUsage _TriggerUsage(Loc loc, TriggerWhen when, TriggerAction action) {
        return new TriggerUsage(loc, when, action);
    }
}
