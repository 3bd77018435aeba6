/*
 * Models one Apex class declaration as an AST node and compiles it to a single class file. The
 * constructor sorts the declaration's members into fields, methods, properties, inner types, and
 * static and instance statement lists. It then adds generated members: a static initializer for
 * top-level classes, a clone method, constructor-related methods and bridge methods. traverse,
 * validate and emit each visit these parts in a fixed order, with the class pushed on the scope or
 * class stack around the walk. emit gathers the bytes of this class and of its inner types into
 * one CompilationOutput.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.objectweb.asm.Opcodes;

/**
 * AST node for a user-defined class.
 */
public class UserClass extends Compilation {
    /**
     * The body.
     */
    private final ClassDecl body;

    /**
     * The default type descriptor for this class.
     */
    private final UserTypeInfo classType;

    /**
     * The fields declared on this class, static and non-static.
     */
    private final List<Field> fields;

    /**
     * The methods on this class.
     */
    private final List<Method> methods;

    /**
     * The inner types.
     */
    private final List<Compilation> innerTypes;

    /**
     * The static declaration statements.
     */
    private final List<Statement> staticStatements;

    /**
     * The instance statements of this class. This <b>includes</b> non-static field declarations
     * and synthetic statements for non-static properties.
     */
    private final List<Statement> statements;

    /**
     * The properties defined on this class.
     */
    private final List<Property> properties;

    /**
     * Holds a UserExceptionMethods when the class name is an exception type name, otherwise a
     * UserClassMethods. It is traversed and validated after the user methods but emitted before
     * them.
     */
    private final AstNode additionalMethods;
    /**
     * Built from the final methods list, so it also sees the generated static initializer and
     * clone methods.
     */
    private final AstNode bridgeMethods;
    /**
     * A ConstructorPreamble over the instance statements, so it covers non-static field
     * declarations and the synthetic markers for non-static properties.
     */
    private final AstNode preamble;

    /**
     * Carries the class type, inner types and properties, and is visited last in traverse,
     * validate and emit.
     */
    private final AdditionalInfo additionalInfo;

