/*
 * Resolves a chain of names, optionally following a dotted expression, to variables and emits the
 * bytecode that reads them one after another. The constructor classifies the wrapped expression as
 * a method call, a variable load or a variable store. validate resolves the names in three steps:
 * first as members of the dotted expression's type, then as static variables, then as a type. It
 * also builds one visitor context per resolved variable. emit replays those contexts through the
 * emitter's variable visitor, so it relies on the lists that validate fills.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Label;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.IFNONNULL;

/**
 * ReferenceExpressions cover the variable, field and member reference use cases.
 */
public class ReferenceExpression extends Expression {
    private final DottedExpression dottedExpression;
    private final Expression expression;
    private final Reference reference;
    /**
     * Not final because validate may trim it to the trailing names that matched static variables,
     * keeping it index-aligned with variables.
     */
    private List<Identifier> names;
    private List<Variable> variables;
    /**
     * One context per resolved variable, in the same order as variables; built in validate and
     * reused by emit.
     */
    private List<VariableVisitor.Context> contexts;
    /**
     * Identifier context of whatever precedes the name being processed; after validate it is what
     * getContext reports.
     */
    private IdentifierContext previousContext;

    public ReferenceExpression(Expression expression, Optional<DottedExpr> dottedExpr,
        List<Identifier> names) {
        this.expression = expression;
        dottedExpression = new DottedExpression(dottedExpr);
        this.names = names;
        reference = createReference(expression);
    }

    /**
     * Only the three node kinds below set a value; each returns false so nested nodes cannot
     * overwrite the classification.
     */
    private static Reference createReference(Expression expression) {
        ValueScope<Reference> scope = ValueScope.create();
        expression.traverse(new AstVisitor<ValueScope<Reference>>() {
            @Override
            protected boolean defaultVisit() {
                // Any wrapped expression other than a method call, variable load or variable store
                // is treated as impossible here.
                throw new UnreachableCodeException();
            }

            @Override
            public boolean visit(MethodCallExpression node, ValueScope<Reference> scope) {
                scope.setValue(Reference.METHOD);
                return false;
            }

            @Override
            public boolean visit(VariableLoadExpression node, ValueScope<Reference> scope) {
                scope.setValue(Reference.LOAD);
                return false;
            }

            @Override
            public boolean visit(VariableStoreExpression node, ValueScope<Reference> scope) {
                scope.setValue(Reference.STORE);
                return false;
            }
        }, scope);

        return scope.getValue();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            dottedExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @SuppressWarnings("PMD.ExcessiveMethodLength")
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        dottedExpression.validate(symbols, scope);
        // An invalid dotted expression stops resolution before any type is set on this node.
        if (scope.isInvalid(dottedExpression)) {
            scope.markInvalid(this);
            return;
        }

        // NONE when the names stand alone, OBJECT when they are members of the dotted expression's
        // value.
        previousContext = dottedExpression.isNoop() ? IdentifierContext.NONE : IdentifierContext.OBJECT;

        // No trailing names: the reference is just the dotted expression.
        if (names.isEmpty()) {
            setType(dottedExpression.getType());
            variables = Collections.emptyList();
            contexts = Collections.emptyList();
            return;
        }

        // This lookup may resolve only a prefix of names; the mismatch is reported below.
        variables = symbols.lookupVariableInfo(previousContext, dottedExpression.getType(), names);

        TypeInfo type = UnresolvedTypeInfoFactory.get();
        // Only bare names with no dotted prefix fall back to static lookup.
        if (variables.isEmpty() && dottedExpression.isNoop()) {
            variables = symbols.lookupStaticVariableInfo(names);
            if (!variables.isEmpty()) {
                previousContext = IdentifierContext.TYPE_REF;
                // Static lookup matched the trailing variables, so the leading names are the type
                // path; with three names and two variables this keeps the second and third.
                names = names.subList(names.size() - variables.size(), names.size());
            } else {
                // With no variable found, the whole chain is looked up as a type and variables
                // stay empty.
                type = symbols.lookupTypeInfoIdentifiers(names);
                previousContext = IdentifierContext.TYPE_REF;
            }
        }

        if (!variables.isEmpty()) {
            type = variables.get(variables.size() - 1).getType();
        }

        // Selectively invalidate
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope
                .markInvalid(this, I18nSupport.getString("variable.does.not.exist", new Object[]{PrinterUtil.get().getFactory()
                    .dottedIdentifier().print(names, new PrintContext())}));
            return;
        } else if (!variables.isEmpty() && variables.size() != names.size()) {
            Identifier name = names.get(variables.size());
            scope.markInvalid(this, name.loc, I18nSupport.getString("variable.does.not.exist", new Object[]{name.value}));
            return;
        }

        ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();
        VariableValidateLoadVisitor visitor = new VariableValidateLoadVisitor(symbols);

