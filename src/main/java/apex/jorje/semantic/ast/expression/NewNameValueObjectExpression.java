/*
 * Builds an object from name/value pairs, as in new T(a = x, b = y). The constructor turns each
 * pair into a Parameter holding the name and value expression. validate resolves the type, accepts
 * only SObjectTypeInfo, AuraComponentTypeInfo and VfComponentTypeInfo, and for concrete sObject
 * types binds each name to a field and runs store checks on it, keeping the results in the
 * Parameter. emit takes one of two paths: SObjectTypeInfo sets fields through setter calls, and
 * the component types receive a String-to-Object map passed to their constructor.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class NewNameValueObjectExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    private final List<Parameter> parameters;

    public NewNameValueObjectExpression(Expr.NewExpr expr, ObjectCreator.NameValueCreator creator) {
        this.loc = expr.loc;
        this.typeRef = creator.type;

        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (NameValueParameter entry : creator.keyValues.values) {
            Expression expression = AstNodeFactory.create(entry.value);
            builder.add(new Parameter(entry.name, expression));
        }
        this.parameters = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Parameter parameter : parameters) {
                parameter.expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(typeRef);
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) type).getErrors());
            return;
        }

        // The visitor returns true for every type except the three overridden ones, so any other
        // type is rejected here with a message naming it.
        boolean isInvalidType = type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return true;
            }
            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return false;
            }
            @Override
            public Boolean visit(AuraComponentTypeInfo type) {
                return false;
            }
            @Override
            public Boolean visit(VfComponentTypeInfo type) {
                return false;
            }
        }).booleanValue();

        if (isInvalidType) {
            scope.markInvalid(this, I18nSupport.getString("invalid.name.value.pair.constructor", type));
            return;
        }

        VariableValidateStoreVisitor visitor = new VariableValidateStoreVisitor(symbols, scope);
        for (Parameter parameter : parameters) {
            // Only concrete sObject types have their names bound to fields; for the component
            // types fieldInfo stays null and the names become map keys during emit.
            if (SObjectTypeInfoUtil.isConcreteSObject(type)) {
                parameter.fieldInfo = (SObjectFieldInfo) type.fields().get(symbols, false, parameter.name.value);
                // A null lookup means no such field; the node is marked invalid, but the loop goes
                // on so every unknown name is reported.
                if (parameter.fieldInfo == null) {
                    scope.markInvalid(this, I18nSupport.getString("field.does.not.exist", parameter.name.value));
                } else {
                    // The context carries this expression's location, and the store visitor checks
                    // that the field can be assigned.
                    parameter.context = new VariableVisitor.Context(loc);
                    parameter.fieldInfo.accept(visitor, parameter.context);
                }
            }

            // Each value is validated whether or not its field was found, and a failed value marks
            // the whole expression invalid.
            parameter.expression.validate(symbols, scope);
            if (scope.isInvalid(parameter.expression)) {
                scope.markInvalid(this);
            }
        }

        // Reached even when some parameter failed; the scope's invalid mark is what records the
        // failure.
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        // Dispatches on the validated type: SObjectTypeInfo takes the field-setter path, and the
        // component types take the default map path.
        getType().accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Stack plan: two target references, then a String-to-Object map is created,
                // duplicated and constructed; each pair duplicates the map, pushes the name and
                // value and calls put; at the end the map is passed to the target constructor,
                // leaving one target reference. With two pairs, put runs twice and the map is
                // passed once.
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emitType(loc, NEW, MapTypeInfo.STRING_TO_OBJECT);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(MapTypeInfo.STRING_TO_OBJECT));

                for (Parameter parameter : parameters) {
                    emitter.emit(loc, DUP);
                    emitter.push(loc, parameter.name.value);
                    parameter.expression.emit(emitter);
                    emitter.emit(loc, MapMethods.put(MapTypeInfo.STRING_TO_OBJECT));
                    // Discards put's return value so only the map reference stays under the next
                    // pair.
                    emitter.emit(loc, POP);
                }

                emitter.emit(loc, ObjectMethods.constructor(type, MapTypeInfo.STRING_TO_OBJECT));
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // NEW, DUP and the no-argument constructor leave one sObject reference; each pair
                // duplicates it, pushes the converted value and the field's bytecode name, and
                // calls the field's setter.
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));

                for (Parameter parameter : parameters) {
                    emitter.emit(loc, DUP);
                    parameter.expression.emit(emitter);
                    // Converts the value from its own type to the declared field type before the
                    // setter receives it.
                    TypeConversion.emit(loc, emitter, parameter.expression.getType(), parameter.fieldInfo.getType());
                    emitter.push(loc, parameter.fieldInfo.getByteCodeName());
                    emitter.emit(loc, parameter.fieldInfo.getImpl().getMethodsForEmit().setValueMethod());
                }

                // Mark the SObject's initialization as completed once all fields are set.
                emitter.emit(loc, DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));

                return null;
            }
        });

        // As a statement the result is unused, so the remaining reference is popped.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * name and expression are fixed when the node is built; fieldInfo and context are filled in by
     * validate for concrete sObject types only, and the sObject emit path reads fieldInfo.
     */
    private static class Parameter {
        final Identifier name;
        final Expression expression;

        /**
         * Stays null unless validate finds a matching field on a concrete sObject type.
         */
        SObjectFieldInfo fieldInfo;
        VariableVisitor.Context context;

        Parameter(Identifier name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }
    }
}
