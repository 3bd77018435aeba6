/*
 * Builds and emits a whole if/else-if/else chain. The constructor makes one IfBlockStatement per
 * non-null if block, all sharing one exit label created here, plus an else statement that is NOOP
 * when there is no else. emit writes the branches in order so each failed test falls into the
 * next, then the else code, then the exit label. The chain is returnable only when every branch
 * and the else return.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {

    private final List<IfBlockStatement> ifBlockStatements;
    private final Statement elseStatement;
    private final Loc loc;
    private final Label exit;
    private final Iterable<Statement> statements;

    public IfElseBlockStatement(Stmnt.IfElseBlock stmnt) {

        this.loc = Location.from(stmnt);
        // One label for the whole chain; each branch jumps here after its body, and emit places it
        // last.
        this.exit = new Label();

        ImmutableList.Builder<IfBlockStatement> builder = ImmutableList.builder();

        // Null entries in the parsed if-block list are skipped.
        for (IfBlock ifBlock : AstNodeFactory.filterNotNull(stmnt.ifBlocks)) {
            builder.add(new IfBlockStatement(loc, exit, ifBlock));
        }

        this.ifBlockStatements = builder.build();

        this.elseStatement = stmnt.elseBlock.match(new Optional.MatchBlock<ElseBlock, Statement>() {
            @Override
            public Statement _case(Optional.Some<ElseBlock> x) {
                return AstNodeFactory.create(x.value.stmnt);
            }

            @Override
            public Statement _case(Optional.None<ElseBlock> x) {
                return Statement.NOOP;
            }
        });


        // A concatenated view of the branches followed by the else statement, used by traverse,
        // validate and the returnable check.
        this.statements = Iterables.concat(ifBlockStatements, Collections.singletonList(elseStatement));

        // Every element must be returnable. A chain with no else holds NOOP, whose returnable flag
        // is never set, so such a chain is never returnable; two returning branches plus a
        // returning else make it returnable.
        setReturnable(statements);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // All branches and the else are validated before the combined check, so each reports its
        // own errors.
        for (Statement statement : statements) {
            statement.validate(symbols, scope);
        }

        if (scope.isInvalid(ifBlockStatements, elseStatement)) {
            scope.markInvalid(this);
            return;
        }

        // TODO validate if expression
    }

    @Override
    public void emit(Emitter emitter) {
        // Emission order matters: each branch's false label lands on the start of the next branch,
        // and the last one lands on the else code.
        for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
            ifBlockStatement.emit(emitter);
        }

        elseStatement.emit(emitter);

        // With no else, this records an executed statement for the path where every condition
        // fails.
        if (elseStatement == NOOP) {
            emitter.emitStatementExecuted(loc, true, true);
        }

        // Branch bodies that do not return jump here, and the else code falls through to it.
        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
