/*
 * Finds the location of each kind of node by matching on its variant. The public overloads cover
 * expressions, statements, type refs, compilation units and trigger usages, and they recurse
 * through the private overloads for block members and literals. Composite nodes pass the question
 * down to a child. either() falls back from a missing first location to the second one. The two
 * Loc helpers merge a start and an end into one span and order two locations. All methods are
 * static and share no state.
 */
package apex.jorje.services;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;

import java.util.List;

/**
 * Builds and compares the locations of data tree nodes. A node with its own {@code loc} is at that
 * location; one without is at the location of its first part (a binary expression at its left
 * operand, a name at its first identifier, a declaration at its type). A null node, or one with no
 * part that has a location, gets a synthetic location.
 */
public final class Location {
    /**
     * The fixed location of anonymous blocks: line 1, column 1.
     */
    public static final Loc ANONYMOUS_BLOCK = Loc._RealLoc(1, 1, 0, 0);

    private Location() {
    }

    public static Loc from(Expr expr) {
        if (expr == null) {
            return Loc._SyntheticLoc();
        }
        return expr.match(new Expr.MatchBlock<Loc>() {
            @Override
            public Loc _case(Expr.AssignmentExpr x) {
                // The assignment is at its target; if the target has no real location, it is at
                // the assigned value.
                return either(from(x.left), from(x.right));
            }

            @Override
            public Loc _case(Expr.TernaryExpr x) {
                // Only the condition and the true branch are consulted; the false branch is never
                // used.
                return either(from(x.condition), from(x.trueExpr));
            }

            @Override
            public Loc _case(Expr.PrefixExpr x) {
                // At the operand, not at the operator: the location of "-x" is that of x.
                return from(x.expr);
            }

            @Override
            public Loc _case(Expr.BinaryExpr x) {
                return either(from(x.left), from(x.right));
            }

            @Override
            public Loc _case(Expr.InstanceOf x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.BooleanExpr x) {
                return either(from(x.left), from(x.right));
            }

            @Override
            public Loc _case(Expr.TriggerVariableExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.PackageVersionExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.PostfixExpr x) {
                return from(x.expr);
            }

            @Override
            public Loc _case(Expr.ArrayExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.VariableExpr x) {
                // At the first name of the dotted path: "a.b.c" is at a. An empty name list gives
                // a synthetic location.
                return fromFirstName(x.names);
            }

            @Override
            public Loc _case(Expr.MethodCallExpr x) {
                return fromFirstName(x.names);
            }

            @Override
            public Loc _case(Expr.JavaMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.JavaVariableExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.SuperMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.SuperVariableExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.ThisMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.ThisVariableExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.ClassRefExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.LiteralExpr x) {
                // A null literal field gives a synthetic location through from(Literal).
                return from(x.literal);
            }

            @Override
            public Loc _case(Expr.NewExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.NestedExpr x) {
                // At the inner expression, so the opening parenthesis is not part of the location.
                return from(x.expr);
            }

            @Override
            public Loc _case(Expr.SoqlExpr x) {
                return x.loc;
            }

            @Override
            public Loc _case(Expr.SoslExpr x) {
                return x.loc;
            }
        });
    }

    public static Loc from(Stmnt stmnt) {
        if (stmnt == null) {
            return Loc._SyntheticLoc();
        }
        return stmnt.match(new Stmnt.MatchBlock<Loc>() {
            @Override
            public Loc _case(Stmnt.BlockStmnt x) {
                // The location of the block's statement list, not of any single statement.
                return x.stmnts.loc;
            }

            @Override
            public Loc _case(Stmnt.ExpressionStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.ReturnStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.ThrowStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.BreakStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.ContinueStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlInsertStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlUpdateStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlUpsertStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlDeleteStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlUndeleteStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DmlMergeStmnt x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.WhileLoop x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.DoLoop x) {
                return x.loc;
            }

            /**
             * At the condition of the first if; null if-blocks are skipped.
             */
            @Override
            public Loc _case(Stmnt.IfElseBlock x) {
                for (IfBlock ifBlock : x.ifBlocks) {
                    if (ifBlock != null) {
                        return from(ifBlock.expr);
                    }
                }
                // Reached only when every if-block is null. The location then comes from the else
                // statement if there is one, and is otherwise synthetic.
                return x.elseBlock instanceof Optional.Some
                        ? from(((Optional.Some<ElseBlock>) x.elseBlock).value.stmnt)
                        : Loc._SyntheticLoc();
            }

            @Override
            public Loc _case(Stmnt.RunAsBlock x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.TryCatchFinallyBlock x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.VariableDeclStmnt x) {
                // At the declared type: "Integer i = 0" is at Integer.
                return from(x.variableDecls.type);
            }

            @Override
            public Loc _case(Stmnt.ForLoop x) {
                return x.loc;
            }

            @Override
            public Loc _case(Stmnt.SwitchStatement x) {
                return x.loc;
            }
        });
    }

    public static Loc from(TypeRef typeRef) {
        if (typeRef == null) {
            return Loc._SyntheticLoc();
        }
        return typeRef.match(new TypeRef.MatchBlock<Loc>() {
            @Override
            public Loc _case(TypeRef.ClassTypeRef x) {
                // At the first segment of the class name: "Foo.Bar" is at Foo.
                return fromFirstName(x.className);
            }

            @Override
            public Loc _case(TypeRef.ArrayTypeRef x) {
                // At the element type: "Integer[]" is at Integer. Nested arrays recurse down to
                // the class type.
                return from(x.heldType);
            }
        });
    }

