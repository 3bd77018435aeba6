/*
 * Evaluates a package version expression at run time. validate records the current type's
 * namespace and gives the expression the system Version type. emit pushes that namespace and a
 * version string, then calls the system method that returns the version.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import static org.objectweb.asm.Opcodes.ACONST_NULL;

public class PackageVersionExpression extends Expression {
    private final Loc loc;
    private final Integer major;
    private final Integer minor;

    private Namespace ns;

    public PackageVersionExpression(Expr.PackageVersionExpr x) {
        this.loc = x.loc;
        this.major = x.major;
        this.minor = x.minor;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> vis, T in) {
        // There are no child expressions, so only visit and visitEnd are called.
        vis.visit(this, in);

        vis.visitEnd(this, in);
    }

    @Override
    public void validate(final SymbolResolver resolver, ValidationScope scope) {
        // The namespace is taken from the current type.
        ns = resolver.types().current().getNamespace();

        TypeInfo type = resolver.lookupTypeInfo(InternalTypeInfo.SYSTEM_VERSION);
        // Only this assert checks that the Version type resolves.
        assert type != null : "Version was not provided";

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // An empty or null namespace is passed as a null reference instead of a string.
        if (Namespace.isEmptyOrNull(ns)) {
            emitter.emit(loc, ACONST_NULL);
        } else {
            emitter.push(loc, ns.toString());
        }

        // Major and minor are joined with a dot; major 2 and minor 5 give the string 2.5.
        String versionStr = major + "." + minor;
        emitter.push(loc, versionStr);
        emitter.emit(loc, SystemMethods.getApexVersion());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