        // The first variable gets the context computed above; every later one is reached through
        // the previous value, hence OBJECT.
        for (int i = 0; i < variables.size(); i++) {
            VariableVisitor.Context context = new VariableVisitor.Context(names.get(i).loc);
            builder.add(context);

            Variable variable = variables.get(i);
            // A store leaves the last element unemitted; loads and method references emit it.
            context.emitLast = (reference != Reference.STORE);
            context.previous = previousContext;
            // Flagged only on the final variable, and only when the reference is a method call.
            context.isLast = (i + 1 == variables.size() && reference == Reference.METHOD);

            variable.accept(visitor, context);

            previousContext = IdentifierContext.OBJECT;
        }

        // Errors gathered across all variables are applied after the loop, and the type is still
        // set.
        scope.markInvalid(this, visitor.getErrors());
        contexts = builder.build();
        setType(type);
    }

    @SuppressWarnings("PMD.ExcessiveMethodLength")
    @Override
    public void emit(Emitter emitter) {
        // The dotted expression's value, if any, goes on the stack before any variable.
        dottedExpression.emit(emitter);

        final boolean emitThrowNpe;

        // Decide from the dotted expression or the first variable whether an SObject is on the stack
        int index = 0;
        // A null check is needed when an SObject is on the stack. For a bare SObject first
        // variable, that variable is emitted now, so index starts at 1.
        if (!dottedExpression.isNoop() && dottedExpression.getType().getBasicType() == BasicType.SOBJECT) {
            emitThrowNpe = true;
        } else if (!variables.isEmpty() && dottedExpression.isNoop() && variables.get(0).getType()
            .getBasicType() == BasicType.SOBJECT) {
            emitVariable(emitter, index++);
            emitThrowNpe = true;
        } else {
            emitThrowNpe = false;
        }

        if (reference == Reference.STORE) {
            // Never check NPE on last, if the last ref is an assignment of some field
        } else {
            if (emitThrowNpe) {
                // throw NullPointerException if the item is currently null
                if (variables.size() > index || reference == Reference.LOAD) {
                    emitThrowNpe(emitter);
                }
            }
        }

        while (index < variables.size()) {
            emitVariable(emitter, index++);
        }
    }

    @Override
    public Loc getLoc() {
        // Spans the first to the last name, which after static trimming are the trimmed names;
        // names must be non-empty.
        return Location.from(names.get(0).loc, names.get(names.size() - 1).loc);
    }

    /**
     * DUP keeps the value for the next access while IFNONNULL consumes the copy. A null falls
     * through to the NPE throw; otherwise control jumps past it.
     */
    private void emitThrowNpe(Emitter emitter) {
        emitter.emit(expression.getLoc(), DUP);
        Label branch = new Label();
        emitter.emitJump(expression.getLoc(), IFNONNULL, branch);
        emitter.emit(expression.getLoc(), SystemMethods.throwNPE());
        emitter.emit(branch);
    }

    private void emitVariable(Emitter emitter, int index) {
        VariableVisitor.Context context = contexts.get(index);
        Variable variable = variables.get(index);
        variable.accept(emitter.getVariableVisitor(), context);
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public List<VariableVisitor.Context> getContexts() {
        return contexts;
    }

    public IdentifierContext getContext() {
        return previousContext;
    }

    public DottedExpression getDottedExpression() {
        return dottedExpression;
    }

    private enum Reference {
        LOAD,
        STORE,
        METHOD
    }
}
