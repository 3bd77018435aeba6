/*
 * Keeps a stack of classes being generated, each with its ASM ClassWriter and three line-number
 * bitsets used for code-coverage bookkeeping. Building a ClassContext immediately writes the class
 * header and popping one ends its writer, so each push must be paired with a pop when the class is
 * finished. The bitsets record which source lines have produced code (known), which lines were
 * registered as additional coverage locations, and which are suppressed; a line registered as
 * additional is never left suppressed, whatever the call order.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeName;

import com.google.common.collect.Queues;

import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class ClassStack {
    /**
     * The head of the deque is the innermost class being emitted; peek returns null when the stack
     * is empty.
     */
    private final Deque<ClassContext> quack = Queues.newArrayDeque();

    public void push(ClassContext clazz) {
        quack.push(clazz);
    }

    public void pop() {
        ClassContext clazz = quack.pop();
        // visitEnd completes the class in ASM, so no members can be added to a class after it is
        // popped.
        clazz.classWriter.visitEnd();
    }

    public ClassContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class ClassContext {
        private final UserTypeInfo type;
        private final Loc loc;
        private final ClassWriter classWriter;
        private final BitSet additionalCodeLocations;
        private final BitSet suppressedCodeLocations;
        private final BitSet knownCodeLocations;

        private ClassContext(Builder builder) {
            type = builder.type;
            loc = type.getModifiers().getLoc();
            classWriter = builder.classWriter;
            // The header uses the Java 1.1 class version and adds ACC_SUPER to the type's
            // modifiers; the supertype and interface names are written without type parameters.
            classWriter.visit(Opcodes.V1_1,
                    type.getModifiers().getJavaModifiers() | Opcodes.ACC_SUPER, type.getByteCodeName(), null,
                    TypeName.unparameterizedByteCodeName(type.parents().superType()),
                    TypeName.unparameterizedByteCodeNames(type.parents().interfaces()));
            knownCodeLocations = new BitSet();
            additionalCodeLocations = new BitSet();
            suppressedCodeLocations = new BitSet();
        }

        public static Builder builder() {
            return new Builder();
        }

        public UserTypeInfo getType() {
            return type;
        }

        public Loc getLoc() {
            return loc;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public void addAdditionalCodeLocation(int line) {
            // Registering an additional location clears any earlier suppression of the line and
            // marks it known, so the two sets never both hold the line.
            suppressedCodeLocations.clear(line);
            knownCodeLocations.set(line);
            additionalCodeLocations.set(line);
        }

        public void addSuppressedCodeLocation(int line) {
            // Suppression is refused for a line already added as additional; together with the
            // clear above this keeps additional lines unsuppressed in either order of calls.
            if (additionalCodeLocations.get(line)) {
                return;
            }
            suppressedCodeLocations.set(line);
        }

        public void removeSuppressedCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
        }

        public BitSet getAdditionalCodeLocations() {
            return additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        public BitSet getKnownCodeLocations() {
            return knownCodeLocations;
        }

        /*
         * Marks the line as known.
         *
         * @param line - the line to add
         * @return true if the line wasn't known before
         */
        public boolean setKnownCodeLocations(int line) {
            boolean oldValue = knownCodeLocations.get(line);
            knownCodeLocations.set(line);
            return !oldValue;
        }

        public static class Builder {
            private UserTypeInfo type;
            private ClassWriter classWriter;

            private Builder() {
            }

            public ClassContext build() {
                // Without an explicit writer a new one is created with COMPUTE_MAXS, so ASM
                // computes max stack and locals; setType must be called before build because the
                // constructor dereferences the type.
                classWriter = classWriter == null ? new ClassWriter(ClassWriter.COMPUTE_MAXS) : classWriter;
                return new ClassContext(this);
            }

            public Builder setClassWriter(ClassWriter classWriter) {
                this.classWriter = classWriter;
                return this;
            }

            public Builder setType(UserTypeInfo type) {
                this.type = type;
                return this;
            }
        }
    }
}
