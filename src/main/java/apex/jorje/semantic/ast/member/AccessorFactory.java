/*
 * Builds the synthetic getter and setter Method nodes for a property declaration. Both accessors
 * are named by prefixing the property name and get their body from createRoot: the user's accessor
 * statement when one was given, otherwise a default Statement built here. Each default statement
 * resolves the backing variable during validate, caches it as a FieldInfo, and later emits
 * bytecode that reads or writes that field directly. Trigger units use variants that reach the
 * field through the trigger instance instead of this or a static slot.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.Opcodes;

import java.util.Collections;

class AccessorFactory {
    /**
     * Prepended by name(). For a property count, both accessors are named "__sfdc_count" and
     * differ only by parameters and return type.
     */
    private static final String PROPERTY_PREFIX = "__sfdc_";
    /**
     * Name of the setter's single synthetic parameter. In an instance setter it occupies local
     * slot 1, which is the slot the default setters load.
     */
    private static final String PARAM_NAME = "value";

    public static String name(String name) {
        return PROPERTY_PREFIX + name;
    }

    /**
     * Builds the setter: it returns void and takes one parameter of the property's declared type.
     * Its name carries the property name's location. The given modifiers are used as is, and a
     * present stmnt replaces the default store body.
     */
    public static Method createSetter(TypeInfo classType, PropertyDecl body, Modifiers modifiers,
                                      Optional<Stmnt> stmnt) {
        FormalParameter formalParameter = FormalParameter._FormalParameter(
                Collections.emptyList(),
                body.type,
                Identifier._Identifier(Loc._SyntheticLoc(), PARAM_NAME));

        // The unit type picks the default body. Trigger units store through the trigger instance;
        // every other unit stores through this or a static field.
        Statement setter = classType.getUnitType() != UnitType.TRIGGER ? defaultSetter(body) : defaultTriggerSetter(body);
        return new Method(MethodInfo
                .builder()
                .setDefiningType(classType)
                .setReturnType(ApexTypeInfo.VOID)
                .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                .setModifiers(modifiers)
                .setFormalParameters(formalParameter)
                .setGenerated(Generated.ANONYMOUS_PROXIED)
                .setPropertyAccessor(),
                createRoot(stmnt, setter)
        );
    }

    /**
     * Builds the getter: it has no parameters, its return type is the property's TypeRef rather
     * than a resolved type, and it is otherwise configured like the setter.
     */
    public static Method createGetter(TypeInfo classType, PropertyDecl body, Modifiers modifiers,
                                      Optional<Stmnt> stmnt) {
        Statement getter = classType.getUnitType() != UnitType.TRIGGER ? defaultGetter(body) : defaultTriggerGetter(body);
        return new Method(MethodInfo
                .builder()
                .setDefiningType(classType)
                .setTypeRef(body.type)
                .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                .setModifiers(modifiers)
                .setGenerated(Generated.ANONYMOUS_PROXIED)
                .setPropertyAccessor(),
                createRoot(stmnt, getter)
        );
    }

    /**
     * Chooses the accessor body. A written accessor statement is turned into a semantic Statement
     * by AstNodeFactory, and only when it is absent does the generated default get used.
     */
    private static Statement createRoot(Optional<Stmnt> stmnt, final Statement defaultStatement) {
        return stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                return defaultStatement;
            }
        });
    }

    /**
     * Default setter body for non-trigger units. It has no child nodes, so traverse visits
     * nothing. All lookup happens in validate, which must run before emit because emit reads the
     * fieldInfo it stores.
     */
    private static Statement defaultSetter(final PropertyDecl body) {
        final Loc loc = body.name.loc;
        return new Statement() {
            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                // Marks the body as returnable, since emit ends with its own RETURN rather than
                // relying on a written return statement.
                setReturnable(true);

                // Looks up the property name as an object-context variable of the type currently
                // being validated. The cast below assumes the result is a FieldInfo.
                Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), body.name);

                VariableValidateStoreVisitor visitor = new VariableValidateStoreVisitor(symbols, scope);
                variable.accept(visitor, new VariableVisitor.Context());
                // Store errors are attached to this synthetic statement instead of being thrown.
                scope.markInvalid(this, visitor.getErrors());

                this.fieldInfo = (FieldInfo) variable;
            }

            @Override
            public void emit(Emitter emitter) {
                // A final field is checked before the store. Its current value is loaded
                // (statically or via this) and passed to SystemMethods.checkFinal.
                if (fieldInfo.getModifiers().has(ModifierTypeInfo.FINAL)) {
                    if (fieldInfo.getModifiers().has(ModifierTypeInfo.STATIC)) {
                        emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, fieldInfo);
                    } else {
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                    }

                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
                }

                // Slot 0 is this for an instance setter. In the static branch it is the only push
                // before PUTSTATIC, so there it must hold the value parameter, as slot 0 of a
                // static method does.
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                if (!fieldInfo.getModifiers().has(ModifierTypeInfo.STATIC)) {
                    emitter.emitVar(loc, Opcodes.ALOAD, 1);
                    emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);
                } else {
                    emitter.emitField(loc, Opcodes.PUTSTATIC, fieldInfo);
                }

                emitter.emit(loc, Opcodes.RETURN);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

    /**
     * Trigger variant of defaultSetter. Field.emit strips STATIC from trigger fields, so every
     * store here is a PUTFIELD on the object returned by getTriggerInstance, with the value taken
     * from slot 1.
     */
    private static Statement defaultTriggerSetter(final PropertyDecl body) {
        final Loc loc = body.name.loc;
        return new Statement() {
            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(true);

                Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), body.name);

                VariableValidateStoreVisitor visitor = new VariableValidateStoreVisitor(symbols, scope);
                variable.accept(visitor, new VariableVisitor.Context());
                scope.markInvalid(this, visitor.getErrors());

                this.fieldInfo = (FieldInfo) variable;
            }

            @Override
            public void emit(Emitter emitter) {
                // The final check reads the current value through the trigger instance rather than
                // through this or a static slot.
                if (fieldInfo.getModifiers().has(ModifierTypeInfo.FINAL)) {
                    emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
                }

                emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                emitter.emitVar(loc, Opcodes.ALOAD, 1);

                emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);

                emitter.emit(loc, Opcodes.RETURN);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

    /**
     * Default getter body. It validates the property name as a readable variable, then emits a
     * static or instance field load, chosen by the field's modifiers, followed by ARETURN.
     */
    private static Statement defaultGetter(final PropertyDecl body) {
        final Loc loc = body.name.loc;
        return new Statement() {
            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(true);

                Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), body.name);

                // The load visitor is built without the validation scope, unlike the store visitor
                // used by the setters.
                VariableValidateLoadVisitor visitor = new VariableValidateLoadVisitor(symbols);
                variable.accept(visitor, new VariableVisitor.Context());
                scope.markInvalid(this, visitor.getErrors());

                this.fieldInfo = (FieldInfo) variable;
            }

            @Override
            public void emit(Emitter emitter) {
                if (fieldInfo.getModifiers().has(ModifierTypeInfo.STATIC)) {
                    emitter.emitField(loc, Opcodes.GETSTATIC, fieldInfo);
                } else {
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
                }
                emitter.emit(loc, Opcodes.ARETURN);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

    /**
     * Trigger variant of defaultGetter. It always loads the field from the trigger instance,
     * because trigger fields are emitted as instance fields.
     */
    private static Statement defaultTriggerGetter(final PropertyDecl body) {
        final Loc loc = body.name.loc;
        return new Statement() {
            public FieldInfo fieldInfo;

            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(true);

                Variable variable = symbols.lookupVariableInfo(IdentifierContext.OBJECT, symbols.types().current(), body.name);

                VariableValidateLoadVisitor visitor = new VariableValidateLoadVisitor(symbols);
                variable.accept(visitor, new VariableVisitor.Context());
                scope.markInvalid(this, visitor.getErrors());

                this.fieldInfo = (FieldInfo) variable;
            }

            @Override
            public void emit(Emitter emitter) {
                // Pushes the trigger object that owns the field so the following GETFIELD has a
                // receiver.
                emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
                emitter.emit(loc, Opcodes.ARETURN);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
    }

}
