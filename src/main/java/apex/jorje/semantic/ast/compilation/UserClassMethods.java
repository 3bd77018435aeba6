/*
 * Provides the generated default constructor for classes that declare none. createMethods must run
 * first, after symbols are resolved, because it checks the current type's constructors and fills
 * the method list. traverse tolerates the list being unset, but validate and emit iterate it
 * directly.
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
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Container for generated methods on user-defined classes. This holds the default
 * constructor, created when the class declares no constructors.
 */
public class UserClassMethods implements AstNode {
    private final UserTypeInfo classType;
    /**
     * Null until createMethods is called, and empty when the class declares its own constructor.
     */
    private List<Method> methods;

    public UserClassMethods(UserTypeInfo classType) {
        this.classType = classType;
    }

    private Method createInit() {
        Statement root =
                new ConstructorPreambleStatement(Statement.NOOP) {
                    @Override
                    public void emit(Emitter emitter) {
                        Emit body =
                                new Emit() {
                                    @Override
                                    public void emit(Emitter emitter) {
                                        // ALOAD 0, then invoke the super constructor
                                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                                        // Loads this and invokes the no-argument-style constructor
                                        // that ObjectMethods.constructor resolves for the class's
                                        // supertype, inside a system-mode wrapper.
                                        emitter.emit(
                                                Loc._SyntheticLoc(),
                                                ObjectMethods.constructor(classType.parents().superType()));
                                    }
                                };

                        SystemModeEmit.builder().setType(classType).setBody(body).build().emit(emitter);

                        // Runs the inherited ConstructorPreambleStatement emission after the
                        // super-constructor call and before the closing RETURN.
                        super.emit(emitter);

                        // RETURN
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                    }
                };

        // The default constructor is GLOBAL and takes its location from the class's modifiers.
        Modifiers modifiers =
                Modifiers.builder()
                        .setLoc(classType.getModifiers().getLoc())
                        .addModifiers(
                                ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.GLOBAL)
                        .build();
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(classType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    /**
     * Replaces methods on each call. With no declared constructors the list holds one generated
     * constructor, otherwise it is empty.
     */
    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();
        if (symbols.types().current().methods().constructors().size() == 0) {
            builder.add(createInit());
        }

        this.methods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Skips the children both when visit returns false and when createMethods has not run yet.
        // visitEnd is still called.
        if (visitor.visit(this, scope) && methods != null) {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Assumes createMethods has already filled methods.
        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        // This node has no source location, and callers must not ask it for one.
        throw new UnreachableCodeException();
    }
}
