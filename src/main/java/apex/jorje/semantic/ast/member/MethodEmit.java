/*
 * Writes one JVM method with ASM on the class writer at the top of the emitter's class stack. It
 * pushes a method context, writes the modifiers through the annotation visitor, then runs the
 * supplied body Emit. The method is closed and its context popped in a finally block, so the stack
 * stays balanced even if emission throws.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.GeneratorAdapter;

public class MethodEmit implements Emit {
    private final MethodInfo method;
    private final Emit body;

    public MethodEmit(MethodInfo method, Emit body) {
        this.method = method;
        this.body = body;
    }

    @Override
    public void emit(Emitter emitter) {
        String name = MethodNameMangler.getMangledName(method, method.getCanonicalName());
        // Null when mangling leaves the name unchanged; otherwise the canonical name is kept so
        // annotations can record it next to the mangled JVM name.
        String developerName = name.equals(method.getCanonicalName()) ? null : method.getCanonicalName();
        ClassStack.ClassContext clazz = emitter.getClassStack().peek();
        // The class file takes the emit signature, while the GeneratorAdapter below is built from
        // getSignature, so these two descriptors are read separately.
        MethodVisitor methodVisitor = clazz.getClassWriter().visitMethod(
                method.getModifiers().getJavaModifiers(),
                name,
                method.getEmitSignature().getValue(),
                null,
                null
        );

        GeneratorAdapter generatorAdapter = new GeneratorAdapter(
                methodVisitor,
                method.getModifiers().getJavaModifiers(),
                method.getCanonicalName(),
                method.getSignature().getValue()
        );

        MethodStack.MethodContext context = new MethodStack.MethodContext(method, generatorAdapter);

        // The context is pushed before any code is written, so body emission can find the current
        // method on the method stack.
        emitter.getMethodStack().push(context);
        generatorAdapter.visitCode();

        try {
            // The annotation visitor is bound to this method only while the modifiers are emitted,
            // and is unset before the body runs.
            emitter.getAnnotationVisitor().set(methodVisitor, developerName);
            method.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();
            body.emit(emitter);
        } finally {
            // Zeros are passed as max stack and locals, which leaves their values to the class
            // writer's own settings.
            generatorAdapter.visitMaxs(0, 0);
            generatorAdapter.visitEnd();
            emitter.getMethodStack().pop();
        }
    }
}
