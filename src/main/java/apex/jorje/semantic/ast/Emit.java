/*
 * Holds byte code back until emit is called with an Emitter; NOOP writes nothing and, by identity,
 * stands for no code at all.
 */
package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of byte code to be written later, such as a method body or the code of a finally block.
 */
public interface Emit {
    /**
     * Emits nothing. Compared by identity: a try context whose finally is NOOP has no finally.
     */
    Emit NOOP = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            // Nothing
        }
    };

    void emit(Emitter emitter);
}
