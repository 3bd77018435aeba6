/*
 * Builds the compilation node for a user interface declaration. The constructor resolves the
 * formal type arguments and creates the interface's type info. It turns each method member into an
 * abstract method that is GLOBAL or PUBLIC to match the interface, then prepares bridge methods
 * and additional type info from the result. traverse, validate and emit each walk the declared
 * methods, the bridges, the additional info and the interface modifiers. validate runs with the
 * interface pushed as the resolver's current type, and emit writes the class bytes into the
 * compilation output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserInterface extends Compilation {
    private final InterfaceDecl body;
    private final UserTypeInfo interfaceType;
    // methods declared in the interface body
    private final List<Method> methods;
    // bridge methods generated for the declared methods
    private final AstNode bridgeMethods;
    private final AdditionalInfo additionalInfo;

    public UserInterface(final SourceFile source, final UserTypeInfo enclosingType,
                         final CompilationUnit.InterfaceDeclUnit x) {
        this.body = x.body;

        // Errors from resolving the type arguments go into this node's error collector and surface
        // later through markInvalid in validate.
        Map<String, ArgumentTypeInfo> argumentTypeMap = ArgumentTypeCalculator.get().resolve(getErrors(), x.body.formalTypeArguments);

        this.interfaceType = UserTypeInfo.builder()
                .setSourceFile(source)
                .setEnclosingType(enclosingType)
                .setTypeRef(x)
                .setArgumentTypes(argumentTypeMap)
                .build();

        ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();

        // One builder is shared by all methods. Its location is reset before each build, so every
        // method's modifiers carry its own name location. For example, a global interface gives
        // GLOBAL, ABSTRACT and EXPLICIT_STATEMENT_EXECUTED.
        final ModifiersBuilder methodModifiers = Modifiers.builder()
                .addModifiers(interfaceType.getModifiers().has(ModifierTypeInfo.GLOBAL)
                                ? ModifierTypeInfo.GLOBAL : ModifierTypeInfo.PUBLIC,
                        ModifierTypeInfo.ABSTRACT,
                        ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED);
        // Null members are dropped before dispatch, so only non-null members reach the switch.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(new BlockMember.SwitchBlockWithDefault() {
                @Override
                public void _case(BlockMember.MethodMember method) {
                    methodModifiers.setLoc(method.methodDecl.name.loc);
                    methodBuilder.add(MethodFactory.createUserMethod(interfaceType, methodModifiers.build(), method.methodDecl));
                }

                @Override
                protected void _default(BlockMember x) {
                    // Any member other than a method throws UnreachableCodeException while the
                    // node is being constructed.
                    throw new UnreachableCodeException();
                }
            });
        }
        this.methods = methodBuilder.build();

        x.body.formalTypeArguments.match(new Optional.MatchBlock<GroupedList<Identifier>, List<Identifier>>() {
            @Override
            public List<Identifier> _case(Optional.Some<GroupedList<Identifier>> x) {
                ImmutableList.Builder<Identifier> builder = ImmutableList.builder();
                for (Identifier identifier : x.value.values) {
                    builder.add(identifier);
                }
                return builder.build();
            }

            @Override
            public List<Identifier> _case(Optional.None<GroupedList<Identifier>> x) {
                return Collections.emptyList();
            }
        });

        // Built from the finished method list, so this has to follow the assignment of methods.
        this.bridgeMethods = new BridgeMethodCreator(methods);


        this.additionalInfo = AdditionalInfo.builder()
                .setType(interfaceType)
                .build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The scope push and pop bracket the whole visit. visitEnd and pop still run when visit
        // returns false.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
            bridgeMethods.traverse(visitor, scope);
            additionalInfo.traverse(visitor, scope);
            interfaceType.getModifiers().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The interface is made the resolver's current type for every check below. The finally
        // pops it even on the early return after markInvalid.
        symbols.types().push(interfaceType);
        try {
            // Identifier and package-import errors are added before the invalid check, so they
            // count toward marking this node invalid.
            IdentifierValidator.get().validate(symbols, getErrors(), body.name, IdentifierValidator.Type.INTERFACE);
            PackageImportCalculator.get().resolve(getErrors(), this.interfaceType.getTypeRef());
            // stop here if this node is marked invalid
            if (scope.markInvalid(this, getErrors())) {
                return;
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);
            interfaceType.getModifiers().validate(symbols, scope);
        } finally {
            symbols.types().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(interfaceType);
        ClassStack.ClassContext clazz = ClassStack.ClassContext.builder()
                .setType(interfaceType)
                .build();
        emitter.getClassStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the interface modifiers
            // emit, so their annotations attach to the class. It is unset before any method emits.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            interfaceType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (Method method : methods) {
                method.emit(emitter);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // The class context is popped and the output bytes are set in finally, so output is
            // still recorded when emission throws.
            emitter.getClassStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return body.loc;
    }

    /**
     * Returns the interface's type info created in the constructor.
     */
    public UserTypeInfo getType() { return interfaceType; }
}
