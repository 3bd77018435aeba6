/*
 * Turns parser data nodes (statements, expressions, compilation units, property and variable
 * declarations, annotations) into semantic AST nodes by pattern matching on each data variant with
 * a MatchBlock and calling the matching node constructor. Null inputs, and variants whose inner
 * part is null or marked invalid, map to the INVALID constant of the result type instead of
 * throwing. The list helpers apply the single-node create methods to every element and copy the
 * results into immutable lists. The class keeps no mutable state: its only fields are two
 * stateless Guava adapters, and every method is static, so the methods can be called in any order.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableLoadExpression;
import apex.jorje.semantic.ast.expression.VariableStoreExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class AstNodeFactory {
    /**
     * Adapts create(Expr) to a Guava Function so createExpressions can map a whole list of parser
     * expressions in one transform call.
     */
    private static final Function<Expr, Expression>
            TO_EXPRESSION =
            new Function<Expr, Expression>() {
                @Override
                public Expression apply(Expr expr) {
                    return create(expr);
                }
            };

    /**
     * Accepts a variable declaration only when both the declaration and its name are non-null; for
     * example, a VariableDecl whose name is null is rejected.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = new Predicate<VariableDecl>() {
        @Override
        public boolean apply(VariableDecl variable) {
            return variable != null && variable.name != null;
        }
    };

    /**
     * Maps each statement variant one-to-one onto its semantic statement class, so the returned
     * node's kind depends only on the variant matched. A null input returns Statement.INVALID, so
     * callers get a node in every case.
     */
    public static Statement create(Stmnt stmnt) {
        return stmnt == null ? Statement.INVALID : stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                return new BlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                return new DmlInsertStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlUpdateStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                return new DmlUpsertStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlDeleteStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlUndeleteStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                return new DmlMergeStatement(x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(x);
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(x);
            }

            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(x);
            }

            @Override
            public Statement _case(final Stmnt.ForLoop loop) {
                // A for loop carries its control part separately. A null control yields
                // Statement.INVALID. An enhanced (for-each) control builds a ForEachStatement, and
                // a C-style control builds a ForLoopStatement; both receive the outer loop
                // together with the matched control.
                return loop.forControl == null ?
                        Statement.INVALID :
                        loop.forControl.match(new ForControl.MatchBlock<Statement>() {
                            @Override
                            public Statement _case(ForControl.EnhancedForControl x) {
                                return new ForEachStatement(loop, x);
                            }

                            @Override
                            public Statement _case(ForControl.CStyleForControl x) {
                                return new ForLoopStatement(loop, x);
                            }
                        });
            }

            @Override
            public Statement _case(Stmnt.SwitchStatement x) {
                return Statement.INVALID;
            }
        });
    }

    /**
     * Maps each expression variant to its semantic expression class, and returns
     * Expression.INVALID for a null input. Array and variable expressions become load (read) nodes
     * here; createStore handles the same variants when they appear as assignment targets.
     */
    public static Expression create(Expr expr) {
        return expr == null ? Expression.INVALID : expr.match(new Expr.MatchBlock<Expression>() {
            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(x);
            }

            // In a read position, an array access such as a[i] becomes an ArrayLoadExpression;
            // createStore turns the same variant into an ArrayStoreExpression instead.
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                return new VariableLoadExpression(x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(x);
            }

            @Override
            public Expression _case(final Expr.NewExpr expr) {
                // Object creation dispatches a second time, on the creator. A null creator yields
                // Expression.INVALID. Each of the eight creator kinds (list, set and map in init
                // and literal forms, name-value, and normal) gets its own node, and each node
                // receives both the outer NewExpr and the matched creator.
                return expr.creator == null ? Expression.INVALID : expr.creator.match(new ObjectCreator.MatchBlock<Expression>() {
                    @Override
                    public Expression _case(ObjectCreator.ListInitCreator x) {
                        return new NewListInitExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.ListLiteralCreator x) {
                        return new NewListLiteralExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.SetInitCreator x) {
                        return new NewSetInitExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.SetLiteralCreator x) {
                        return new NewSetLiteralExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.MapInitCreator x) {
                        return new NewMapInitExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.MapLiteralCreator x) {
                        return new NewMapLiteralExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.NameValueCreator x) {
                        return new NewNameValueObjectExpression(expr, x);
                    }

                    @Override
                    public Expression _case(ObjectCreator.NormalObjectCreator x) {
                        return new NewObjectExpression(expr, x);
                    }
                });
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(x);
            }
        });
    }

    /**
     * Builds the top-level node for one parsed unit of the given source file. A null unit, or an
     * InvalidDeclUnit, returns Compilation.INVALID. Only enums, classes and interfaces receive
     * enclosingType; triggers and anonymous blocks are built from the source and the unit alone.
     */
    public static Compilation create(final SourceFile source, final UserTypeInfo enclosingType, CompilationUnit unit) {
        return unit == null ? Compilation.INVALID : unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(source, enclosingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                return Compilation.INVALID;
            }
        });
    }

    /**
     * Unlike the other create methods, this one does no matching and no null check, and passes
     * both arguments straight to the Property constructor.
     */
    public static Property create(UserTypeInfo type, PropertyDecl propertyDecl) {
        return new Property(type, propertyDecl);
    }

    public static FieldDeclarationStatements create(VariableDecls variableDecls) {
        // The data-level factory is declared to return the general Stmnt type, so the cast narrows
        // it to VariableDeclStmnt, the type FieldDeclarationStatements takes; the cast holds as
        // long as that factory builds the VariableDeclStmnt variant.
        return new FieldDeclarationStatements((Stmnt.VariableDeclStmnt) Stmnt._VariableDeclStmnt(variableDecls));
    }

    /**
     * Builds the field declaration that sits behind a property. It creates a one-entry
     * VariableDecls that reuses the property's modifiers, type and name, paired with an empty
     * Optional, and then delegates to create(VariableDecls). The property and its propertyDecl
     * must be non-null, because they are dereferenced without a check.
     */
    public static FieldDeclarationStatements create(BlockMember.PropertyMember property) {
        final PropertyDecl propertyDecl = property.propertyDecl;
        return create(VariableDecls._VariableDecls(propertyDecl.modifiers,
                                                   propertyDecl.type,
                                                   Lists.newArrayList(VariableDecl._VariableDecl(propertyDecl.name,
                                                                                                 Optional._None()))));
    }

    /**
     * A null collection becomes an empty list. Otherwise the result is Guava's filtered view, not
     * a copy: it skips null elements, and later changes to the source collection show through it.
     */
    public static <T> Collection<T> filterNotNull(Collection<T> collection) {
        return collection == null ? Collections.<T> emptyList() : Collections2.filter(collection, Predicates.<T> notNull());
    }

    public static Annotation create(Modifier.Annotation x) {
        return new Annotation(x);
    }

    /**
     * Collections2.transform only gives a lazy view; copying it into an ImmutableList runs create
     * once per element right here. Null elements become Expression.INVALID instead of being
     * dropped, so the result lines up index for index with x.values.
     */
    public static List<Expression> createExpressions(GroupedList<Expr> x) {
        return ImmutableList.copyOf(Collections2.transform(x.values, TO_EXPRESSION));
    }

    /**
     * Converts the statements in order through create(Stmnt). A null entry becomes
     * Statement.INVALID rather than being skipped, so the built list has exactly as many entries
     * as x.values.
     */
    public static List<Statement> createStatements(GroupedList<Stmnt> x) {
        final ImmutableList.Builder<Statement> builder = ImmutableList.builder();
        for (Stmnt s : x.values) {
            final Statement statement = create(s);
            builder.add(statement);
        }
        return builder.build();
    }

    /**
     * Builds a loop body from an optional statement. A null Optional yields Statement.INVALID, and
     * a present statement goes through create(Stmnt).
     */
    public static Statement createLoopStatement(final Loc loc, Optional<Stmnt> x) {
        return x == null ?
                Statement.INVALID :
                x.match(new Optional.MatchBlock<Stmnt, Statement>() {
                    @Override
                    public Statement _case(Optional.Some<Stmnt> x) {
                        return create(x.value);
                    }

                    @Override
                    public Statement _case(Optional.None<Stmnt> x) {
                        // An absent body does not become INVALID; it becomes a StatementExecuted
                        // node tied to the loop's location, so the loop still has a real body
                        // node.
                        return StatementExecuted.createReal(loc, true, false);
                    }
                });
    }

    /**
     * Builds the node for the target of a store. A null input yields Expression.INVALID. Only
     * array and variable expressions become store nodes; for example, a[i] on the left of an
     * assignment becomes an ArrayStoreExpression.
     */
    public static Expression createStore(Expr expr) {
        return expr == null ?
                Expression.INVALID :
                expr.match(new Expr.MatchBlockWithDefault<Expression>() {
                    @Override
                    public Expression _case(Expr.ArrayExpr x) {
                        return new ArrayStoreExpression(x);
                    }

                    @Override
                    public Expression _case(Expr.VariableExpr x) {
                        return new VariableStoreExpression(x);
                    }

                    // Every other expression kind, such as a method call or a literal used as a
                    // store target, is wrapped in IllegalStoreExpression, so the caller still
                    // receives a node instead of null or an exception.
                    @Override
                    protected Expression _default(Expr x) {
                        return new IllegalStoreExpression(x);
                    }
                });
    }
}
