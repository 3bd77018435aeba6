/*
 * Walks the tree with an emit scope and, at each block statement, emits bytecode that puts null
 * into every local of that block flagged as used before defined, so its slot holds a value before
 * any read.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import org.objectweb.asm.Opcodes;

public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(BlockStatement node, EmitScope scope) {
        for (final LocalInfo local : node.getLocals().all()) {
            if (local.isUsedBeforeDefined()) {
                final Emitter emitter = scope.getEmitter();
                // Store null into the local's slot so it is initialized before any use.
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ACONST_NULL);
                // ACONST_NULL pushes null and ASTORE pops it into the slot the emitter assigns the
                // local, so the push must come first.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, local.getPosition(emitter));
            }
        }
        return true;
    }
}
