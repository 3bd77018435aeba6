/*
 * Groups the declarators of one field declaration statement, which share a declared type and
 * modifiers. The constructor creates a child per declarator that passes the filter, each child
 * holding a reference back to this object for its modifiers. validate resolves the shared type,
 * then validates each child in order; emit emits each child in order. getType is meaningful only
 * after validate.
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

public class FieldDeclarationStatements extends Statement implements DeclarationStatement {
    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<FieldDeclarationStatement> declarations;
    private final Modifiers modifiers;
    private TypeInfo type;

    public FieldDeclarationStatements(Stmnt.VariableDeclStmnt stmnt) {
        this.stmnt = stmnt;

        this.loc = Location.from(stmnt);

        final ImmutableList.Builder<FieldDeclarationStatement> builder = ImmutableList.builder();
        // Declarators rejected by VARIABLE_DECLS_FILTER get no child node, so they are never
        // validated or emitted.
        for (VariableDecl variableDecl : Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
            // This object is handed to each child before modifiers is assigned below, so a child
            // must not read getModifiers from its constructor; the children shown read it only
            // during emit.
            builder.add(new FieldDeclarationStatement(this, variableDecl));
        }
        this.declarations = builder.build();

        // Every field statement carries EXPLICIT_STATEMENT_EXECUTED in addition to the modifiers
        // written in source.
        this.modifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(stmnt.variableDecls.modifiers)
                .build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // Modifiers are visited before the declarators.
            modifiers.traverse(visitor, scope);
            for (FieldDeclarationStatement statement : declarations) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Resolved once here for all declarators; getType returns this value.
        this.type = symbols.lookupTypeInfo(stmnt.variableDecls.type);

        // An unresolved type attaches its own errors but validation continues, so the children are
        // still checked.
        if(UnresolvedTypeInfoUtil.isUnresolved(this.type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) this.type).getErrors());
        }

        // Void fields are rejected only when the resolved version is V168 or later; earlier
        // versions accept them.
        if (this.type.equals(ApexTypeInfo.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(symbols))) {
            scope.markInvalid(this, I18nSupport.getString("invalid.void.variable"));
        }

        // Children are validated even after a type error, since each resolves its own field
        // independently.
        for (FieldDeclarationStatement declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (FieldDeclarationStatement declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // Null until validate has run.
        assert this.type != null;
        return this.type;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }
}
