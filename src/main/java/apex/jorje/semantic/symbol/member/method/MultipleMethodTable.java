/*
 * Sends each method to one of two MethodTableImpl instances by its STATIC modifier, so a static
 * method and an instance method with equal signatures can coexist. Lookup, get and remove try the
 * instance table first and fall back to the static table; getApproximateStaticsFirst reverses that
 * order. resolve freezes both tables. all and notConstructors return new lists that concatenate
 * static then instance entries, while constructors, statics and locals each read from only one
 * table.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * A {@link MethodTable} that keeps static and non-static methods in separate tables, so a static method can have
 * the same signature as a non-static one.
 */
public class MultipleMethodTable implements MethodTable {
    /**
     * Both tables are public, so callers can add to or resolve one directly and skip the routing
     * by modifier.
     */
    public final MethodTable nonStaticTable = new MethodTableImpl();
    public final MethodTable staticTable = new MethodTableImpl();

    @Override
    public MethodInfo getApproximate(SourceFile sourceFile, Signature signature) {
        MethodInfo method = nonStaticTable.getApproximate(sourceFile, signature);
        return method == null ? staticTable.getApproximate(sourceFile, signature) : method;
    }

    @Override
    public MethodInfo get(Signature signature) {
        MethodInfo method = nonStaticTable.get(signature);
        // When both tables hold the signature, the instance method is returned.
        return method == null ? staticTable.get(signature) : method;
    }

    @Override
    public MethodInfo remove(Signature signature) {
        MethodInfo method = nonStaticTable.remove(signature);
        // Only one entry is removed: if an instance method matches, a static method with the same
        // signature stays.
        return method == null ? staticTable.remove(signature) : method;
    }

    @Override
    public void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo method) {
        if (method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            staticTable.addNoDuplicatesAllowed(errors, method);
        } else {
            nonStaticTable.addNoDuplicatesAllowed(errors, method);
        }
    }

    @Override
    public void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols, MethodInfo method) {
        if (method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            staticTable.addDuplicatesAllowed(errors, symbols, method);
        } else {
            nonStaticTable.addDuplicatesAllowed(errors, symbols, method);
        }
    }

    @Override
    public void addDuplicatesAllowed(MethodInfo method) {
        if (method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            staticTable.addDuplicatesAllowed(method);
        } else {
            nonStaticTable.addDuplicatesAllowed(method);
        }
    }

    @Override
    public void seed(MethodTable seedMethods) {
        // Duplicates are detected only within the same table, so a static and an instance seed
        // method with one signature are both accepted.
        ErrorCollector errors = ErrorCollector.create();
        for (MethodInfo method : seedMethods.all()) {
            if (method.getModifiers().has(ModifierTypeInfo.STATIC)) {
                staticTable.addNoDuplicatesAllowed(errors, method);
            } else {
                nonStaticTable.addNoDuplicatesAllowed(errors, method);
            }
        }
        errors.throwIfAny();
    }

    @Override
    public MethodTable resolve() {
        staticTable.resolve();
        nonStaticTable.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        // Both tables are resolved together in resolve, so this reports true as soon as either one
        // has been resolved.
        return staticTable.isResolved() || nonStaticTable.isResolved();
    }

    @Override
    public Collection<MethodInfo> all() {
        // A snapshot list: later changes to either table are not reflected in it.
        return Lists.newArrayList(Iterables.concat(staticTable.all(), nonStaticTable.all()));
    }

    @Override
    public Collection<MethodInfo> constructors() {
        // Constructors are looked up only in the instance table.
        return nonStaticTable.constructors();
    }

    @Override
    public Collection<MethodInfo> statics() {
        // Every entry in the static table was routed there for its STATIC modifier, so this
        // normally returns all of its contents.
        return staticTable.statics();
    }

    @Override
    public Collection<MethodInfo> locals() {
        return nonStaticTable.locals();
    }

    @Override
    public Collection<MethodInfo> notConstructors() {
        return Lists.newArrayList(Iterables.concat(staticTable.notConstructors(), nonStaticTable.notConstructors()));
    }

    @Override
    public <T> T accept(MethodTable.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Used where a static match must take precedence over an instance method with the same
     * applicability.
     */
    public MethodInfo getApproximateStaticsFirst(SourceFile sourceFile, Signature signature) {
        MethodInfo method = staticTable.getApproximate(sourceFile, signature);
        return method == null ? nonStaticTable.getApproximate(sourceFile, signature) : method;
    }
}
