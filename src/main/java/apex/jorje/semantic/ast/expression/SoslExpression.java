/*
 * Compiles an inline SOSL search into bind-expression evaluation followed by a runtime search
 * call. The constructor prints the parsed search to text and collects its bind expressions. The
 * result is always typed as a list of SObject lists.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SearchMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

public class SoslExpression extends Expression {

    private final Loc loc;
    private final String rawQuery;
    private final BindExpressionsNode bindExpression;

    public SoslExpression(Expr.SoslExpr x) {
        loc = x.loc;
        rawQuery = x.rawQuery;
        PrinterFactory factory = PrinterUtil.get().getFactory();
        PrintContext ctx = new PrintContext();
        String newQuery = factory.searchPrinter().print(x.search, ctx);
        // This print context is only used to collect bind expressions and is not kept after
        // construction.
        bindExpression = new BindExpressionsNode(loc, newQuery, ctx.getBindExprs());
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
        // The type is fixed and set even if a bind expression failed; this node does not mark
        // itself invalid.
        setType(CollectionTypeInfo.SOBJECT_LIST_LIST);
    }

    @Override
    public void emit(Emitter emitter) {
        bindExpression.emit(emitter);
        // Profiling is emitted after the binds are evaluated and before the search call, using the
        // raw text.
        ProfilingType.SOSL.emit(emitter, loc, rawQuery);
        emitter.emit(loc, SearchMethods.queryMap());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
