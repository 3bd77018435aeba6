/*
 * Converts a trigger's parsed when/action pairs into TriggerUsage values, one per distinct pair,
 * in source order. Each pair is matched first on timing, then on action, and before-undelete is
 * reported as unsupported and yields null. A hash set tracks the values already added, so repeats
 * are reported instead of kept. Errors go to the given collector, and the returned list is
 * immutable.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

class TriggerUsageCalculator {

    /**
     * The public constant and get() return the same single instance.
     */
    public static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() { /* don't construct outside this class */ }

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    public List<TriggerUsage> resolve(final ErrorCollector errors, final GroupedList<apex.jorje.data.ast.TriggerUsage> astUsages) {
        final ImmutableList.Builder<TriggerUsage> builder = ImmutableList.builder();
        final Set<TriggerUsage> duplicate = Sets.newHashSet();

        for (final apex.jorje.data.ast.TriggerUsage astUsage : astUsages.values) {
            final TriggerUsage usage = astUsage.when.match(new TriggerWhen.MatchBlock<TriggerUsage>() {
                @Override
                public TriggerUsage _case(TriggerWhen.TriggerBefore x) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<TriggerUsage>() {
                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerInsert x) {
                            return TriggerUsage.BEFORE_INSERT;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                            return TriggerUsage.BEFORE_UPDATE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerDelete x) {
                            return TriggerUsage.BEFORE_DELETE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                            errors.add(new SemanticException(Location.from(astUsage),
                                    "Before undelete is not supported."));
                            // Returning null rather than throwing lets the loop go on and check
                            // later pairs too.
                            return null;
                        }
                    });
                }

                @Override
                public TriggerUsage _case(TriggerWhen.TriggerAfter x) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<TriggerUsage>() {
                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerInsert x) {
                            return TriggerUsage.AFTER_INSERT;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                            return TriggerUsage.AFTER_UPDATE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerDelete x) {
                            return TriggerUsage.AFTER_DELETE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                            return TriggerUsage.AFTER_UNDELETE;
                        }
                    });
                }
            });

            // null is never added to the set, so a null usage fails both tests and is dropped
            // without a second error. Example: before insert, after update, before insert yields
            // [BEFORE_INSERT, AFTER_UPDATE] plus one duplicate error at the third pair.
            if (duplicate.contains(usage)) {
                errors.add(new SemanticException(Location.from(astUsage), "duplicate: " + usage));
            } else if (usage != null) {
                duplicate.add(usage);
                builder.add(usage);
            }
        }

        return builder.build();
    }
}