    /**
     * A single stateless statement shared by every UserClass's generated clone method, so it must
     * not hold per-class state.
     */
    private static final Statement CLONE_STATEMENT =
            new SimpleStatement() {
                @Override
                public void emit(Emitter emitter) {
                    // ALOAD 0, call clone, ARETURN
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.cloneObject());
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
                }
            };

    /**
     * Shared by every generated clone method: public, and marked as an explicitly executed
     * statement.
     */
    private static final Modifiers CLONE_MODIFIERS =
            Modifiers.builder()
                    .addModifiers(
                            ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC)
                    .build();

    /**
     * Builds the type descriptor first because fields, methods and properties are created against
     * classType. A null enclosingType marks a top-level class, and several member kinds are
     * allowed only in that case.
     */
    public UserClass(SourceFile sourceFile, UserTypeInfo enclosingType, CompilationUnit.ClassDeclUnit x) {
        this.body = x.body;

        // Formal type arguments are resolved here, and any problems are added to this node's
        // errors rather than thrown.
        Map<String, ArgumentTypeInfo> argumentTypeMap =
                ArgumentTypeCalculator.get().resolve(getErrors(), x.body.formalTypeArguments);
        this.classType =
                UserTypeInfo.builder()
                        .setSourceFile(sourceFile)
                        .setEnclosingType(enclosingType)
                        .setTypeRef(x)
                        .setArgumentTypes(argumentTypeMap)
                        .build();

        // Builders keep members in source order, so emitted statements follow declaration order.
        ImmutableList.Builder<Statement> staticStatementBuilder = ImmutableList.builder();
        ImmutableList.Builder<Statement> statementBuilder = ImmutableList.builder();
        ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // Null entries in the member list are skipped before dispatch.
        for (final BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(
                    new BlockMember.SwitchBlock() {
                        @Override
                        public void _case(BlockMember.StmntBlockMember x) {
                            statementBuilder.add(AstNodeFactory.create(x.stmnt));
                        }

                        @Override
                        public void _case(BlockMember.StaticStmntBlockMember x) {
                            // Static blocks are accepted only on top-level classes. On an inner
                            // class an error is recorded and the block is dropped.
                            if (enclosingType == null) {
                                staticStatementBuilder.add(AstNodeFactory.create(x.stmnt));
                            } else {
                                getErrors()
                                        .add(
                                                new SemanticException(
                                                        Location.from(x.stmnt),
                                                        I18nSupport.getString("invalid.inner.type.no.static.blocks")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.FieldMember field) {
                            // One declaration statement can declare several variables. It goes
                            // whole into the static or the instance list by its STATIC modifier,
                            // while createFields adds one Field per declared variable in either
                            // case.
                            FieldDeclarationStatements statement =
                                    AstNodeFactory.create(field.variableDecls);
                            if (statement.getModifiers().has(ModifierTypeInfo.STATIC)) {
                                staticStatementBuilder.add(statement);
                            } else {
                                statementBuilder.add(statement);
                            }

                            fieldBuilder.addAll(FieldFactory.createFields(classType, field.variableDecls));
                        }

                        @Override
                        public void _case(BlockMember.MethodMember method) {
                            methodBuilder.add(MethodFactory.createUserMethod(classType, method.methodDecl));
                        }

                        @Override
                        public void _case(BlockMember.PropertyMember property) {
                            // A member whose property declaration is null is skipped entirely.
                            if (property.propertyDecl != null) {
                                Property theProperty = AstNodeFactory.create(classType, property.propertyDecl);
                                // Only non-static properties add a synthetic executed-statement
                                // marker at the property name to the instance statements. Static
                                // properties add nothing to either statement list.
                                if (!theProperty.getModifiers().has(ModifierTypeInfo.STATIC)) {
                                    statementBuilder.add(
                                            StatementExecuted.createSynthetic(property.propertyDecl.name.loc, true, false));
                                }

                                propertyBuilder.add(theProperty);
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerClassMember innerClass) {
                            // Inner classes are allowed only at top level. Each one also adds a
                            // synthetic marker at its body to the static statements, which inner
                            // interfaces and enums do not.
                            if (enclosingType == null) {
                                staticStatementBuilder.add(
                                        StatementExecuted.createSynthetic(innerClass.body.loc, false, false));
                                // The inner class is built with this classType as its enclosing
                                // type and with the outer unit's package and imports. Because its
                                // enclosingType is then non-null, it rejects static blocks and its
                                // own inner types, so nesting stops at one level.
                                innerTypesBuilder.add(
                                        AstNodeFactory.create(
                                                sourceFile,
                                                classType,
                                                CompilationUnit._ClassDeclUnit(x.packageName, x.imports, innerClass.body)));
                            } else {
                                getErrors()
                                        .add(
                                                new SemanticException(
                                                        innerClass.body.loc,
                                                        I18nSupport.getString("invalid.inner.type.no.inner.types")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                            // Same top-level-only rule as for inner classes, without the
                            // static-statement marker.
                            if (enclosingType == null) {
                                innerTypesBuilder.add(
                                        AstNodeFactory.create(
                                                sourceFile,
                                                classType,
                                                CompilationUnit._InterfaceDeclUnit(
                                                        x.packageName, x.imports, innerInterface.body)));
                            } else {
                                getErrors()
                                        .add(
                                                new SemanticException(
                                                        innerInterface.body.loc,
                                                        I18nSupport.getString("invalid.inner.type.no.inner.types")));
                            }
                        }

                        @Override
                        public void _case(BlockMember.InnerEnumMember innerEnum) {
                            // Same top-level-only rule as for inner interfaces.
                            if (enclosingType == null) {
                                innerTypesBuilder.add(
                                        AstNodeFactory.create(
                                                sourceFile,
                                                classType,
                                                CompilationUnit._EnumDeclUnit(x.packageName, x.imports, innerEnum.body)));
                            } else {
                                getErrors()
                                        .add(
                                                new SemanticException(
                                                        innerEnum.body.loc,
                                                        I18nSupport.getString("invalid.inner.type.no.inner.types")));
                            }
                        }
                    });
        }

        // Statement and field lists are frozen before the generated methods are added.
        this.staticStatements = staticStatementBuilder.build();
        this.statements = statementBuilder.build();
        this.fields = fieldBuilder.build();

        // Only top-level classes get the generated static initializer. Inner classes get none,
        // even when they declare static fields.
        if (enclosingType == null) {
            methodBuilder.add(createClinit());
        }
        // Every class gets a generated clone, placed after the user methods.
        methodBuilder.add(createClone());
        this.methods = methodBuilder.build();

        this.properties = propertyBuilder.build();
        this.innerTypes = innerTypesBuilder.build();

        this.preamble = new ConstructorPreamble(this.statements);
        // The choice rests only on the class's Apex name. For example, a class whose name
        // TypeName.isException accepts gets UserExceptionMethods instead of the
        // default-constructor holder.
        this.additionalMethods =
                TypeName.isException(classType.getApexName())
                        ? new UserExceptionMethods(classType)
                        : new UserClassMethods(classType);
        // Must come after methods is built, since the creator takes that list.
        this.bridgeMethods = new BridgeMethodCreator(this.methods);

        this.additionalInfo =
                AdditionalInfo.builder()
                        .setType(classType)
                        .setInnerTypes(innerTypes)
                        .setProperties(properties)
                        .build();
    }

    /**
     * The declared return type is the class itself, while the emitted signature returns Object.
     * The body is the shared CLONE_STATEMENT.
     */
    private Method createClone() {
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(classType)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT)
                        .setName("clone")
                        .setDuckTyped()
                        .setModifiers(CLONE_MODIFIERS)
                        .setGenerated(Generated.ANONYMOUS),
                CLONE_STATEMENT);
    }

    /**
     * The generated method's root statement forwards traverse, validate and emit to each static
     * statement in source order.
     */
    private Method createClinit() {
        Statement root =
                new Statement() {
                    @Override
                    public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                        // Reads the staticStatements field when it is called, not when the method
                        // is created, so it sees the final list.
                        for (AstNode node : staticStatements) {
                            node.traverse(visitor, scope);
                        }
                    }

                    @Override
                    public final void validate(SymbolResolver symbols, ValidationScope scope) {
                        for (AstNode node : staticStatements) {
                            node.validate(symbols, scope);
                        }
                    }

                    @Override
                    public void emit(Emitter emitter) {
                        Emit body =
                                new Emit() {
                                    @Override
                                    public void emit(Emitter emitter) {
                                        for (Statement statement : staticStatements) {
                                            statement.emit(emitter);
                                        }
                                    }
                                };

                        // The static statements are emitted inside a SystemModeEmit wrapper for
                        // this class type, not written directly.
                        SystemModeEmit.builder().setType(classType).setBody(body).build().emit(emitter);
                    }

                    @Override
                    public Loc getLoc() {
                        // The root has no source position of its own.
                        return Loc._SyntheticLoc();
                    }
                };

        // The static initializer's modifiers are located at the class name, so anything reported
        // against them points there.
        Modifiers modifiers =
                Modifiers.builder()
                        .setLoc(body.name.loc)
                        .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.STATIC)
                        .build();
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Returns the type of this class.
     */
    public UserTypeInfo getType() {
        return this.classType;
    }

    /**
     * Returns the instance statements of this class.
     */
    public List<Statement> getStatements() {
        return this.statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushes this class so children are visited with it in scope. visitEnd and pop run even
        // when visit returns false and the children are skipped.
        scope.push(this);

        if (visitor.visit(this, scope)) {
            // Children are visited in this order: modifiers, inner types, fields, properties,
            // preamble, methods, generated methods, bridges, then additionalInfo.
            classType.getModifiers().traverse(visitor, scope);

            for (Compilation innerType : innerTypes) {
                innerType.traverse(visitor, scope);
            }

            for (Field field : fields) {
                field.traverse(visitor, scope);
            }

            for (Property property : properties) {
                property.traverse(visitor, scope);
            }

            preamble.traverse(visitor, scope);

            for (Method method : methods) {
                method.traverse(visitor, scope);
            }

            additionalMethods.traverse(visitor, scope);
            bridgeMethods.traverse(visitor, scope);
            additionalInfo.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The pop sits in finally, so the scope is restored after an early return or an exception.
        scope.push(this);
        try {
            // Name and package/import checks add to the same error list that the constructor used
            // for its member errors.
            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.CLASS);

            PackageImportCalculator.get().resolve(getErrors(), classType.getTypeRef());

            // When markInvalid returns true, none of the members are validated.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }

            for (Field field : fields) {
                field.validate(symbols, scope);
            }

            for (Property property : properties) {
                property.validate(symbols, scope);
            }

            preamble.validate(symbols, scope);

            for (Method method : methods) {
                method.validate(symbols, scope);
            }

            additionalMethods.validate(symbols, scope);
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);

            // Modifiers are validated last here, whereas traverse visits them first.
            classType.getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The class context pushed next owns the ClassWriter that all member emission writes into.
        CompilationOutput.Builder output = CompilationOutput.builder(classType);

        ClassStack.ClassContext clazz = ClassStack.ClassContext.builder().setType(classType).build();
        emitter.getClassStack().push(clazz);
        try {
            // Emit Modifier Annotations
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());

            classType.getModifiers().emit(emitter);

            emitter.getAnnotationVisitor().unset();

            // Emit Inner Types
            for (Compilation innerType : innerTypes) {
                // Inner types are emitted while this class's context is still on the stack, and
                // their outputs are added to this class's output.
                innerType.emit(emitter);
                output.add(innerType.getOutput());
            }

            // Emit Fields
            for (Field field : fields) {
                field.emit(emitter);
            }

            // Emit Properties
            for (Property property : properties) {
                property.emit(emitter);
            }

            // Emit Special Methods First
            additionalMethods.emit(emitter);

            // Emit User Methods
            for (Method method : methods) {
                method.emit(emitter);
            }

            // Emit Bridge Methods
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // Runs in finally, so the stack is popped and whatever bytes the writer holds are
            // stored as output even when emission throws.
            emitter.getClassStack().pop();

            output.setBytes(clazz.getClassWriter().toByteArray());

            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        // The location of the whole class body.
        return body.loc;
    }
}
