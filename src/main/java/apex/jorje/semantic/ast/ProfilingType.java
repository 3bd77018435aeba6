/*
 * Emits the hook placed before a profiled call: the constant's name and the given value are
 * pushed, then setProfilingInfo is called at the call's location and takes both. NONE overrides
 * emit so that nothing is written.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.SystemMethods;

/**
 * What a profiled call does. Every kind but NONE reports itself before the call through
 * System.setProfilingInfo, with its own name and the given value (query text, DML operation or
 * method name). The hook consumes only what it pushes, so it may sit between the operands and the
 * call that takes them.
 */
public enum ProfilingType {
    NONE {
        @Override
        public void emit(Emitter emitter, Loc loc, String value) {
            // Not profiled
        }
    },
    SOQL,
    SOSL,
    DML,
    METHOD;

    public void emit(Emitter emitter, Loc loc, String value) {
        emitter.push(Loc._SyntheticLoc(), name());
        emitter.push(Loc._SyntheticLoc(), value);
        emitter.emit(loc, SystemMethods.setProfilingInfo());
    }
}
