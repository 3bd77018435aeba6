/*
 * Builds the compiler-generated constructors and helper methods of a user-defined exception type
 * as method nodes, then emits their bytecode. createMethods must run first, with the resolver's
 * current type set to the exception type. It synthesizes each of the four standard constructors
 * that the type does not already define. It adds initCause and getCause only for the base
 * exception, and always adds getTypeName. traverse, validate and emit then walk that list. Every
 * constructor body goes through createStatement: the super call first, then the preamble, then,
 * for the base exception only, the store of the detail message.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.ThrowableMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.ParameterFactory;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Label;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.POP;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.RETURN;

/**
 * Synthesizes methods into the given user exception type:
 *
 *   <init>()
 *   <init>(String message)
 *   <init>(Exception cause)
 *   <init>(String message, Exception cause)
 *   initCause(Exception cause) // base exception only
 *   getCause() // base exception only
 *   getTypeName()
 *
 * Constructors that the type already defines are not synthesized; for
 * untrusted sources such a definition is reported as an error.
 */
public class UserExceptionMethods implements AstNode {
    /**
     * The four signatures serve only as lookup keys for hand-written constructors in createMethods
     * and as the text of the redefinition error. The synthesized constructors take their parameter
     * types from setHiddenParameterTypes instead.
     */
    private static final Signature NONE = SignatureFactory.create(
            "<init>",
            ApexTypeInfo.VOID);

    private static final Signature MESSAGE = SignatureFactory.create(
            "<init>",
            ApexTypeInfo.VOID,
            ApexTypeInfo.STRING);

    private static final Signature CAUSE = SignatureFactory.create(
            "<init>",
            ApexTypeInfo.VOID,
            ApexTypeInfo.EXCEPTION);

    private static final Signature MESSAGE_CAUSE = SignatureFactory.create(
            "<init>",
            ApexTypeInfo.VOID,
            ApexTypeInfo.STRING,
            ApexTypeInfo.EXCEPTION);

    /**
     * The none and cause constructors pass this to the super constructor, and PUT_DEFAULT_MESSAGE
     * stores it in the detail-message field.
     */
    private static final String DEFAULT_MESSAGE = "Script-thrown exception";

    /**
     * Field of the base exception type that holds the detail message. It is
     * set after the super constructor call, either to the message parameter
     * or to the default message.
     */
    private static final String EXCEPTION_DETAIL_MESSAGE_FIELD_NAME = "sfdc_detailMessage";
    /**
     * PUT_MESSAGE reads local slot 1, so it is only correct inside a constructor whose first
     * parameter is the String message. PUT_DEFAULT_MESSAGE needs no parameter and is exposed
     * publicly.
     */
    private static final Emit PUT_MESSAGE = createPutMessage(true /* hasMessage */);
    public static final Emit PUT_DEFAULT_MESSAGE = createPutMessage(false /* hasMessage */);

