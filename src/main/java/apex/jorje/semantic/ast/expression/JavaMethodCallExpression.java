/*
 * Models a call to a static Java method, written as a dotted name with arguments. validate()
 * rejects the node when the current source file's isTrusted() is false. Otherwise it validates the
 * arguments, splits the names into a class part and a method name, loads the class by reflection
 * and looks the method up by argument types. The resolved method is kept in the `method` field.
 * emit() uses it to convert each argument, invoke the method and balance the operand stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class JavaMethodCallExpression extends Expression {

    private final Expr.JavaMethodCallExpr expr;
    private final PrintContext ctx;
    private final List<Expression> parameters;
    /**
     * Set only by a successful validate(). emit() uses it for the declared parameter types, the
     * ASM call and whether a return value exists.
     */
    private MethodInfo method;

    public JavaMethodCallExpression(Expr.JavaMethodCallExpr expr) {
        this.expr = expr;
        // The print context is used only to print the name parts into the class and method
        // strings.
        this.ctx = new PrintContext();
        this.parameters =
                AstNodeFactory.createExpressions(expr.actualParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The check runs before any argument is validated, so a rejected file reports only this
        // one error.
        if (!symbols.types().current().getSourceFile().isTrusted()) {
            scope.markInvalid(this, I18nSupport.getString("illegal.java.expression"));
            return;
        }

        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // Every argument is validated, even after an earlier one fails, so errors from all
        // arguments are reported. Each argument's type goes into the list in call order.
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }
        // This local list of argument types hides the field of the same name. From here on,
        // `this.parameters` is needed to reach the argument nodes.
        final List<TypeInfo> parameters = builder.build();

        // One invalid argument makes the whole call invalid with no added message.
        if (scope.isInvalid(this.parameters)) {
            scope.markInvalid(this);
            return;
        }

        // At least two names are needed, one for the class and one for the method. A single name
        // is rejected here.
        if (expr.names.size() <= 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.java.expression"));
            return;
        }

        // All names except the last are printed as the class name. With names a, b, c, the class
        // comes from a and b and the method name is c.
        final String className =
                PrinterUtil.get()
                        .getFactory()
                        .dottedIdentifier()
                        .print(expr.names.subList(0, expr.names.size() - 1), ctx);
        final String methodName =
                PrinterUtil.get()
                        .getFactory()
                        .identifierPrinter()
                        .print(expr.names.get(expr.names.size() - 1), ctx);

        // attempt to find the class
        final Class clazz = JavaTypeInfoUtil.get().lookupClass(className);
        // A class that cannot be loaded is reported by its printed name.
        if (clazz == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString("invalid.java.expression.class.not.found", className));
            return;
        }

        // create the type info
        final TypeInfo definingType = JavaTypeInfoUtil.get().createJava(clazz);

        // build and lookup the method
        final Signature signature =
                SignatureFactory.create(methodName, ApexTypeInfo.VOID, parameters);
        // The method is looked up on the Java class's type info by name and argument types, so
        // overloads are chosen by the argument types gathered above.
        method = symbols.lookupMethodInfo(IdentifierContext.TYPE_REF, definingType, signature);
        if (method == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString(
                            "invalid.java.expression.method.not.found", signature, className));
            return;
        }

        // verify that the method is static
        if (!method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString(
                            "invalid.java.expression.method.not.static", methodName, className));
            return;
        }

        // The expression takes the method's declared return type.
        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // `i` walks the declared parameter types in step with the arguments. Each argument is
        // converted from its own type to the matching parameter type.
        int i = 0;
        for (Expression expression : parameters) {
            expression.emit(emitter);
            TypeConversion.emit(
                    expr.loc,
                    emitter,
                    expression.getType(),
                    method.getParameterTypes().get(i++));
        }

        // emit the call
        emitter.emit(expr.loc, method.getAsmMethod());
        // A top-level call that returns a value would leave it unused on the stack, so it is
        // popped.
        if (isTopLevel() && method.hasReturnValue()) {
            // pop anything not void.
            emitter.emit(expr.loc, Opcodes.POP);
        }
        // Together with the check above, this always leaves one value for a nested call and none
        // for a top-level one.
        if (!isTopLevel() && !method.hasReturnValue()) {
            // a nested call to a void method still needs a value on the stack
            emitter.emit(expr.loc, Opcodes.ACONST_NULL);
        }
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
