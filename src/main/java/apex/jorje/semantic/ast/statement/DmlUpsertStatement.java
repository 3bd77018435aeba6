/*
 * Represents an Apex upsert statement: an operand that is a record or list, plus an optional field
 * identifier naming the field to match on. validate checks the operand's shape and requires insert
 * or update to be allowed. When a field is given, validate also requires a concrete SObject type
 * and checks the field with isLookupField. emit always pushes three more values after the operand:
 * either three nulls, or the entity name, the field name and an empty string. It then calls the
 * single or list upsert helper and pops the result. Only the operand takes part in traversal,
 * since the field identifier is not an expression node.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

public class DmlUpsertStatement extends Statement {

    private static final DmlOperation OP = DmlOperation.UPSERT;

    private final Loc loc;
    private final Expression expression;

    /**
     * A null value means the statement named no field, and that null is what emit and validate
     * test to choose their paths.
     */
    private final FieldIdentifier fieldIdentifier;

    public DmlUpsertStatement(Stmnt.DmlUpsertStmnt x) {
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(x.expr);

        // Unwraps the parser's Optional: Some yields the identifier, and None yields null.
        this.fieldIdentifier = x.id.match(new Optional.MatchBlock<FieldIdentifier, FieldIdentifier>() {
            @Override
            public FieldIdentifier _case(Optional.Some<FieldIdentifier> x) {
                return x.value;
            }

            @Override
            public FieldIdentifier _case(Optional.None<FieldIdentifier> x) {
                return null;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The field identifier is not visited, so visitors see only this node and the operand.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // Errors in the operand mark the statement invalid with no new message and end validation.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // Shape rule shared with the other DML statements: a single SObject or an SObject list, or
        // else invalid.dml.type.
        if (expression.getType().getBasicType() != BasicType.SOBJECT
                && !SObjectTypeInfoUtil.isSObjectList(expression.getType())) {
            scope.markInvalid(this, I18nSupport.getString("invalid.dml.type", expression.getType()));
            return;
        }

        // The statement is rejected only when both insert and update are disallowed; either one
        // being allowed is enough. There is no return here, so the field checks can still run and
        // add messages.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(expression.getType(), DmlOperation.INSERT) &&
            !SObjectTypeInfoUtil.isDmlOperationAllowedStatically(expression.getType(), DmlOperation.UPDATE)) {
            scope.markInvalid(this, I18nSupport.getString("dml.not.allowed", expression.getType()));
        }

        // Additional checks for field
        if (this.fieldIdentifier != null) {
            TypeInfo typeToValidate = expression.getType();
            // For List<Account>, the element type Account is what gets checked below. A single
            // Account is checked as is.
            if (SObjectTypeInfoUtil.isConcreteSObjectList(typeToValidate)) {
                typeToValidate = CollectionTypeInfoUtil.getElementType(typeToValidate);
            }

            // The generic SObject type, or a list of it, has no fixed fields, so a named field
            // needs a concrete type. The check stops at the first failure.
            if (!SObjectTypeInfoUtil.isConcreteSObject(typeToValidate)) {
                scope.markInvalid(this, I18nSupport.getString("upsert.requires.concrete.type"));
                return;
            }
            // The field name is looked up on the concrete type. If the check fails, the error
            // message prints the identifier as written in the source.
            if (!SObjectTypeInfoUtil.isLookupField(typeToValidate, fieldIdentifier.field.value)) {
                scope.markInvalid(this,
                                  I18nSupport.getString("upsert.invalid.field",
                                                        PrinterUtil.get().getFactory().fieldIdentifierPrinter()
                                                                .print(fieldIdentifier, new PrintContext())));
                return;
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // The helper always receives three arguments after the operand. With no field given they
        // are all null, so the stack shape is the same on both branches.
        if (fieldIdentifier == null) {
            // 3 x null pushes
            emitter.emit(loc, ACONST_NULL);
            emitter.emit(loc, ACONST_NULL);
            emitter.emit(loc, ACONST_NULL);
        } else {
            // For Set<Account> or List<Account> the element name Account is pushed, and for a
            // single Account its own Apex name is pushed.
            String entityName = expression.getType().getBasicType().isSetOrList() ?
                    CollectionTypeInfoUtil.getElementType(expression.getType()).getApexName() :
                    expression.getType().getApexName();
            emitter.push(loc, entityName);
            emitter.push(loc, fieldIdentifier.field.value);
            emitter.push(loc, "");
        }

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // This test is for LIST only, while the entity-name test above also accepts a set. A list
        // operand calls dmlUpsertList, and anything else calls dmlUpsert.
        emitter.emit(loc,
                     expression.getType().getBasicType() == BasicType.LIST ? DatabaseMethods.dmlUpsertList()
                                                                           : DatabaseMethods.dmlUpsert());

        // the return value on the stack of the 'dml' call must be popped. We don't need it.
        emitter.emit(loc, POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
