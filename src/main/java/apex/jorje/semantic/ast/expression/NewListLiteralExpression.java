/*
 * Compiles a list literal. validate checks the single type argument, validates every element and
 * checks each element's assignability to the element type. emit creates the list and appends the
 * elements one at a time in source order.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

/**
 * Construct a list with an initializer, like: {@code new List<Integer>{1}; }.
 */
public class NewListLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;
    private CollectionTypeInfo.ListTypeInfo type;

    public NewListLiteralExpression(Expr.NewExpr expr, ObjectCreator.ListLiteralCreator x) {
        this.loc = expr.loc;
        this.types = x.types;
        this.elements = AstNodeFactory.createExpressions(x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for(Expression element : elements) {
                element.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A list literal needs exactly one type argument, the same rule and message as the
        // initializer form.
        if (types.size() != 1) {
            scope.markInvalid(this, I18nSupport.getString("invalid.list.init"));
            return;
        }

        TypeInfo elementType = symbols.lookupTypeInfo(types.get(0));
        // An unresolved element type is recorded as invalid, but element validation still runs.
        if (UnresolvedTypeInfoUtil.isUnresolved(elementType)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) elementType).getErrors());
        }
        if (elementType.equals(ApexTypeInfo.SOBJECT)) {
            // An SObject element type is rejected when the resolver's version is below V164,
            // before any element is validated.
            if (Version.V164.isGreaterThan(VersionUtil.get(symbols))) {
                scope.markInvalid(this, I18nSupport.getString("invalid.sobject.list"));
                return;
            }
        }
        // Every element is validated, so each bad element adds its own error instead of stopping
        // at the first.
        for(Expression element : elements) {
            element.validate(symbols, scope);
            if (scope.isInvalid(element)) {
                // An invalid element makes this expression invalid; go on with the remaining elements.
                scope.markInvalid(this);
                continue;
            }

            // Each element must be assignable to the element type; for example, a String element
            // in a List<Integer> literal is reported with both types.
            if (!Distance.get().canAssign(symbols, element.getType(), elementType)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.list.initial.type",
                        new Object[]{elementType, element.getType()}));
            }
        }
        // The list type is set even when some elements were invalid; only the type-argument and
        // SObject checks return before it.
        this.type = TypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, NEW, type);
        emitter.emit(loc, DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        // For each element the list is duplicated, the element is emitted and converted or cast to
        // the element type, and addNoReturn consumes the copy and the value. The original
        // reference stays on the stack, so {1, 2} runs this sequence twice.
        for(Expression element : elements) {
            emitter.emit(loc, DUP);
            element.emit(emitter);
            TypeConversion.emitAndCheckCast(loc, emitter, element.getType(), type.getElementType());
            emitter.emit(loc, ListMethods.addNoReturn(type));
        }

        // A top-level literal discards the finished list.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
