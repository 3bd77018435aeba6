/*
 * Turns an anonymous block into a class. The constructor sorts each block member into executable
 * statements, fields, properties, methods or inner types, and wraps the statements in a generated
 * static execute method listed first among the methods. Field and property declarations also
 * become statements of execute. traverse, validate and emit then walk the members in one fixed
 * order: inner types, fields, properties, methods, then additional info. validate keeps the class
 * type on the resolver's type stack and resolves virtual methods first, while emit writes into a
 * class context pushed on the emitter's class stack and stores the resulting bytes as this unit's
 * output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ImportDecl;
import apex.jorje.data.ast.PackageDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * This class wraps up a class declaration that came from an anonymous block.
 * It is all the members of the class, except for a special method execute
 * that contains all the statements that were originally in the anonymous block.
 */
public class AnonymousClass extends Compilation {

    /**
     * Empty package and import list used when re-wrapping each inner class, interface or enum body
     * as its own compilation unit, so the nested units carry neither.
     */
    private static final Optional<PackageDecl> NO_PACKAGE_NAME = Optional._None();
    private static final List<ImportDecl> EMPTY_IMPORTS = Collections.emptyList();

    /**
     * Built from the source file and the block AST, this is the defining type of execute and of
     * every field, method, property and inner type created here.
     */
    private final UserTypeInfo classType;
    private final Loc loc;
    private final List<Compilation> innerTypes;
    /**
     * Holds the generated execute method first, followed by the declared methods in source order.
     */
    private final Iterable<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;
    /**
     * Statements run by execute, in member order; assigned only after execute() has already been
     * built.
     */
    private final List<AstNode> executeStatements;
    private final AdditionalInfo additionalInfo;

    public AnonymousClass(final SourceFile sourceFile, final CompilationUnit.AnonymousBlockUnit ast) {
        // create class type
        loc = Location.from(ast);
        classType = UserTypeInfo.builder()
                .setSourceFile(sourceFile)
                .setTypeRef(ast)
                .build();

        final ImmutableList.Builder<AstNode> statementBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // always add the special execute method
        methodBuilder.add(execute());

        // Null members are dropped before dispatch, and each remaining member is routed by its
        // kind, so executeStatements keeps the order in which statements and declarations appear.
        for (BlockMember member : AstNodeFactory.filterNotNull(ast.members)) {
            member._switch(new BlockMember.SwitchBlock() {
                @Override
                public void _case(BlockMember.StmntBlockMember x) {
                    // this goes into the execute method
                    statementBuilder.add(AstNodeFactory.create(x.stmnt));
                }

                @Override
                public void _case(BlockMember.StaticStmntBlockMember x) {
                    // Static statement members are not expected inside an anonymous block, so
                    // reaching this case throws.
                    throw new UnreachableCodeException();
                }

                @Override
                public void _case(BlockMember.FieldMember field) {
                    // this goes into the execute method and into the field definitions
                    FieldDeclarationStatements statement = AstNodeFactory.create(field.variableDecls);
                    // The same variableDecls feed both the statement and the Field list, so each
                    // declared variable appears in both.
                    statementBuilder.add(statement);
                    fieldBuilder.addAll(FieldFactory.createFields(classType, field.variableDecls));
                }

                @Override
                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(classType, method.methodDecl));
                }

                @Override
                public void _case(BlockMember.PropertyMember property) {
                    // A property member whose propertyDecl is null contributes nothing, neither a
                    // statement nor a property.
                    if (property.propertyDecl != null) {
                        // this goes into the execute method and into the property definitions
                        FieldDeclarationStatements statement = AstNodeFactory.create(property);
                        statementBuilder.add(statement);
                        propertyBuilder.add(AstNodeFactory.create(classType, property.propertyDecl));
                    }
                }

                @Override
                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Inner types are rebuilt as standalone units with no package or imports and
                    // created with classType as their enclosing type.
                    innerTypesBuilder.add(
                            AstNodeFactory.create(sourceFile, classType,
                                    CompilationUnit._ClassDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS, innerClass.body)));
                }

