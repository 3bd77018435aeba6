/*
 * Handles one declarator of a field declaration, owned by a FieldDeclarationStatements parent that
 * supplies the shared modifiers. The constructor builds a store expression naming the field, an
 * initializer expression, and a precomputed constant from the initializer. validate resolves
 * fieldInfo, which emit and getLoc dereference, so it must run first. emit pushes the instance
 * when needed, evaluates the initializer, converts it to the field's type and stores it. It skips
 * final constant fields during static initialization and explicitly stores null into uninitialized
 * fields of anonymous and trigger units.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class FieldDeclarationStatement extends Statement {
    private final FieldDeclarationStatements declarations;
    private final VariableDecl variableDecl;
    /**
     * Store target built as an unqualified variable expression holding just the declarator's name.
     */
    private final Expression store;
    private final Expression assignment;
    /**
     * Non-null only when ConstantValue finds a constant in the initializer; emit uses it to skip
     * code for final fields in static initialization.
     */
    private final Object constant;
    /**
     * Null until validate finds the field; emit and getLoc rely on it being set.
     */
    private FieldInfo fieldInfo;

    public FieldDeclarationStatement(FieldDeclarationStatements declarations,
                                     VariableDecl variableDecl) {

        this.declarations = declarations;
        this.variableDecl = variableDecl;
        Expr expr = JadtFactory.variableExpr(Optional._None(),
                new Identifier[]{variableDecl.name});
        this.store = AstNodeFactory.createStore(expr);

        // A missing initializer becomes the shared Expression.NOOP sentinel, which validate and
        // emit test by identity to mean "no initializer".
        this.assignment = variableDecl.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });

        this.constant = ConstantValue.get(variableDecl.assignment);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // The initializer is traversed before the store, matching the order in which emit
            // produces their code.
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Mark the expression containing the field store as declaring a field
        store.getOptions().isInitialStore = true;

        // Resolves the name as an object member of the type being compiled; on failure the
        // statement is marked invalid and fieldInfo stays null.
        Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), variableDecl.name);
        if (variable == null) {
            scope.markInvalid(this);
            return;
        }

        assert variable instanceof FieldInfo;
        fieldInfo = (FieldInfo) variable;

        // Register the field that is being declared while its assignment is validated
        symbols.fields().setDeclaration(fieldInfo);
        assignment.validate(symbols, scope);
        // Clearing right after the initializer limits the registered declaration to the
        // initializer's validation, so the store and later fields do not see it.
        symbols.fields().clearDeclaration();

        store.validate(symbols, scope);

        // Identifier rules for the name are collected separately and attached to this statement,
        // whatever the outcome of the checks below.
        ErrorCollector errors = ErrorCollector.create();
        IdentifierValidator.get().validate(symbols, errors, variableDecl.name, IdentifierValidator.Type.VARIABLE);
        scope.markInvalid(this, errors);

        // Failed child expressions mark this statement invalid without a new message; otherwise an
        // initializer whose type Distance cannot assign to the field's type is reported with both
        // types.
        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
        } else if (assignment != Expression.NOOP && !Distance.get().canAssign(symbols, assignment.getType(), fieldInfo.getType())) {
            scope.markInvalid(this, I18nSupport.getString("illegal.conversion", assignment.getType(), fieldInfo.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // If we have a <clinit> and it assigned a constant then we aren't going
        // to actually do anything here.
        boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();
        if (assignment != Expression.NOOP) {

            // Poor-mans "final propagation"
            if (isClinit && fieldInfo.getModifiers().has(ModifierTypeInfo.FINAL) && constant != null) {
                // Returning here also skips the statement-executed marker for this field.
                return;
            }

            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // Only instance fields outside trigger and anonymous units load local slot 0 as the
            // receiver before the value is computed.
            if (!declarations.getModifiers().has(ModifierTypeInfo.STATIC) && fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER && fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) {
                // ALOAD 0: load the instance for the field store
                emitter.emitVar(fieldInfo.getLoc(), Opcodes.ALOAD, 0);
            }
            // Emit initializer
            assignment.emit(emitter);

            // Convert the initializer value to the field's type
            TypeConversion.emit(fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());

            store.emit(emitter);
        } else if (!isClinit) {
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            UnitType unitType = emitter.getType().getUnitType();
            if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
                // ACONST_NULL: anonymous and trigger fields are explicitly set to null
                emitter.emit(fieldInfo.getLoc(), Opcodes.ACONST_NULL);
                store.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        // Valid only after validate has set fieldInfo.
        return fieldInfo.getLoc();
    }
}
