/*
 * Represents an Apex undelete statement over one expression. traverse visits this node and its
 * operand. validate requires an SObject or an SObject list and runs a static permission check.
 * emit evaluates the operand, profiles the call and chooses among three helpers: one for a list of
 * IDs, one for other lists and one for single records. Whichever helper runs, its return value is
 * discarded.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class DmlUndeleteStatement extends Statement {

    /**
     * OP names the operation in the error message, the profiling entry and the list and
     * single-record helper calls.
     */
    private static final DmlOperation OP = DmlOperation.UNDELETE;

    private final Loc loc;
    private final Expression expression;

    public DmlUndeleteStatement(Stmnt.DmlUndeleteStmnt x) {

        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visitEnd runs for this node even when visit declines to descend into the operand.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // An error already recorded on the operand marks this statement invalid with no new
        // message, and the checks below are skipped.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // Any other shape fails with invalid.dml.type. Here the message carries the type's Apex
        // name rather than the type object.
        if (expression.getType().getBasicType() != BasicType.SOBJECT
                && !SObjectTypeInfoUtil.isSObjectList(expression.getType())) {
            scope.markInvalid(this,
                              I18nSupport.getString("invalid.dml.type", expression.getType().getApexName()));
            return;
        }

        // The static permission lookup passes DmlOperation.DELETE, while the message built below
        // reports OP's Apex name.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(expression.getType(), DmlOperation.DELETE)) {
            scope.markInvalid(this,
                              I18nSupport.getString("dml.operation.not.allowed", OP.getApexName(),
                                                    expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // Nested choice: a LIST whose element basic type is ID calls dmlUndeleteId, any other
        // LIST, such as List<Account>, calls dmlList(UNDELETE), and a non-list operand calls
        // dml(UNDELETE).
        emitter.emit(loc,
                     expression.getType().getBasicType() == BasicType.LIST
                             ? CollectionTypeInfoUtil.getElementType(expression.getType()).getBasicType() == BasicType.ID
                             ? DatabaseMethods.dmlUndeleteId()
                             : DatabaseMethods.dmlList(OP)
                             : DatabaseMethods.dml(OP));

        // the return value on the stack of the 'dml' call must be popped. We don't need it.
        emitter.emit(loc, POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
