/*
 * Holds one literal constant, such as a number, string, Boolean or null, in the expression tree.
 * The constructor marks every literal except null as not nullable. validate() maps the literal
 * kind to its Apex type. emit() pushes the constant, boxing primitives with the type that
 * validate() set, so validate() must run first. getLiteral returns the plain Java value for
 * callers that need the constant itself.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

/**
 * A literal expression will reference a literal value such as an integer, long, double, decimal,
 * string or null. In addition, boolean constants true and false are treated as literal values as well.
 */
public class LiteralExpression extends Expression {

    private final Expr.LiteralExpr expr;
    /**
     * The location is computed once from the source expression and returned by getLoc().
     */
    private final Loc loc;

    public LiteralExpression(Expr.LiteralExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);

        // A missing literal skips this step, so the node keeps its default nullability. validate()
        // later marks such a node invalid.
        if (expr.literal != null) {
            // all literals can default to not nullable beyond null literal.
            expr.literal._switch(
                    new Literal.SwitchBlockWithDefault() {
                        @Override
                        public void _case(Literal.NullLiteral x) {}

                        @Override
                        protected void _default(Literal x) {
                            setNotNullable();
                        }
                    });
        }
    }

    /**
     * Returns the raw value carried by each literal kind, and Boolean true or false for the two
     * Boolean constants. Both a missing literal and the null literal give null, so callers cannot
     * tell those two apart from the result.
     */
    public static Object getLiteral(Expr.LiteralExpr expr) {
        return expr.literal == null
                ? null
                : expr.literal.match(
                new Literal.MatchBlock<Object>() {
                    @Override
                    public Object _case(Literal.StringLiteral x) {
                        return x.literal;
                    }

                    @Override
                    public Object _case(Literal.IntegerLiteral x) {
                        return x.literal;
                    }

                    @Override
                    public Object _case(Literal.LongLiteral x) {
                        return x.literal;
                    }

                    @Override
                    public Object _case(Literal.DoubleLiteral x) {
                        return x.literal;
                    }

                    @Override
                    public Object _case(Literal.DecimalLiteral x) {
                        return x.literal;
                    }

                    @Override
                    public Object _case(Literal.NullLiteral x) {
                        return null;
                    }

                    @Override
                    public Object _case(Literal.TrueLiteral x) {
                        return true;
                    }

                    @Override
                    public Object _case(Literal.FalseLiteral x) {
                        return false;
                    }
                });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // All AST objects must visit and visitEnd on the visitor.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A missing literal is marked invalid with no message and never gets a type.
        if (expr.literal == null) {
            scope.markInvalid(this);
            return;
        }
        // Lookup the literal's type and set it.
        final TypeInfo type =
                expr.literal.match(
                        new Literal.MatchBlock<TypeInfo>() {
                            @Override
                            public TypeInfo _case(Literal.StringLiteral x) {
                                return ApexTypeInfo.STRING;
                            }

                            @Override
                            public TypeInfo _case(Literal.IntegerLiteral x) {
                                return ApexTypeInfo.INTEGER;
                            }

                            @Override
                            public TypeInfo _case(Literal.LongLiteral x) {
                                return ApexTypeInfo.LONG;
                            }

                            @Override
                            public TypeInfo _case(Literal.DoubleLiteral x) {
                                return ApexTypeInfo.DOUBLE;
                            }

                            @Override
                            public TypeInfo _case(Literal.DecimalLiteral x) {
                                return ApexTypeInfo.DECIMAL;
                            }

                            @Override
                            public TypeInfo _case(Literal.NullLiteral x) {
                                // Null gets the internal NULL type rather than a public Apex type.
                                return InternalTypeInfo.NULL;
                            }

                            @Override
                            public TypeInfo _case(Literal.TrueLiteral x) {
                                // Both true and false share the Boolean type. Only emit() tells
                                // them apart.
                                return ApexTypeInfo.BOOLEAN;
                            }

                            @Override
                            public TypeInfo _case(Literal.FalseLiteral x) {
                                return ApexTypeInfo.BOOLEAN;
                            }
                        });

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // Uses the plain switch with no default, so each literal kind has its own emit step.
        expr.literal._switch(new Literal.SwitchBlock() {
            @Override
            public void _case(Literal.StringLiteral x) {
                // String constants go through the string-concatenation helper rather than a direct
                // push.
                StringConcatenation.emitLiteral(emitter, x.loc, x.literal);
            }

            @Override
            public void _case(Literal.IntegerLiteral x) {
                // The value is pushed as a primitive int and then boxed with the type set in
                // validate(), here Integer. Calling emit() before validate() would box with no
                // type.
                emitter.push(x.loc, x.literal.intValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.LongLiteral x) {
                emitter.push(x.loc, x.literal.longValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.DoubleLiteral x) {
                emitter.push(x.loc, x.literal.doubleValue());
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.DecimalLiteral x) {
                // A decimal is pushed as its string form, and DecimalMethods.valueOfByteCode turns
                // that string into the runtime decimal value.
                emitter.push(x.loc, x.literal.toString());
                emitter.emit(x.loc, DecimalMethods.valueOfByteCode());
            }

            @Override
            public void _case(Literal.NullLiteral x) {
                // Null needs no boxing, since ACONST_NULL already pushes a reference.
                emitter.emit(x.loc, Opcodes.ACONST_NULL);
            }

            @Override
            public void _case(Literal.TrueLiteral x) {
                // Boolean constants are pushed as primitives and then boxed to Boolean, like the
                // numeric kinds.
                emitter.push(x.loc, true);
                emitter.box(getType());
            }

            @Override
            public void _case(Literal.FalseLiteral x) {
                emitter.push(x.loc, false);
                emitter.box(getType());
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Delegates to the static form, so a missing literal also returns null here.
     */
    public Object getLiteral() {
        return getLiteral(expr);
    }
}
