/*
 * Keeps a stack of per-method emit contexts, each holding the method being emitted, its ASM
 * generator, a fresh local-variable table and pending box/unbox types. Callers push a context when
 * a method's emission starts and pop it when it ends, while peek yields the innermost method. Each
 * context decides once, on construction, whether code locations are suppressed: for test methods,
 * for types found via a test-setup-annotated enclosing type, and for proxy or execute methods of
 * anonymous types.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.EnclosingTypeIterable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.commons.GeneratorAdapter;

public class MethodStack {
    public static final Predicate<TypeInfo> HAS_TEST_SETUP_ANNOTATION = new Predicate<TypeInfo>() {
        @Override
        public boolean apply(TypeInfo typeInfo) {
            return typeInfo.getModifiers().has(StandardAnnotationTypeInfo.TEST_SETUP);
        }
    };

    /**
     * ArrayDeque used as a stack: push, pop and peek all act on the head, so peek always sees the
     * most recently pushed method.
     */
    private final Deque<MethodContext> quack = Queues.newArrayDeque();

    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final LocalVariables localVariables;
        private final GeneratorAdapter generatorAdapter;
        private final boolean suppressCodeLocations;
        /**
         * Both pending types start null and change only through their setters.
         */
        private TypeInfo pendingBox;
        private TypeInfo pendingUnbox;

        public MethodContext(MethodInfo methodInfo, GeneratorAdapter generatorAdapter) {
            this.methodInfo = methodInfo;
            this.generatorAdapter = generatorAdapter;
            this.localVariables = new LocalVariables();
            this.pendingBox = null;
            this.pendingUnbox = null;
            // Computed once here, so the flag reflects the method's modifiers and name at
            // construction time only.
            this.suppressCodeLocations = new SuppressCodeLocationsCalculator(methodInfo).shouldSuppressCodeLocations();
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }
        
        public boolean shouldSuppressCodeLocations() {
            return suppressCodeLocations;
        }

        public GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public TypeInfo getPendingBox() {
            return pendingBox;
        }

        public void setPendingBox(TypeInfo pendingBox) {
            this.pendingBox = pendingBox;
        }

        public TypeInfo getPendingUnbox() {
            return pendingUnbox;
        }

        public void setPendingUnbox(TypeInfo pendingUnbox) {
            this.pendingUnbox = pendingUnbox;
        }
    }

    public void push(MethodContext method) {
        quack.push(method);
    }

    public MethodContext pop() {
        // Throws NoSuchElementException when the stack is empty, unlike peek.
        return quack.pop();
    }

    public MethodContext peek() {
        // Returns null rather than throwing when no method is on the stack.
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class SuppressCodeLocationsCalculator {

        private final MethodInfo methodInfo;

        public SuppressCodeLocationsCalculator(MethodInfo methodInfo) {
            this.methodInfo = methodInfo;
        }

        public boolean shouldSuppressCodeLocations() {
            // Because && binds tighter than ||, the anonymous-type test guards only the name
            // checks; e.g. a method named "__sfdc__proxy_0" or "EXECUTE" on an anonymous type
            // yields true, while the same names on a class do not.
            return methodInfo.getModifiers().some(ModifierTypeInfo.TEST_METHOD, StandardAnnotationTypeInfo.IS_TEST)
                || Iterables.tryFind(new EnclosingTypeIterable(methodInfo.getDefiningType()), HAS_TEST_SETUP_ANNOTATION).isPresent()
                // Don't record code locations for fake anonymous classes.
                || methodInfo.getDefiningType().getUnitType() == UnitType.ANONYMOUS &&
                (methodInfo.getName().startsWith("__sfdc__proxy_") || methodInfo.getName().equalsIgnoreCase("execute"));
        }

    }
}
