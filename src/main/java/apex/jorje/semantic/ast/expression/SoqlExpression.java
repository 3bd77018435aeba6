/*
 * Compiles an inline SOQL query into a bind-evaluation step followed by a runtime query call. The
 * constructor prints the parsed query to text and collects its bind expressions into a print
 * context. That context is kept because validate and emit read the entity, count and aggregate
 * flags it records. A count query is typed Integer and any other query as a list of the entity
 * type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

public class SoqlExpression extends Expression {

    private final Loc loc;
    private final String rawQuery;
    private final BindExpressionsNode bindExpression;
    /**
     * Filled during printing in the constructor; later read for the entity name, the count flag
     * and the aggregate flag.
     */
    private final PrintContext ctx;

    public SoqlExpression(Expr.SoqlExpr x) {
        this.loc = x.loc;
        this.rawQuery = x.rawQuery;
        PrinterFactory factory = PrinterUtil.get().getFactory();
        ctx = new PrintContext();
        String newQuery = factory.queryPrinter().print(x.query, ctx);
        this.bindExpression = new BindExpressionsNode(loc, newQuery, ctx.getBindExprs());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            bindExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        bindExpression.validate(symbols, scope);
        // The entity name recorded while printing is resolved as a type.
        TypeInfo type = symbols.lookupTypeInfo(ctx.getEntity().field.value);

        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) type).getErrors());
        }

        // The type is set even when the entity is unresolved, so a count query is still typed
        // Integer.
        setType(ctx.isCountQuery() ? ApexTypeInfo.INTEGER : TypeInfoFactory.createList(type));

        // Invalid bind expressions invalidate the query after the type has been set.
        if (scope.isInvalid(bindExpression)) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        bindExpression.emit(emitter);
        // The profiling marker uses the raw query text and sits between the bind evaluation and
        // the query call.
        ProfilingType.SOQL.emit(emitter, loc, rawQuery);
        emitter.emit(loc, ctx.isCountQuery() ? DatabaseMethods.countQueryMap() : DatabaseMethods.queryMap());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public BindExpressionsNode getBindExpression() {
        return bindExpression;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public boolean isAggregateQuery() {
        return ctx.isAggregate();
    }
}
