/*
 * Creates one local per declarator and handles its initialization in steps that must run in order.
 * The constructor builds the store and assignment expressions, createLocal registers the local and
 * records clashes, and validate and then emit read that local. Validation checks the initializer
 * while the local is marked as being declared, then checks the store, then the name, and last
 * whether the initializer's type can be assigned to the local's type. Emission pushes the
 * converted initializer, or null, and writes it through the same store expression.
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
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * One declarator of a local variable declaration. It takes its type and modifiers from the
 * enclosing VariableDeclarationStatements. store names the local, and assignment is the
 * initializer or Expression.NOOP. createLocal must run before validate and emit, because both
 * read the local it creates.
 */
public class VariableDeclarationStatement extends Statement {
    /**
     * Shared with the statement's other declarators. It supplies type and modifiers, and its
     * validity gates the conversion check.
     */
    private final VariableDeclarationStatements owner;
    private final VariableDecl variable;
    private final Expression store;
    private final Expression assignment;
    /**
     * Problems found by createLocal, such as a duplicate name, reported by validate.
     */
    private final ErrorCollector errors;
    /**
     * Null until createLocal runs; validate and emit both dereference it.
     */
    private LocalInfo local;

    public VariableDeclarationStatement(VariableDeclarationStatements owner, VariableDecl variable) {
        this.owner = owner;
        this.variable = variable;
        // A fresh collector for each declarator, so an error from one declarator's createLocal
        // marks only that declarator invalid.
        this.errors = ErrorCollector.create();

        // The store is an unqualified variable expression over the local name.
        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variable.name});
        this.store = AstNodeFactory.createStore(expr);

        // Converts the parsed initializer once, here, so traverse, validate and emit all work on
        // the same node.
        this.assignment = variable.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                // validate and emit test for the shared NOOP by identity.
                return Expression.NOOP;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, initializer before store. visitEnd
        // runs either way.
        if (visitor.visit(this, scope)) {
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Adds the local to the innermost variable scope. The owner's type must already be resolved.
     * The local takes the name's location, so uses written before the declaration do not find it.
     */
    public void createLocal(SymbolResolver symbols) {
        // Type and modifiers come from the owner, so every declarator in one statement shares
        // them.
        local = LocalInfo.builder()
                .setName(variable.name)
                .setDefiningType(symbols.types().current())
                .setType(owner.getType())
                .setModifiers(owner.getModifiers())
                .build();

        // Anything add reports goes into this declarator's own errors, which validate hands to the
        // scope first.
        symbols.variables().add(errors, local);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Reported first, so a failed createLocal already marks the statement invalid, while the
        // remaining checks still run.
        scope.markInvalid(this, errors);

        // Mark the expression containing the local store as declaring the local
        store.getOptions().isInitialStore = true;

        // While its initializer is validated, the local counts as not yet declared, so the
        // initializer cannot read it. The store is validated after the declaration is cleared.
        symbols.variables().peek().setDeclaration(local);
        assignment.validate(symbols, scope);
        symbols.variables().peek().clearDeclaration();

        store.validate(symbols, scope);

        ErrorCollector identifierErrors = ErrorCollector.create();
        // The name is checked into a separate collector, so these errors are reported apart from
        // those of createLocal.
        IdentifierValidator.get().validate(symbols, identifierErrors, variable.name, IdentifierValidator.Type.VARIABLE);
        scope.markInvalid(this, identifierErrors);

        // The conversion is checked only when both parts and the declared type are valid, so no
        // conversion error is stacked on an earlier one. There is nothing to check without an
        // initializer.
        if (scope.isInvalid(assignment, store)) {
            scope.markInvalid(this);
        } else if (assignment != Expression.NOOP && !scope.isInvalid(owner)
                && !Distance.get().canAssign(symbols, assignment.getType(), local.getType())) {
            // The message names the initializer's type first and the local's type second.
            scope.markInvalid(this, I18nSupport.getString("illegal.conversion", assignment.getType(), local.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Marks the declarator's line as executed before any of its code, with zeroStatements true
        // and coverage tracking off.
        emitter.emitStatementExecuted(getLoc(), true, false);

        if (assignment != Expression.NOOP) {
            // Leaves the initializer's value on the stack for the store at the end.
            assignment.emit(emitter);
            // Convert the initializer value to the local's type
            TypeConversion.emit(getLoc(), emitter, assignment.getType(), local.getType());
        } else {
            // ACONST_NULL: a local without an initializer starts as null
            emitter.emit(getLoc(), Opcodes.ACONST_NULL);
        }

        // Writes whatever is on top of the stack, the converted value or null, into the local.
        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        // The declarator's name location, not the statement's, is used for the line marker, the
        // conversion and the null constant.
        return variable.name.loc;
    }
}
