/*
 * Groups the declarators of one variable declaration statement into a single node that owns their
 * shared modifiers and declared type. The constructor builds the modifiers from
 * EXPLICIT_STATEMENT_EXECUTED plus the source modifiers. It also creates one
 * VariableDeclarationStatement for each declarator that passes VARIABLE_DECLS_FILTER, passing this
 * node to each. The type stays null until validate or resolveType looks it up, and getType asserts
 * that one of them has run. Traversal, validation and emission forward to the declarations in
 * source order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * A list of {@link VariableDeclarationStatement} wrapped in an object by itself.
 */
public class VariableDeclarationStatements extends Statement implements DeclarationStatement {

    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<VariableDeclarationStatement> declarations;
    private final Modifiers modifiers;
    /**
     * Mutable and null after construction; it is assigned by validate or resolveType.
     */
    private TypeInfo type;

    public VariableDeclarationStatements(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;
        loc = Location.from(stmnt);
        modifiers =
                Modifiers.builder()
                        .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(stmnt.variableDecls.modifiers)
                        .build();

        ImmutableList.Builder<VariableDeclarationStatement> builder = ImmutableList.builder();
        for (VariableDecl variable : Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
            builder.add(new VariableDeclarationStatement(this, variable));
        }
        declarations = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (VariableDeclarationStatement declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The type is looked up before any declaration is validated, so getType already returns a
        // value while they run.
        type = symbols.lookupTypeInfo(stmnt.variableDecls.type);
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            // An unresolved type reports its own errors, but validation continues with the
            // unresolved object, so the void check and the declarations still run.
            scope.markInvalid(this, ((UnresolvedTypeInfo) type).getErrors());
        }

        // void variables are rejected from V168 on
        if (type.equals(ApexTypeInfo.VOID)) {
            if (Version.V168.isLessThanOrEqual(VersionUtil.get(symbols))) {
                scope.markInvalid(this, I18nSupport.getString("invalid.void.variable"));
            }
        }

        for (VariableDeclarationStatement declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (VariableDeclarationStatement declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // Fails under assertions if called before validate or resolveType has set the type.
        assert type != null;
        return type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    /** Looks up the declared type again. */
    public void resolveType(SymbolResolver symbols) {
        // Unlike validate, this only replaces the cached type: no errors are reported for an
        // unresolved type, and no void check or declaration validation runs.
        type = symbols.lookupTypeInfo(stmnt.variableDecls.type);
    }
}
