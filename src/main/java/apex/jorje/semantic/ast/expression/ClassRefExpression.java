/*
 * Node for a class-reference expression whose value is a type token, not an instance. Validation
 * resolves the referenced type into a private field and marks the node invalid if that type is
 * unresolved. Either way, the node's own expression type is set to the System Type. Emission
 * pushes the referenced type's byte-code name and calls the type-token method on it, so validate
 * must run before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;

public class ClassRefExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;

    /**
     * The referenced type, filled in by validate; it is separate from the expression's own type,
     * which is always the System Type.
     */
    private TypeInfo type;

    public ClassRefExpression(Expr.ClassRefExpr x) {
        this.loc = x.loc;
        this.typeRef = x.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.type = symbols.lookupTypeInfo(typeRef);
        // An unresolved type marks the node invalid with the resolver's errors, but validation
        // continues so the node still gets a type.
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) type).getErrors());
        }

        // This local shadows the field: the field keeps the referenced type, and this value
        // becomes the node's expression type.
        final TypeInfo type = symbols.lookupTypeInfo(InternalTypeInfo.SYSTEM_TYPE);
        assert type != null : "Type was not provided";
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // Reads the field set in validate; calling emit before validate would dereference a null
        // type.
        emitter.push(loc, type.getByteCodeName());
        // The synthetic location means the token call is attributed to no source position.
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.getTypeToken());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
