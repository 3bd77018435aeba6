/*
 * Stores a type's methods in a map keyed by Signature and picks the best-matching overload for a
 * call. Methods are added through the add and seed methods while the table is still being built,
 * and each of those asserts the table is unresolved. resolve then swaps the map for an immutable
 * copy, after which put and remove throw UnsupportedOperationException. Approximate lookup narrows
 * by kind: constructor signatures search only constructors, and other signatures search instance
 * methods first, then statics. The constructors, statics and locals views are live filtered views
 * over the map values, built on each call.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class MethodTableImpl implements MethodTable {
    /**
     * Keeps methods whose modifiers include STATIC; locals is derived by excluding both this and
     * CONSTRUCTORS_ONLY.
     */
    private static final Predicate<MethodInfo> STATICS_ONLY = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            return method.getModifiers().has(ModifierTypeInfo.STATIC);
        }
    };

    private static final Predicate<MethodInfo> CONSTRUCTORS_ONLY = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            return method.isConstructor();
        }
    };

    /**
     * A shared table resolved with no methods, so its map is immutable and any add or remove on it
     * fails.
     */
    public static final MethodTable EMPTY = new MethodTableImpl().resolve();

    /**
     * Signature equality ignores return type and name case, so two methods that differ only in
     * those share one key and the later put replaces the earlier one.
     */
    private Map<Signature, MethodInfo> methods = Maps.newHashMap();
    private boolean resolved = false;

    @Override
    public MethodInfo getApproximate(SourceFile sourceFile, Signature signature) {
        if (signature.isConstructor()) {
            return getApproximate(sourceFile, constructors(), signature);
        } else {
            // Instance methods win, and statics are consulted only when no instance candidate is
            // applicable.
            MethodInfo method = getApproximate(sourceFile, locals(), signature);
            return method != null ? method : getApproximate(sourceFile, statics(), signature);
        }
    }

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(signature);
    }

    @Override
    public MethodInfo remove(Signature signature) {
        return methods.remove(signature);
    }

    @Override
    public void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo method) {
        assert !resolved;

        // On a duplicate, the error is recorded and the first method stays in the table; the new
        // one is dropped.
        if (methods.containsKey(method.getSignature())) {
            errors.add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getString("method.already.exists", method.getSignature().getName(),
                            method.getSignature().getValue(), method.getDefiningType())));
            return;
        }
        methods.put(method.getSignature(), method);
    }

    @Override
    public void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols, MethodInfo method) {
        assert !resolved;

        // An existing entry is replaced only when Distance reports zero between its return type
        // and the new one; any other distance records a type clash and keeps the existing entry.
        MethodInfo parent = methods.get(method.getSignature());
        if (parent != null &&
                Distance.get().getDistance(symbols, parent.getReturnType(), method.getReturnType()) != 0) {
            errors.add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getString("method.types.clash", method.getReturnType(),
                            parent.getReturnType(), method.getDefiningType())));
            return;
        }
        methods.put(method.getSignature(), method);
    }

    @Override
    public void addDuplicatesAllowed(MethodInfo method) {
        assert !resolved;

        // Overwrites any entry with the same signature without checking return types.
        methods.put(method.getSignature(), method);
    }

    @Override
    public void seed(MethodTable seedMethods) {
        assert !resolved;

        // Errors are gathered across the whole loop and thrown together afterwards, so one
        // duplicate does not stop the remaining seed methods from being added.
        ErrorCollector errors = ErrorCollector.create();
        for (MethodInfo method : seedMethods.all()) {
            addNoDuplicatesAllowed(errors, method);
        }
        errors.throwIfAny();
    }

    @Override
    public MethodTable resolve() {
        // Views taken from all, constructors and the like before this line wrap the old HashMap
        // values, not this copy.
        methods = ImmutableMap.copyOf(methods);
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.values();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return Collections2.filter(methods.values(), CONSTRUCTORS_ONLY);
    }

    @Override
    public Collection<MethodInfo> statics() {
        return Collections2.filter(methods.values(), STATICS_ONLY);
    }

    @Override
    public Collection<MethodInfo> locals() {
        // Locals are the methods that are neither constructors nor static.
        return Collections2.filter(methods.values(), Predicates.not(Predicates.or(CONSTRUCTORS_ONLY, STATICS_ONLY)));
    }

    @Override
    public Collection<MethodInfo> notConstructors() {
        return Collections2.filter(methods.values(), Predicates.not(CONSTRUCTORS_ONLY));
    }

    @Override
    public <T> T accept(MethodTable.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * A candidate must have the same parameter count and a case-insensitively equal name. Distance
     * gives a per-parameter distance array, or null when the method cannot accept the arguments.
     * isCloser compares that array with the best one so far, which starts as null, and a negative
     * result makes the candidate the new best. On a tie the candidate found first stays.
     */
    private MethodInfo getApproximate(SourceFile sourceFile, Collection<MethodInfo> methods, Signature signature) {
        MethodInfo currentBest = null;
        int[] currentBestDistance = null;
        for (MethodInfo method : methods) {
            if (signature.getParameterTypes().size() == method.getParameterTypes().size() &&
                    signature.getName().equalsIgnoreCase(method.getName())) {
                int[] candidateDistance = Distance.get().getDistance(
                        sourceFile, signature.getParameterTypes(), method.getParameterTypes());
                if (candidateDistance != null) {
                    int distanceDiff = Distance.get().isCloser(candidateDistance, currentBestDistance);
                    if (distanceDiff < 0) {
                        currentBest = method;
                        currentBestDistance = candidateDistance;
                    }
                }
            }
        }
        return currentBest;
    }
}