    /**
     * A declared type is at the location of its declaration, a trigger at its own, and an
     * anonymous block at its first member.
     */
    public static Loc from(CompilationUnit unit) {
        if (unit == null) {
            return Loc._SyntheticLoc();
        }
        return unit.match(new CompilationUnit.MatchBlock<Loc>() {
            @Override
            public Loc _case(CompilationUnit.TriggerDeclUnit x) {
                return x.loc;
            }

            @Override
            public Loc _case(CompilationUnit.AnonymousBlockUnit x) {
                // An empty anonymous block has no member to take a location from.
                return x.members.isEmpty() ? Loc._SyntheticLoc() : from(x.members.get(0));
            }

            @Override
            public Loc _case(CompilationUnit.EnumDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(CompilationUnit.InvalidDeclUnit x) {
                // An invalid unit has no location of its own, so it always gets a synthetic one.
                return Loc._SyntheticLoc();
            }
        });
    }

    /**
     * A trigger usage (such as "before insert") is located at its first keyword.
     */
    public static Loc from(TriggerUsage usage) {
        // No null check here, so a null usage throws NullPointerException.
        return usage.loc;
    }

    /**
     * The span from the start of {@code first} to the end of {@code last}, at the line and column
     * of {@code first}. If only one of them is real, that one; if neither is, a synthetic location.
     */
    public static Loc from(Loc first, Loc last) {
        if (!(first instanceof Loc.RealLoc)) {
            return last instanceof Loc.RealLoc ? last : Loc._SyntheticLoc();
        }
        if (!(last instanceof Loc.RealLoc)) {
            return first;
        }
        Loc.RealLoc start = (Loc.RealLoc) first;
        // Example: first at (3, 5, 40, ..) and last with endIndex 72 give RealLoc(3, 5, 40, 72).
        // The start and end indexes of the result come from different nodes.
        return Loc._RealLoc(start.line, start.column, start.startIndex, ((Loc.RealLoc) last).endIndex);
    }

    /**
     * Whether {@code a} comes at or before {@code b} in the source, by line and then column. A
     * synthetic (or null) location counts as declared before any use, so any comparison involving
     * one is true.
     */
    public static boolean lessThanOrEqual(Loc a, Loc b) {
        if (!(a instanceof Loc.RealLoc) || !(b instanceof Loc.RealLoc)) {
            return true;
        }
        Loc.RealLoc x = (Loc.RealLoc) a;
        Loc.RealLoc y = (Loc.RealLoc) b;
        // Example: (2, 9) against (3, 1) is true, because the line decides first. (3, 4) against
        // (3, 4) is true because the test is inclusive.
        return x.line < y.line || (x.line == y.line && x.column <= y.column);
    }

    /**
     * Unlike the public overloads this one has no null check. Its only caller passes an element
     * taken from the member list.
     */
    private static Loc from(BlockMember member) {
        return member.match(new BlockMember.MatchBlock<Loc>() {
            @Override
            public Loc _case(BlockMember.StmntBlockMember x) {
                return from(x.stmnt);
            }

            @Override
            public Loc _case(BlockMember.StaticStmntBlockMember x) {
                return from(x.stmnt);
            }

            @Override
            public Loc _case(BlockMember.FieldMember x) {
                // A field is at its declared type, like a local variable declaration.
                return from(x.variableDecls.type);
            }

            @Override
            public Loc _case(BlockMember.MethodMember x) {
                // A method with a type ref is at that type. A method whose type is not Some falls
                // back to the location of its name.
                return x.methodDecl.type instanceof Optional.Some
                        ? from(((Optional.Some<TypeRef>) x.methodDecl.type).value)
                        : x.methodDecl.name.loc;
            }

            @Override
            public Loc _case(BlockMember.PropertyMember x) {
                return from(x.propertyDecl.type);
            }

            @Override
            public Loc _case(BlockMember.InnerClassMember x) {
                // Inner types are at their body, as top-level declarations are in
                // from(CompilationUnit).
                return x.body.loc;
            }

            @Override
            public Loc _case(BlockMember.InnerInterfaceMember x) {
                return x.body.loc;
            }

            @Override
            public Loc _case(BlockMember.InnerEnumMember x) {
                return x.body.loc;
            }
        });
    }

    private static Loc from(Literal literal) {
        if (literal == null) {
            return Loc._SyntheticLoc();
        }
        return literal.match(new Literal.MatchBlock<Loc>() {
            @Override
            public Loc _case(Literal.StringLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.IntegerLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.LongLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.DoubleLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.DecimalLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.NullLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.TrueLiteral x) {
                return x.loc;
            }

            @Override
            public Loc _case(Literal.FalseLiteral x) {
                return x.loc;
            }
        });
    }

    /**
     * The first location if it is real, else the second: an operand lost to a syntax error leaves
     * its expression at the next one.
     */
    private static Loc either(Loc first, Loc second) {
        // Example: a binary expression whose left operand is synthetic but whose right operand is
        // at (4, 2) is located at (4, 2).
        return first instanceof Loc.RealLoc ? first : second;
    }

    private static Loc fromFirstName(List<Identifier> names) {
        // Only the first identifier is used, so a name list that is present but empty yields a
        // synthetic location rather than an exception.
        return names.isEmpty() ? Loc._SyntheticLoc() : names.get(0).loc;
    }
}
