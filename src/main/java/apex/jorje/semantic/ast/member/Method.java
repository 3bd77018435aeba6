/*
 * Represents one method in the tree: it holds a MethodInfoBuilder, a body wrapped as a
 * MethodBlockStatement, a scope of local variables and its own error collector. resolve must run
 * first, because it turns the builder into the MethodInfo that validate, emit and getMethodInfo
 * read directly. traverse visits the parameter modifiers, then the method modifiers, then the
 * body. validate checks the name, the parameter count, the constructor name, the abstract-body
 * rule and return paths, and stops at the first structural error. emit packs the body's code into
 * an Emit that MethodEmit runs once the bytecode method is open.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class Method implements AstNode {
    /**
     * Upper bound on declared parameters: with 33 parameters, 33 > 32 marks the method invalid and
     * skips every later check.
     */
    private static final int MAX_PARAMETERS = 32;
    private final MethodInfoBuilder builder;
    private final LocalVariableScope locals;
    private final ErrorCollector errors;
    private final MethodBlockStatement body;

    /**
     * Null until resolve runs; traverse tolerates null by skipping modifier traversal, but
     * validate and emit dereference it without a check.
     */
    private MethodInfo methodInfo;

    public Method(MethodInfoBuilder builder, Statement root) {
        this.builder = builder;
        this.locals = new LocalVariableScope();
        this.body = new MethodBlockStatement(root);
        // Per-method collector that the identifier check writes into; validate then hands its
        // contents to the scope.
        this.errors = ErrorCollector.create();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Push and pop bracket the visit so visitors see this method as the enclosing node;
        // visitEnd and pop still run when visit returns false, and only the children are skipped.
        scope.push(this);

        if (visitor.visit(this, scope)) {
            if (methodInfo != null) {
                // Each parameter's modifiers are visited before the method's own modifiers, and
                // both before the body.
                for (Parameter parameter : methodInfo.getParameters()) {
                    parameter.getModifiers().traverse(visitor, scope);
                }
                methodInfo.getModifiers().traverse(visitor, scope);
            }
            body.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        try {
            // Only user-written methods that are not constructors get the identifier check;
            // constructors are checked against the class name further down.
            if (methodInfo.getGenerated().isUserDefined && !methodInfo.isConstructor()) {
                IdentifierValidator
                        .get()
                        .validate(symbols, getErrors(), methodInfo.getIdentifier(), IdentifierValidator.Type.METHOD);
            }
            // Passes the errors collected so far, including any from the identifier check, to the
            // scope before the structural checks run.
            scope.markInvalid(this, errors);

            if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
                scope.markInvalid(this, I18nSupport.getString("invalid.number.parameters", MAX_PARAMETERS));
                // This early return skips modifier, constructor and body checks; the finally block
                // still pops the scope.
                return;
            }

            // validate the modifiers
            methodInfo.getModifiers().validate(symbols, scope);

            if (methodInfo.isConstructor()) {
                // a constructor must be named after its class, unless it is the synthetic <init>
                UserTypeInfo currentType = symbols.types().current();
                // The match ignores case, so a class Foo accepts a constructor named FOO; the
                // synthetic <init> name is exempt from the check.
                if (
                        !currentType.getName().equalsIgnoreCase(builder.getName().value) &&
                                !"<init>".equals(builder.getName().value)) {
                    scope.markInvalid(this, I18nSupport.getString("invalid.constructor.name", builder.getName().value));
                    return;
                }
            }

            // only check the body if the method isn't abstract
            if (methodInfo.getModifiers().has(ModifierTypeInfo.ABSTRACT)) {
                // abstract methods aren't allowed to have a body
                if (!body.hasBody()) {
                    // An abstract method without a body is valid, and there is nothing further to
                    // check.
                    return;
                }
                // An abstract method that has a body is rejected, and that body is never
                // validated.
                scope.markInvalid(this, I18nSupport.getString("abstract.methods.cannot.have.body",
                        methodInfo.getReturnType()));
                return;
            }

            // Only concrete methods reach this point.
            body.validate(symbols, scope);

            // non-void methods must return on every path
            if (body.isReturnable() || !methodInfo.hasReturnValue()) {
                // everything is ok so move along
                return;
            }

            // Reached only when the method returns a value and its body is not returnable on every
            // path.
            scope.markInvalid(this, I18nSupport.getString("invalid.return.non.void", methodInfo.getReturnType()));
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public final void emit(Emitter emitter) {
        // The assertion runs only when assertions are enabled; it requires the Generated flags to
        // mark this method as emitted.
        assert methodInfo.getGenerated().isEmitted : "method should not be emitted";

        // Body emission is deferred into this callback so MethodEmit can open the method and push
        // its context first. Inside it, Method.this.body names the outer field, because this local
        // variable shadows it.
        Emit body = new Emit() {
            @Override
            public void emit(Emitter emitter) {
                ClassStack.ClassContext clazz = emitter.getClassStack().peek();

                // compute positions for all local variables up front
                for (LocalInfo variable : locals.all()) {
                    variable.getPosition(emitter);
                }

                // Abstract methods get no instructions, only the header and modifiers that
                // MethodEmit writes.
                if (!methodInfo.getModifiers().has(ModifierTypeInfo.ABSTRACT)) {
                    if (!methodInfo.getModifiers().isTestOrTestSetup() && methodInfo.getGenerated().emitAdditionalCodeLocations) {
                        emitter.emitAdditionalCodeLocation(
                                methodInfo.getLoc(),
                                clazz.getType().getByteCodeName()
                        );
                    }

                    // For user-written methods in a test class, pushes the isTest flag, boxes it
                    // to a Boolean object and leaves it on the stack for emitEnsureTestContext.
                    if (TypeInfoUtil.isInTestClass(methodInfo) && methodInfo.getGenerated().isUserDefined) {
                        // we add some boilerplate here to ensure the test method is run inside the appropriate test
                        // context on the fly.
                        emitter.push(Loc._SyntheticLoc(), methodInfo.getModifiers().isTest());
                        emitter.box(ApexTypeInfo.BOOLEAN);
                        emitter.emitEnsureTestContext();
                    }

                    if (methodInfo.getGenerated().isUserDefined) {
                        // User-written methods are wrapped in SystemModeEmit, which sets up test
                        // limits for all of them except constructors; generated methods emit their
                        // body directly.
                        SystemModeEmit.builder().setType(clazz.getType()).setBody(Method.this.body).setSetupTestLimits(!methodInfo.isConstructor()).build().emit(emitter);
                    } else {
                        Method.this.body.emit(emitter);
                    }

                    // void methods without an explicit return get an implicit one
                    if (!Method.this.body.isReturnable() && !methodInfo.hasReturnValue()) {
                        // Without this RETURN, a void method whose body can fall off the end would
                        // have no terminating instruction.
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                    }
                }
            }
        };

        new MethodEmit(methodInfo, body).emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    public MethodInfo getMethodInfo() {
        // The assertion only fires when assertions are enabled; otherwise an unresolved method
        // returns null.
        assert methodInfo != null : "method hasn't been resolved: " + builder.getName();

        return methodInfo;
    }

    public MethodInfoBuilder getMethodInfoBuilder() {
        return builder;
    }

    public void resolve(SymbolResolver symbols) {
        // Must run before validate or emit; each call rebuilds methodInfo from the builder.
        methodInfo = builder.build(symbols);
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    public ErrorCollector getErrors() {
        return errors;
    }
}
