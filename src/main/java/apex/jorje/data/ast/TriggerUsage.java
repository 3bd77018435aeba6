package apex.jorje.data.ast;

/**
 * Parsed data tree: TriggerUsage.
 */
public final class TriggerUsage {
    public final TriggerWhen when;
    public final TriggerAction action;

    private TriggerUsage(TriggerWhen when, TriggerAction action) {
        this.when = when;
        this.action = action;
    }

    public static TriggerUsage _TriggerUsage(TriggerWhen when, TriggerAction action) {
        return new TriggerUsage(when, action);
    }
}