                @Override
                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    innerTypesBuilder.add(
                            AstNodeFactory.create(sourceFile, classType,
                                    CompilationUnit._InterfaceDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS,
                                            innerInterface.body)));
                }

                @Override
                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    innerTypesBuilder.add(
                            AstNodeFactory.create(sourceFile, classType,
                                    CompilationUnit._EnumDeclUnit(NO_PACKAGE_NAME, EMPTY_IMPORTS, innerEnum.body)));
                }
            });
        }

        // The builders are frozen only after the loop; execute's root statement reads
        // executeStatements when it runs, so it sees this list even though execute() was built
        // before the assignment.
        executeStatements = statementBuilder.build();
        innerTypes = innerTypesBuilder.build();
        fields = fieldBuilder.build();
        properties = propertyBuilder.build();
        methods = methodBuilder.build();

        // AdditionalInfo receives the frozen property list, so it reflects exactly the properties
        // kept above.
        additionalInfo = AdditionalInfo.builder()
                .setType(classType)
                .setProperties(properties)
                .build();

    }

    /**
     * Builds up the execute method.
     */
    private Method execute() {
        // Root body of execute: it keeps no copy of the statements but reads executeStatements
        // each time it is traversed, validated or emitted.
        final Statement root = new Statement() {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode statement : executeStatements) {
                    statement.traverse(visitor, scope);
                }
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                for (AstNode statement : executeStatements) {
                    statement.validate(symbols, scope);
                }
            }

            @Override
            public void emit(Emitter emitter) {
                // A statement-executed marker for the block's location is emitted first, and proxy
                // mode on the proxy method table is switched on only while the block statements
                // are emitted.
                emitter.emitStatementExecuted(loc, false, false);
                emitter.getProxyMethodTable().setProxy(true);
                for (AstNode statement : executeStatements) {
                    statement.emit(emitter);
                }
                emitter.getProxyMethodTable().setProxy(false);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };
        // execute returns void, takes the class type's modifiers plus STATIC, and is flagged as
        // internally generated.
        return MethodFactory.create(MethodInfo.builder()
                .setDefiningType(classType)
                .setReturnType(ApexTypeInfo.VOID)
                .setName("execute")
                .setModifiers(classType.getModifiers().copy().addModifiers(ModifierTypeInfo.STATIC).build())
                        // mark the execute method as generated
                .setGenerated(Generated.INTERNAL), root);
    }

    public UserTypeInfo getType() {
        return classType;
    }

    /**
     * Traverse this anonymous class.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The scope push, visitEnd and pop run whether or not visit returns true; children are
        // visited only when it does.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Compilation innerType : innerTypes) {
                innerType.traverse(visitor, scope);
            }
            for (Field field : fields) {
                field.traverse(visitor, scope);
            }
            for (Property property : properties) {
                property.traverse(visitor, scope);
            }
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
            additionalInfo.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    /**
     * Validate this anonymous class. This includes the inner types,
     * fields, properties, methods, and additional info section.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The class type stays on the resolver's type stack for the whole validation, and the
        // finally block pops it even on the early return below.
        symbols.types().push(classType);
        try {
            // If errors were already collected for this unit, it is marked invalid and none of its
            // members are validated.
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            // Virtual methods are seeded from the class methods and resolved before any member is
            // validated, so member validation sees the resolved table.
            classType.virtualMethods().seed(classType.methods());
            classType.virtualMethods().resolve();
            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Property property : properties) {
                property.validate(symbols, scope);
            }
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
        } finally {
            symbols.types().pop();
        }
    }

    /**
     * Emit the bytecode for this class into the class writer.
     */
    @Override
    public void emit(Emitter emitter) {
        // collects the bytes of this class and of its inner types
        CompilationOutput.Builder output = CompilationOutput.builder(classType);

        // the class context that holds the class writer for this class
        ClassStack.ClassContext clazz = ClassStack.ClassContext.builder()
                .setType(classType)
                .build();

        // Inner types are emitted first and their outputs added to this class's output; the proxy
        // method table is emitted after all methods, then additional info.
        emitter.getClassStack().push(clazz);
        try {
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                output.add(innerType.getOutput());
            }
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Property property : properties) {
                property.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            emitter.getProxyMethodTable().emit();
            additionalInfo.emit(emitter);
        } finally {
            // In the finally block the class context is popped and its class writer's bytes become
            // this unit's output, which getOutput later returns.
            emitter.getClassStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
