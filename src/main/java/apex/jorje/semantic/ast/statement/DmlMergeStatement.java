/*
 * Represents an Apex merge statement with a master record expression and a duplicate expression.
 * The duplicate may be a single record or a list. validate validates both children, requires the
 * master to be a concrete SObject type whose merge is statically allowed, and requires the
 * duplicate's record type to match the master's. emit pushes the master and then the duplicate in
 * that order, profiles the call and invokes the merge helper chosen by the duplicate's shape. The
 * helper's result is then popped.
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
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class DmlMergeStatement extends Statement {

    /**
     * Merge is used here only for the permission check and the profiling name, because emit picks
     * its helper directly.
     */
    private static final DmlOperation OP = DmlOperation.MERGE;

    private final Loc loc;
    private final Expression expression;
    private final Expression duplicateExpression;

    public DmlMergeStatement(Stmnt.DmlMergeStmnt x) {
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr1);
        // expr1 becomes the master record and expr2 becomes the duplicates. Their order matters
        // both in traversal and in the value stack at emit time.
        this.duplicateExpression = AstNodeFactory.create(x.expr2);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The master is visited before the duplicates, matching the order in which they are
        // validated and emitted.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            duplicateExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        duplicateExpression.validate(symbols, scope);

        // If either child is invalid, the statement is marked invalid with no extra message and
        // the remaining checks are skipped.
        if (scope.isInvalid(expression, duplicateExpression)) {
            scope.markInvalid(this);
            return;
        }

        // The master must be a single record of a specific type. A list, or the generic SObject
        // type itself, fails with merge.requires.concrete.type.
        if (expression.getType().getBasicType() != BasicType.SOBJECT || expression.getType().equals(ApexTypeInfo.SOBJECT)) {
            scope.markInvalid(this, I18nSupport.getString("merge.requires.concrete.type", expression.getType()));
            return;
        }

        // There is no return after this failure, so the duplicate-type check below still runs and
        // can add a second message.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(expression.getType(), OP)) {
            scope.markInvalid(this, I18nSupport.getString("merge.not.supported", expression.getType()));
        }

        // A List<Account> duplicate is reduced to Account before the comparison, while a single
        // Account is compared as is.
        final TypeInfo duplicateType = duplicateExpression.getType().getBasicType() == BasicType.LIST ?
                CollectionTypeInfoUtil.getElementType(duplicateExpression.getType()) :
                duplicateExpression.getType();
        // This comparison uses reference identity on the two TypeInfo objects rather than equals.
        if (duplicateType != expression.getType()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.merge.duplicate.records"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        duplicateExpression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // Unlike the other DML statements, the helper here is picked by the duplicate's shape, not
        // the master's. A duplicate of type List<Account> calls dmlMergeList, a single Account
        // calls dmlMerge.
        emitter.emit(loc,
                     duplicateExpression.getType().getBasicType() == BasicType.LIST ? DatabaseMethods.dmlMergeList()
                                                                                    : DatabaseMethods.dmlMerge());

        // the return value on the stack of the 'dml' call must be popped. We don't need it.
        emitter.emit(loc, POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
