/*
 * Builds resolved method tables. A new MethodTableImpl, optionally seeded with a supertype's
 * methods, gets each method added with duplicates reported, and is resolved and returned once no
 * errors were collected.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.List;

public class MethodTableFactory {
    public static MethodTable create(MethodInfo... methods) {
        return create(Arrays.asList(methods));
    }

    private static MethodTable create(List<MethodInfo> methods) {
        MethodTable table = new MethodTableImpl();
        return create(table, methods);
    }

    public static MethodTable create(TypeInfo superType, MethodInfo... methods) {
        return create(superType, Arrays.asList(methods));
    }

    public static MethodTable create(TypeInfo superType, List<MethodInfo> methods) {
        MethodTable table = new MethodTableImpl();
        // The supertype's table is seeded before this type's methods are added.
        table.seed(superType.methods());
        return create(table, methods);
    }

    public static MethodTable create(MethodTable table, List<MethodInfo> methods) {
        ErrorCollector errors = ErrorCollector.create();
        for (MethodInfo method : methods) {
            table.addNoDuplicatesAllowed(errors, method);
        }
        // Errors are gathered across all methods and thrown together, so resolve runs only when
        // adding reported no errors.
        errors.throwIfAny();
        table.resolve();
        return table;
    }
}
