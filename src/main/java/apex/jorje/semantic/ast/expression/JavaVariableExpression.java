/*
 * Models reading a static field of a Java class, written as a dotted name. validate() rejects the
 * node when the current source file's isTrusted() is false. Otherwise it splits the names into a
 * class part and a field name, finds the field by reflection, stores it and sets the node's type
 * from the field's Java type. emit() then pushes the field name and calls a runtime static-field
 * getter on the declaring class. emit() needs the field that validate() stored.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.lang.reflect.Field;

public class JavaVariableExpression extends Expression {

    private final Expr.JavaVariableExpr expr;
    private final PrintContext ctx;
    /**
     * Set only by a successful validate(), and read by emit().
     */
    private Field field;

    public JavaVariableExpression(Expr.JavaVariableExpr expr) {
        this.expr = expr;
        this.ctx = new PrintContext();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node has no children, so the visit result is not checked and visitEnd always
        // follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!symbols.types().current().getSourceFile().isTrusted()) {
            scope.markInvalid(this, I18nSupport.getString("illegal.java.expression"));
            return;
        }

        // At least two names are needed, one for the class and one for the field.
        if (expr.names.size() <= 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.java.expression"));
            return;
        }

        // All names except the last are printed as the class name, and the last becomes the field
        // name.
        final String className =
                PrinterUtil.get()
                        .getFactory()
                        .dottedIdentifier()
                        .print(expr.names.subList(0, expr.names.size() - 1), ctx);
        final String fieldName =
                PrinterUtil.get()
                        .getFactory()
                        .identifierPrinter()
                        .print(expr.names.get(expr.names.size() - 1), ctx);

        // attempt to find the class
        final Class clazz = JavaTypeInfoUtil.get().lookupClass(className);
        if (clazz == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString("invalid.java.expression.class.not.found", className));
            return;
        }

        // attempt to look up the field
        try {
            // getDeclaredField finds only fields declared on this exact class, not inherited ones.
            // It also finds fields of any access level.
            this.field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException x) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString(
                            "invalid.java.expression.field.not.found", fieldName, className));
            return;
        }

        // The expression's type is the Java type info for the field's declared class, created if
        // it does not yet exist.
        setType(JavaTypeInfoUtil.get().getOrCreate(field.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        // The defining type comes from the field's declaring class, which for getDeclaredField is
        // the class that was looked up.
        final TypeInfo definingType =
                JavaTypeInfoUtil.get().getOrCreate(field.getDeclaringClass());
        // The field name is pushed as the single String argument for the getter call below.
        emitter.push(expr.loc, field.getName());

        // Builds a static call to __sfdc_getStaticField on the defining type, with a signature
        // built from Object and String. The field is fetched by name at run time rather than by a
        // direct field access.
        final AsmMethod asmMethod =
                AsmMethod.builder()
                        .setDefiningTypeAsByteCodeName(definingType)
                        .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.STRING)
                        .setFunction("__sfdc_getStaticField")
                        .invokeStatic()
                        .build();
        emitter.emit(expr.loc, asmMethod);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
