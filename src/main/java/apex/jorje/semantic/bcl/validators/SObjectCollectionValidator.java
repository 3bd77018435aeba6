/*
 * Checks the defining type of the called method. When that type is a collection, its element type
 * must have the SOBJECT basic type; when it is a map, its value type must. A violation records a
 * semantic error naming the offending type. A visitor dispatches on the defining type, and every
 * other kind of type is accepted silently. A new ErrorCollector is built and returned for each
 * call, and it is empty when nothing was found.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class SObjectCollectionValidator implements BuiltInMethodValidator {
    public static final BuiltInMethodValidator INSTANCE = new SObjectCollectionValidator();

    private SObjectCollectionValidator() {}

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expr) {
        ErrorCollector errors = ErrorCollector.create();
        expr.getMethod()
                .getDefiningType()
                .accept(
                        new TypeInfoVisitor.Default<Void>() {
                            @Override
                            protected Void _default(TypeInfo info) {
                                return null;
                            }

                            @Override
                            public Void visit(CollectionTypeInfo info) {
                                // Only the basic type of the element is compared. The whole
                                // collection type is passed as the message argument, so the error
                                // names the full type rather than just the element.
                                if (info.getElementType().getBasicType() != BasicType.SOBJECT) {
                                    errors.add(
                                            new SemanticException(
                                                    expr,
                                                    I18nSupport.getString(
                                                            "method.invalid.sobject.collection",
                                                            new Object[] {info})));
                                }
                                return null;
                            }

                            @Override
                            public Void visit(MapTypeInfo info) {
                                // Map keys are not checked; only the value type must be an
                                // SObject.
                                if (info.getValueType().getBasicType() != BasicType.SOBJECT) {
                                    errors.add(
                                            new SemanticException(
                                                    expr,
                                                    I18nSupport.getString(
                                                            "method.invalid.sobject.map", new Object[] {info})));
                                }
                                return null;
                            }
                        });

        return errors;
    }
}
