/*
 * Produces the implicit start of a constructor: it runs the class-level statements that the
 * validation scope supplies, then calls the superclass constructor when the body has no explicit
 * this/super call. root is the constructor body or Statement.NOOP. validate collects the class
 * statements and checks that the super type has a no-argument constructor. emit must follow
 * validate because it reads the statements validate stored. A this(...) call skips the class
 * statements.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class ConstructorPreambleStatement extends Statement {

    /**
     * Finally action for the transparent frame: it pops the frame on each exit from the guarded
     * preamble.
     */
    private static final Emit FINALLY_EMIT = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popTransparentFrame());
        }
    };
    private final Statement root;
    /**
     * Filled by validate and read by emit, so emit needs validate to have run first.
     */
    private List<Statement> classStatements;


    public ConstructorPreambleStatement(Statement root) {
        this.root = root;

        setReturnable(true);
    }

    private static Emit createInitPreamble(final List<Statement> classStatements) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                ClassStack.ClassContext clazz = emitter.getClassStack().peek();
                // Classes whose version is below V178 wrap the preamble in a transparent frame,
                // pushed here and popped by FINALLY_EMIT through a try/finally region.
                boolean pushTransparentFrame = VersionUtil.get(clazz.getType()).isLessThan(Version.V178);

                if (pushTransparentFrame) {
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushTransparentFrame());
                    emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                    emitter.getTryCatchFinallyStack().startTryBlock();
                }

                // For class versions up to and including V174, a use-before-defined visitor walks
                // the class statements before they are emitted.
                if (Version.V174.isGreaterThanOrEqual(VersionUtil.get(clazz.getType()))) {
                    InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                    EmitScope emitContext = new EmitScope(emitter);
                    for (Statement statement : classStatements) {
                        statement.traverse(visitor, emitContext);
                    }
                }

                for (Statement statement : classStatements) {
                    statement.emit(emitter);
                }

                // With no class statements a NOP is emitted, so the preamble body still emits one
                // instruction.
                if (classStatements.isEmpty()) {
                    // emit a NOP when there are no class statements
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
                }

                if (pushTransparentFrame) {
                    // Closes the try region opened above and pops its finally entry, passing
                    // Emit.NOOP.
                    emitter.getTryCatchFinallyStack().endBlock();
                    emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
                }
            }
        };
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // skip preamble statement
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();
        // An invalid class statement makes the preamble invalid.
        if (scope.isInvalid(classStatements)) {
            scope.markInvalid(this);
        }
        // without an explicit constructor call the super type needs a default constructor
        if (root != Statement.NOOP && root.getConstructorCall() == ConstructorCall.NONE) {
            final TypeInfo superType = symbols.types().current().parents().superType();
            if (superType != null) {
                MethodInfo defaultConstructor = superType.methods().get(SignatureFactory.create("<init>", ApexTypeInfo.VOID));
                if (defaultConstructor == null) {
                    scope.markInvalid(this, new SemanticException(scope.getMethod().getLoc(), I18nSupport.getString("invalid.default.construct", superType)));
                    return;
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        ClassStack.ClassContext clazz = emitter.getClassStack().peek();

        // Every case except a this(...) call runs the class statements, wrapped in system mode for
        // the class's type.
        if (root.getConstructorCall() != ConstructorCall.THIS) {
            emitter.emitStatementExecuted(clazz.getLoc(), false, false);

            SystemModeEmit.builder()
                    .setType(clazz.getType())
                    .setBody(createInitPreamble(classStatements))
                    .build()
                    .emit(emitter);
        }

        // A NOOP root stops here, and no super constructor call is emitted.
        if (root == Statement.NOOP) {
            return;
        }

        Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();

        final TypeInfo parentType = clazz.getType().parents().superType();
        // With no explicit call, exception types get their default message set, and other types
        // load this from slot 0 and invoke the parent's constructor, using synthetic locations
        // when the parent is ApexObject. With an explicit call, only a block root emits it,
        // through emit(Emitter, int) with Opcodes.NOP, which is zero, so the block's first
        // statement is emitted.
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            // for exceptions put the default message
            if (ExceptionTypeInfoUtil.isException(emitter)) {
                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else if (!InternalTypeInfo.APEX_OBJECT.equals(parentType)) {
                // ALOAD 0, then call the super constructor
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                emitter.emit(loc, ObjectMethods.constructor(parentType));
            } else {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(InternalTypeInfo.APEX_OBJECT));
            }
        } else if (root instanceof BlockStatement) {
            ((BlockStatement) root).emit(emitter, Opcodes.NOP);
        }
    }

    @Override
    public Loc getLoc() {
        // The preamble has no source text of its own, so it reports a synthetic location.
        return Loc._SyntheticLoc();
    }
}