    /**
     * Emits a store of either the first parameter or the default message into the detail-message
     * field. The field reference names the bytecode name of the type the emitter is currently
     * producing, not a fixed class.
     */
    private static Emit createPutMessage(boolean hasMessage) {
        return new Emit() {
            public void emit(Emitter emitter) {
                TypeInfo type = emitter.getType();

                // this.
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // true loads local slot 1, the first declared parameter after this. false pushes
                // the constant default message.
                if (hasMessage) {
                    // param 0
                    emitter.emitVar(_SyntheticLoc(), ALOAD, 1);
                } else {
                    // "Script-thrown exception"
                    emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);
                }

                // this.sfdc_detailMessage = param0 | "Script-thrown exception"
                emitter.emitField(_SyntheticLoc(), PUTFIELD, type.getByteCodeName(),
                        EXCEPTION_DETAIL_MESSAGE_FIELD_NAME, ApexTypeInfo.STRING.getTypeSignature());
            }
        };
    }

    /**
     * GLOBAL plus EXPLICIT_STATEMENT_EXECUTED, shared by all four synthesized constructors
     * whatever the exception's own visibility.
     */
    private final Modifiers constructorModifiers;
    private final UserTypeInfo exceptionType;
    /**
     * Parameter type used in the descriptor of the superclass's (String, cause) constructor. It is
     * the internal throwable type when this is the base exception and Exception otherwise.
     */
    private final TypeInfo parentCauseType;
    private final Modifiers methodModifiers;
    private final boolean isApexBaseException;
    private final ErrorCollector errors;
    /**
     * Stays null until createMethods runs. traverse tolerates null, but validate and emit iterate
     * it directly.
     */
    private List<Method> methods;

    public UserExceptionMethods(UserTypeInfo exceptionType) {
        this.exceptionType = exceptionType;
        this.isApexBaseException = TypeName.isApexBaseException(exceptionType.getApexName());
        // For example, the base exception calls super(String, Throwable) from its cause
        // constructors, while any other exception calls super(String, Exception).
        this.parentCauseType = isApexBaseException ? InternalTypeInfo.THROWABLE : ApexTypeInfo.EXCEPTION;
        constructorModifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.GLOBAL)
                .setLoc(exceptionType.getModifiers().getLoc())
                .build();
        ModifiersBuilder builder = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.OVERRIDE,
                        ModifierTypeInfo.VIRTUAL)
                .setLoc(exceptionType.getModifiers().getLoc());
        // OVERRIDE and VIRTUAL are always present. A global exception adds GLOBAL and any other
        // adds PUBLIC, so the helper methods are as visible as the type.
        this.methodModifiers = exceptionType.getModifiers().has(ModifierTypeInfo.GLOBAL)
                ? builder.addModifiers(ModifierTypeInfo.GLOBAL).build()
                : builder.addModifiers(ModifierTypeInfo.PUBLIC).build();
        // Holds the redefinition errors found in createMethods. They surface only in validate,
        // through markInvalid.
        this.errors = ErrorCollector.create();
    }

    /**
     * Produces a constructor body in a fixed order: the given super-call emit, the inherited
     * preamble emission, the optional detail-message store, then RETURN. hasMessage selects
     * PUT_MESSAGE or PUT_DEFAULT_MESSAGE, and is ignored unless this is the base exception.
     */
    private Statement createStatement(final Emit body, final boolean hasMessage) {
        return new ConstructorPreambleStatement(Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {

                // non-base exceptions run the super constructor call in system mode
                if (!isApexBaseException) {
                    SystemModeEmit.builder()
                            .setType(exceptionType)
                            .setBody(body)
                            .build()
                            .emit(emitter);
                }
                else {
                    // The base exception emits its super call directly, with no system-mode
                    // wrapper.
                    body.emit(emitter);
                }

                // Runs the preamble emission of ConstructorPreambleStatement over Statement.NOOP.
                // Whatever it emits lands after the super call and before the message store.
                super.emit(emitter);


                // Only the base exception writes sfdc_detailMessage here; other exceptions emit no
                // store in their synthesized constructors.
                if (isApexBaseException) {
                    // The message and message-cause constructors pass true, so the parameter in
                    // slot 1 is stored. The none and cause constructors pass false, so the default
                    // text is stored.
                    if (hasMessage) {
                        PUT_MESSAGE.emit(emitter);
                    } else {
                        PUT_DEFAULT_MESSAGE.emit(emitter);
                    }
                }

                // All synthesized constructors are void, so they end with a plain RETURN.
                emitter.emit(_SyntheticLoc(), RETURN);
            }
        };
    }

    /**
     * No-argument constructor: calls the superclass's (String) constructor with the default
     * message.
     */
    private Method noneConstructor() {
        Statement root = createStatement(
                new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // this.
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                        // "Script-thrown exception"
                        emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);

                        // super("Script-thrown exception");
                        emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(exceptionType.parents().superType(),
                                ApexTypeInfo.STRING));
                    }
                },
                // store the default message in sfdc_detailMessage
                false);

        return MethodFactory.create(MethodInfo.builder()
                        .setDefiningType(exceptionType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    /**
     * Forwards local slot 1 unchanged to the superclass's (String) constructor. Its String
     * parameter is declared only as a hidden parameter type, not as a named parameter.
     */
    private Method messageConstructor() {
        Statement root = createStatement(
                new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // this.
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                        // param 0
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                        // super(param0);
                        emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(exceptionType.parents().superType(),
                                ApexTypeInfo.STRING));
                    }
                },
                true);

        return MethodFactory.create(MethodInfo.builder()
                        .setDefiningType(exceptionType)
                        .setConstructor()
                        .setHiddenParameterTypes(ApexTypeInfo.STRING)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    /**
     * Passes the default message and the cause in slot 1 to the superclass's two-argument
     * constructor. The cause's descriptor type comes from parentCauseType.
     */
    private Method causeConstructor() {
        Statement root = createStatement(
                new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // this.
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                        // "Script-thrown exception"
                        emitter.push(_SyntheticLoc(), DEFAULT_MESSAGE);

                        // param 0
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                        // super("Script-thrown exception", param0);
                        emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(exceptionType.parents().superType(),
                                ApexTypeInfo.STRING, parentCauseType));
                    }
                },
                false);

        return MethodFactory.create(MethodInfo.builder()
                        .setDefiningType(exceptionType)
                        .setConstructor()
                        .setHiddenParameterTypes(ApexTypeInfo.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    /**
     * Forwards slots 1 and 2, the message and the cause, to the superclass's two-argument
     * constructor. For the base exception it then stores the message from slot 1.
     */
    private Method messageCauseConstructor() {
        Statement root = createStatement(
                new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // this.
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                        // param 0
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                        // param 1
                        emitter.emitVar(_SyntheticLoc(), ALOAD, 2);

                        // super(param0, param1);
                        emitter.emit(_SyntheticLoc(), ObjectMethods.constructor(exceptionType.parents().superType(),
                                ApexTypeInfo.STRING, parentCauseType));
                    }
                },
        true);

        return MethodFactory.create(MethodInfo.builder()
                        .setDefiningType(exceptionType)
                        .setConstructor()
                        .setHiddenParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    /**
     * Apex initCause for the base exception. It reads the current cause, and when it is non-null
     * reaches the call emitted by throwCauseAlreadySet before the label. Otherwise it delegates to
     * the throwable initCause with the cause in slot 1.
     */
    private Method initCause() {
        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                Label branch = new Label();

                // this.
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // this.getCause()
                emitter.emit(_SyntheticLoc(), ThrowableMethods.getCause());

                // goto Label0 if this.getCause() == null
                emitter.emitJump(_SyntheticLoc(), IFNULL, branch);

                // throw, the cause was already set
                emitter.emit(_SyntheticLoc(), SystemMethods.throwCauseAlreadySet());

                // Label0:
                emitter.emit(branch);
                // this.initCause(param0)
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // param 0
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);

                // The throwable initCause leaves a return value on the stack, which must be popped
                // because the Apex method is declared void.
                emitter.emit(_SyntheticLoc(), ThrowableMethods.initCause());

                // ignore the result
                emitter.emit(_SyntheticLoc(), POP);

                emitter.emit(_SyntheticLoc(), RETURN);
            }
        };

        // Unlike the constructors, this method declares its argument as a named parameter "cause"
        // of type Exception.
        return MethodFactory.create(MethodInfo.builder()
                .setDefiningType(exceptionType)
                .setReturnType(ApexTypeInfo.VOID)
                .setParameters(ParameterFactory.create("cause", ApexTypeInfo.EXCEPTION))
                .setName("initCause")
                .setModifiers(methodModifiers)
                .setGenerated(Generated.ANONYMOUS),
            root);
    }

    /**
     * Base-exception getCause: returns whatever the throwable getCause yields, declared with
     * Exception as its return type.
     */
    private Method getCause() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // this.
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);

                // this.getCause()
                emitter.emit(_SyntheticLoc(), ThrowableMethods.getCause());

                // return this.getCause()
                emitter.emit(_SyntheticLoc(), ARETURN);
            }
        };

        return MethodFactory.create(
            MethodInfo.builder()
                .setDefiningType(exceptionType)
                .setReturnType(ApexTypeInfo.EXCEPTION)
                .setName("getCause")
                .setModifiers(methodModifiers)
                .setGenerated(Generated.ANONYMOUS),
            root);
    }

    /**
     * Returns the exception's Apex name as a string constant taken from exceptionType when the
     * body is emitted, so no lookup happens at run time.
     */
    private Method getTypeName() {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // "TypeName"
                emitter.push(_SyntheticLoc(), exceptionType.getApexName());

                // return "TypeName"
                emitter.emit(_SyntheticLoc(), ARETURN);
            }
        };

        return MethodFactory.create(
            MethodInfo.builder()
                .setDefiningType(exceptionType)
                .setReturnType(ApexTypeInfo.STRING)
                .setName("getTypeName")
                .setModifiers(methodModifiers)
                .setGenerated(Generated.ANONYMOUS),
            root);
    }

    /**
     * Uses the resolver to see if a constructor was already defined by hand.
     * If it was, it is not synthesized.
     */
    public void createMethods(SymbolResolver symbols) {
        // Collects the synthesized methods in a fixed order: the constructors that are missing,
        // then initCause and getCause for the base exception, then getTypeName.
        ImmutableList.Builder<Method> builder = ImmutableList.builder();

        // Precondition: the resolver's current type is this exception's UserTypeInfo.
        boolean isTrusted = symbols.types().current().getSourceFile().isTrusted();

        // public xyzException() {...}
        MethodInfo method = symbols.types().current().methods().get(NONE);
        // For each of the four signatures: if the type has no such constructor, one is
        // synthesized. If it has one and the source is untrusted, an error at that constructor's
        // location is recorded. If it has one and the source is trusted, the hand-written
        // constructor is kept silently.
        if (method == null) {
            builder.add(noneConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("invalid.exception.constructor.already.defined", NONE)));
        }

        // public XyzException(String arg0) {...}
        method = symbols.types().current().methods().get(MESSAGE);
        if (method == null) {
            builder.add(messageConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("invalid.exception.constructor.already.defined", MESSAGE)));
        }

        // public xyzException(Exception arg0) {...}
        method = symbols.types().current().methods().get(CAUSE);
        if (method == null) {
            builder.add(causeConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("invalid.exception.constructor.already.defined", CAUSE)));
        }

        // public xyzException(String arg0, Exception arg1) {...}
        method = symbols.types().current().methods().get(MESSAGE_CAUSE);
        if (method == null) {
            builder.add(messageCauseConstructor());
        } else if (!isTrusted) {
            errors.add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("invalid.exception.constructor.already.defined", MESSAGE_CAUSE)));
        }

        // Only the base exception gets initCause and getCause. Subclasses inherit them, which is
        // why methodModifiers carries OVERRIDE and VIRTUAL.
        if (isApexBaseException) {
            // public void initCause(Exception arg0) {...}, public Exception getCause() {...}
            builder.add(initCause(), getCause());
        }

        // public String getTypeName() {...}
        builder.add(getTypeName());

        // Replaces the list with the newly built methods. The list is what traverse, validate and
        // emit use from then on.
        this.methods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The generated methods are visited only when visit returns true. visitEnd runs in either
        // case.
        if (visitor.visit(this, scope)) {
            // visit all methods that were generated
            if (methods != null) {
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // markInvalid receives the redefinition errors from createMethods and decides whether the
        // generated methods get validated at all.
        if (scope.markInvalid(this, errors)) { return; }

        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits each method in list order into whatever class context the emitter already holds;
        // this node opens no class of its own.
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        // This node has no source location of its own, so asking it for one throws.
        throw new UnreachableCodeException();
    }
}
