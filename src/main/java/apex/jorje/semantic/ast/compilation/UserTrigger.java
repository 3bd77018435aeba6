/*
 * Builds the semantic tree for a trigger declaration, then validates it and emits its bytecode.
 * The constructor sorts each block member. Statements, field initializers and synthetic markers
 * for properties and inner classes go, in source order, into one list that becomes the body of a
 * generated "invoke" method. Fields, properties, methods and inner types each go into their own
 * immutable list. validate must run before emit, because validate sets the target SObject type
 * that emit records. traverse, validate and emit all walk inner types, fields, properties, methods
 * and then the additional info, in that order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableStoreExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserTrigger extends Compilation {
    /**
     * The type that owns every member built here, including the generated invoke method and
     * constructor; it is built from the source file and the trigger declaration.
     */
    private final UserTypeInfo triggerType;
    private final Loc loc;
    private final Identifier name;
    private final Identifier targetName;
    private final List<TriggerUsage> usages;
    /**
     * Ordered statements that make up the body of invoke: plain statements, field declaration
     * statements, and the synthetic property and inner-class entries.
     */
    private final List<AstNode> invokeStatements;
    private final List<Compilation> innerTypes;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;
    private final AdditionalInfo additionalInfo;
    /**
     * Not final: it stays null until validate finds a concrete SObject for the target name, and
     * emit reads it from there.
     */
    private TypeInfo targetTypeInfo;

    public UserTrigger(SourceFile sourceFile, CompilationUnit.TriggerDeclUnit trigger) {
        loc = trigger.loc;
        name = trigger.name;
        triggerType = UserTypeInfo.builder()
                .setSourceFile(sourceFile)
                .setTypeRef(trigger)
                .build();
        targetName = trigger.target;
        // Usage errors go into this compilation's error list now, so the markInvalid check in
        // validate takes them into account.
        usages = TriggerUsageCalculator.get().resolve(getErrors(), trigger.usages);

        ImmutableList.Builder<AstNode> invokeStatementsBuilder = ImmutableList.builder();
        ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();
        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();

        // Null members are dropped before the switch, so no case below sees a null member.
        for (final BlockMember member : AstNodeFactory.filterNotNull(trigger.members.values)) {
            member._switch(new BlockMember.SwitchBlock() {
                public void _case(BlockMember.StmntBlockMember x) {
                    invokeStatementsBuilder.add(AstNodeFactory.create(x.stmnt));
                }

                // A static statement block is not expected in a trigger body; reaching this case
                // throws.
                public void _case(BlockMember.StaticStmntBlockMember x) {
                    throw new UnreachableCodeException();
                }

                public void _case(BlockMember.FieldMember field) {
                    // A field declaration feeds two lists: its statement goes into invoke, so
                    // initializers run there, and its Field members go into fields.
                    FieldDeclarationStatements statement = AstNodeFactory.create(field.variableDecls);
                    invokeStatementsBuilder.add(statement);
                    fieldBuilder.addAll(FieldFactory.createFields(triggerType, field.variableDecls));
                }

                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(triggerType, method.methodDecl));
                }

                public void _case(BlockMember.PropertyMember property) {
                    // A property with a null declaration adds nothing to any list.
                    if (property.propertyDecl != null) {
                        // For each property, invoke gets a synthetic executed-statement marker at
                        // the property name, then a null literal, then a store to a variable named
                        // after the property.
                        invokeStatementsBuilder.add(StatementExecuted.createSynthetic(property.propertyDecl.name.loc, true, false));
                        invokeStatementsBuilder.add(new LiteralExpression((Expr.LiteralExpr) Expr._LiteralExpr(Literal._NullLiteral(property.propertyDecl.name.loc))));
                        invokeStatementsBuilder.add(new VariableStoreExpression((Expr.VariableExpr) JadtFactory.variableExpr(Optional._None(), property.propertyDecl.name)));
                        propertyBuilder.add(AstNodeFactory.create(triggerType, property.propertyDecl));
                    }
                }

                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Inner classes also add a synthetic marker to invoke; interfaces and enums
                    // below do not.
                    invokeStatementsBuilder.add(StatementExecuted.createSynthetic(innerClass.body.loc, false, false));
                    // Each inner type is compiled as its own class, interface or enum unit that
                    // reuses the trigger's package name and imports, with triggerType passed as
                    // the owner.
                    innerTypesBuilder.add(AstNodeFactory.create(sourceFile, triggerType,
                            CompilationUnit._ClassDeclUnit(trigger.packageName, trigger.imports, innerClass.body)));
                }

                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    innerTypesBuilder.add(AstNodeFactory.create(sourceFile, triggerType,
                            CompilationUnit._InterfaceDeclUnit(trigger.packageName, trigger.imports, innerInterface.body)));
                }

                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    innerTypesBuilder.add(AstNodeFactory.create(sourceFile, triggerType,
                            CompilationUnit._EnumDeclUnit(trigger.packageName, trigger.imports, innerEnum.body)));
                }
            });
        }
        invokeStatements = invokeStatementsBuilder.build();
        innerTypes = innerTypesBuilder.build();
        fields = fieldBuilder.build();
        properties = propertyBuilder.build();
        // invoke() reads invokeStatements, so it must run after that list is built. The generated
        // methods follow the user methods: invoke first, then the constructor.
        methodBuilder.add(invoke())
                .add(emptyConstructor());
        methods = methodBuilder.build();

        // additionalInfo takes innerTypes and properties, so it must be built after both lists are
        // final.
        additionalInfo = AdditionalInfo.builder()
                .setType(triggerType)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
    }

    /**
     * Builds invoke as a void method with the trigger type's modifiers, marked INTERNAL. Its emit
     * writes an executed-statement marker at the trigger name's location, then emits each invoke
     * statement in order.
     */
    private Method invoke() {
        Statement root = new MultiStatement(Loc._SyntheticLoc(), invokeStatements, new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitStatementExecuted(name.loc, false, false);
                for (final AstNode statement : invokeStatements) {
                    statement.emit(emitter);
                }
            }
        });
        return MethodFactory.create(MethodInfo.builder()
            .setDefiningType(triggerType)
            .setReturnType(ApexTypeInfo.VOID)
            .setName("invoke")
            .setModifiers(triggerType.getModifiers())
            .setGenerated(Generated.INTERNAL), root);
    }

    /**
     * Generated constructor named "<init>" with an empty body and the trigger type's modifiers.
     */
    Method emptyConstructor() {
        return MethodFactory.create(MethodInfo.builder()
            .setDefiningType(triggerType)
            .setConstructor()
            .setName("<init>")
            .setModifiers(triggerType.getModifiers())
            .setGenerated(Generated.INTERNAL), Statement.NOOP);
    }

    public UserTypeInfo getType() {
        return triggerType;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // push and pop are paired. When visit returns false, children are skipped, but visitEnd
        // and pop still run.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (final Compilation innerType : innerTypes) {
                innerType.traverse(visitor, scope);
            }
            for (final Field field : fields) {
                field.traverse(visitor, scope);
            }
            for (final Property property : properties) {
                property.traverse(visitor, scope);
            }
            for (final Method method : methods) {
                method.traverse(visitor, scope);
            }
            additionalInfo.traverse(visitor, scope);
            triggerType.getModifiers().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The trigger type stays on the resolver's type stack for the whole of validation; the
        // finally pops it, including on the early returns.
        symbols.types().push(triggerType);
        try {
            IdentifierValidator.get().validate(symbols, getErrors(), name, IdentifierValidator.Type.TRIGGER);
            PackageImportCalculator.get().resolve(getErrors(), triggerType.getTypeRef());
            // If markInvalid returns true for the errors collected so far (identifier, package
            // import and usage errors), the rest of validation is skipped and targetTypeInfo stays
            // null.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }
            // There are two failure paths: an unresolved name marks the trigger invalid with the
            // lookup's own errors, and a resolved type that is not a concrete SObject gets the
            // invalid.trigger.object message. Either way targetTypeInfo is left unset.
            TypeInfo foundTypeInfo = symbols.lookupTypeInfo(targetName.value);
            if (UnresolvedTypeInfoUtil.isUnresolved(foundTypeInfo)) {
                scope.markInvalid(this, ((UnresolvedTypeInfo) foundTypeInfo).getErrors());
                return;
            } else if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.trigger.object", new Object[]{foundTypeInfo}));
                return;
            }
            targetTypeInfo = foundTypeInfo;

            // The virtual table is seeded only from the trigger type's own methods and resolved
            // before any member is validated.
            triggerType.virtualMethods().seed(triggerType.methods());
            triggerType.virtualMethods().resolve();

            for (final Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (final Field field : fields) {
                field.validate(symbols, scope);
            }
            for (final Property property : properties) {
                property.validate(symbols, scope);
            }
            for (final Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            triggerType.getModifiers().validate(symbols, scope);
        } finally {
            symbols.types().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The cast depends on validate having stored a concrete SObject type in targetTypeInfo.
        CompilationOutput.Builder output = CompilationOutput.builder(triggerType);
        output.setTriggerInfo((SObjectTypeInfo) targetTypeInfo, usages);

        ClassStack.ClassContext clazz = ClassStack.ClassContext.builder()
                .setType(triggerType)
                .build();
        // Nested emits write into this class context's writer while it is on the stack; the
        // finally pops it.
        emitter.getClassStack().push(clazz);
        
        try {
            // The annotation visitor points at the class writer only while the type's modifiers
            // are emitted.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            triggerType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (final Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                // Each inner type's output is collected right after it is emitted, so it becomes
                // part of this trigger's output.
                output.add(innerType.getOutput());
            }
            for (final Field field : fields) {
                field.emit(emitter);
            }
            for (final Property property : properties) {
                property.emit(emitter);
            }
            for (final Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            emitter.getClassStack().pop();
            // The bytes and output are set in the finally, after the class context is popped, so
            // setOutput runs even when a member's emit throws.
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
