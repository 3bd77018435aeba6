/*
 * Carries the emitter, fixed at construction, in a Scope so that visitors writing byte code can
 * reach it.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Scope of a traversal that runs while byte code is written; it gives visitors the emitter.
 */
public class EmitScope extends Scope {
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
