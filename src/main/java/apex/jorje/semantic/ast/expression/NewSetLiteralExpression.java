/*
 * Models a set literal with a single type argument and a list of element expressions. validate
 * resolves the element type, validates each element and checks that it can be assigned to that
 * type, then stores a set type. emit constructs a set, passing the element count, and adds each
 * element in order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class NewSetLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;

    private CollectionTypeInfo.SetTypeInfo type;

    public NewSetLiteralExpression(Expr.NewExpr expr, ObjectCreator.SetLiteralCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        this.elements = AstNodeFactory.createExpressions(x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> vis, T in) {
        if (vis.visit(this, in)) {
            for (Expression elt : elements) {
                elt.traverse(vis, in);
            }
        }

        vis.visitEnd(this, in);
    }

    @Override
    public void validate(SymbolResolver resolver, ValidationScope scope) {
        // Exactly one type argument is required; otherwise validation stops before any element is
        // examined.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.set.init"));
            return;
        }

        TypeInfo elementType = resolver.lookupTypeInfo(types.get(0));
        if (UnresolvedTypeInfoUtil.isUnresolved(elementType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo)elementType).getErrors());
        }

        // Validation continues past bad elements so that every element's errors are reported; an
        // invalid element skips only its own assignability check.
        for (Expression elt : elements) {
            elt.validate(resolver, scope);
            if (scope.isInvalid(elt)) {
                scope.markInvalid(this);
                continue;
            }

            // An element whose type canAssign rejects for elementType, such as an Integer element
            // in a String set if rejected, is reported naming both types.
            if (!Distance.get().canAssign(resolver, elt.getType(), elementType)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.set.initial.type", elementType, elt.getType()));
            }
        }

        // The set type is stored even after element errors, so the expression keeps a type.
        type = TypeInfoFactory.createSet(elementType);

        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);

        // The element count, boxed as an Integer, goes to the constructor; the literal {1, 2, 3}
        // passes 3.
        emitter.push(loc, elements.size());
        emitter.box(ApexTypeInfo.INTEGER);
        emitter.emit(loc, ObjectMethods.constructor(type, ApexTypeInfo.INTEGER));

        for (Expression elt : elements) {
            // Each element is added through a DUPed set reference, and add's return value is
            // popped, so after the loop only the set reference remains from this code.
            emitter.emit(loc, DUP);
            elt.emit(emitter);

            // Each element is converted to the set's element type before add receives it.
            TypeConversion.emit(loc, emitter, elt.getType(), type.getElementType());

            emitter.emit(loc, SetMethods.add(type));
            emitter.emit(loc, POP);
        }

        // The set is still left on the stack here.
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
