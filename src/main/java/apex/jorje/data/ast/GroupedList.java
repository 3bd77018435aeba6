/*
 * Generic immutable pairing of one location with a list of values. The list reference is kept as
 * passed, not copied, so later changes to that list show through.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import java.util.List;

/**
 * Parsed data tree: GroupedList.
 */
public final class GroupedList<T> {
    public final Loc loc;
    public final List<T> values;

    private GroupedList(Loc loc, List<T> values) {
        this.loc = loc;
        this.values = values;
    }

    public static <T> GroupedList<T> _GroupedList(Loc loc, List<T> values) {
        return new GroupedList<>(loc, values);
    }
}
