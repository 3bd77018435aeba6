package apex.jorje.semantic.ast.context;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.member.method.ParameterFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.Holder;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.List;

/**
 * Proxy methods are private static bridge methods that forward to methods called from within an anonymous class.
 * Instance methods receive the target object as their first parameter. The call is executed inside a
 * system mode block.
 */
public class ProxyMethodTable {

    /**
     * The prefix to use when creating proxied method names.
     */
    static final String NAME_PREFIX = "__sfdc__proxy_";


    /**
     * The modifiers to use on created proxy methods.
     */
    static final Modifiers MODIFIERS = Modifiers.builder()
            .addModifiers(
                    ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED,
                    ModifierTypeInfo.STATIC,
                    ModifierTypeInfo.PRIVATE,
                    ModifierTypeInfo.BRIDGE)
            .build();
    /**
     * Emitter supplying the type currently being emitted.
     */
    private final Emitter emitter;

    /**
     * Should we create proxies when get is called?
     */
    private boolean proxy;

    /**
     * All of the proxied methods, grouped by the type they are defined on.
     */
    private final Multimap<TypeInfo, ProxyPair> proxies = ArrayListMultimap.create();

    /**
     * Proxying starts disabled, so get returns null until setProxy(true).
     */
    public ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
        proxy = false;
    }

    /**
     * Handles creating proxied methods if proxying is enabled and the method is a proxied method.
     *
     * @param method Method to create a proxy for.
     * @return A method which when called calls the underlying method, or null if no proxy is needed.
     */
    public MethodInfo get(Loc loc, MethodInfo method) {
        // A null result means no proxy applies, and the caller keeps the original method.
        return proxy && method.getGenerated().isProxied ? create(loc, method) : null;
    }

    /**
     * Calculates the number of parameters a proxied method will have so that when they're iterated
     * at emit time we can keep track of load instruction indices.
     *
     * @param method Method to determine the size of the proxied method.
     * @return the number of parameters which will make up the proxy method.
     */
    int parameterSize(MethodInfo method) {
        // Instance proxies take the receiver as an extra leading parameter. For example, an
        // instance method with 2 parameters gives 3, and a static one with 2 gives 2. This must
        // agree with the parameter list built in create.
        return method.getModifiers().has(ModifierTypeInfo.STATIC) ?
                method.getParameters().size() :
                method.getParameters().size() + 1;
    }

    /**
     * Creates a proxied method and links it to the type it is on.
     *
     * @param method Method to create a proxy for.
     * @return A method which when called calls the underlying method.
     */
    MethodInfo create(Loc loc, MethodInfo method) {
        TypeInfo type = emitter.getType();
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        // If not static add `this` to the front of the list.
        if (!method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            builder.add(ParameterFactory.create(method.getDefiningType()));
        }

        builder.addAll(method.getParameters());
        List<Parameter> parameters = ParameterFactory.removeNames(builder.build());

        // The index counts the proxies already made for this type, so names run __sfdc__proxy_0,
        // __sfdc__proxy_1, and so on. They stay unique within a type only because entries are
        // never removed.
        int index = proxies.get(type).size();
        MethodInfo proxy = MethodInfo.builder()
                .setDefiningType(type)
                .setParameters(parameters)
                .setReturnType(method.getReturnType())
                .setName(Identifier._Identifier(loc, NAME_PREFIX + index))
                .setModifiers(MODIFIERS)
                .setGenerated(Generated.ANONYMOUS)
                .build();

        // Keyed by the emitter's current type, and emit() looks them up by the current type. Both
        // calls must therefore happen while the same type is being emitted.
        proxies.put(type, new ProxyPair(method, proxy));
        return proxy;
    }

    /**
     * Emits proxies for the current type; if proxies were never created the multimap is empty
     * so this will emit nothing.
     */
    public void emit() {
        TypeInfo type = emitter.getType();
        for (final ProxyPair pair : proxies.get(type)) {
            Emit body = new Emit() {
                @Override
                public void emit(Emitter emitter) {

                    // Reserve local slots for the parameters, including 'this' for instance methods.
                    for (int i = 0; i < parameterSize(pair.proxy); i++) {
                        emitter.getMethodStack().peek().getLocalVariables().add();
                    }

                    Holder<Integer> retValue = new Holder<Integer>();
                    Emit body = new Emit() {
                        @Override
                        public void emit(Emitter emitter) {
                            // Push parameters back onto the stack.
                            for (int i = 0; i < parameterSize(pair.proxy); i++) {
                                // Slot i is loaded with ALOAD onto the stack in order, so the
                                // receiver, when present, ends up beneath the arguments.
                                emitter.emitVar(pair.proxy.getLoc(), ALOAD, i);
                            }

                            // Execute the proxied method.
                            emitter.emit(pair.proxy.getLoc(), pair.method.getAsmMethod());

                            // If we have to hold on to the value do so.
                            if (pair.proxy.hasReturnValue()) {
                                // The result is parked in a local inside the system mode block and
                                // returned only after the block has been emitted.
                                retValue.value = emitter.getMethodStack().peek().getLocalVariables().add();
                                emitter.emitVar(pair.proxy.getLoc(), ASTORE, retValue.value);
                            }
                        }
                    };

                    // execute the body as a system mode block
                    SystemModeEmit.builder()
                            .setType(SharingType.INHERIT)
                            .setBody(body)
                            .build()
                            .emit(emitter);

                    // Return the value if we stored it.
                    if (pair.proxy.hasReturnValue()) {
                        // retValue is set only while the inner body is emitted by the system mode
                        // block.
                        assert retValue.value != null;
                        // Push the value from the local variables back onto the stack.
                        emitter.emitVar(pair.proxy.getLoc(), ALOAD, retValue.value);
                        // Return the value.
                        emitter.emit(pair.proxy.getLoc(), ARETURN);
                    } else {
                        // Standard return for a method without a return type.
                        emitter.emit(pair.proxy.getLoc(), RETURN);
                    }
                }
            };

            // The proxy is emitted as a method of the current type with the body above.
            new MethodEmit(pair.proxy, body).emit(emitter);
        }
    }

    /**
     * Affects only later calls to get. Proxies already created stay recorded.
     */
    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    private static class ProxyPair {
        final MethodInfo method;
        final MethodInfo proxy;

        public ProxyPair(MethodInfo method, MethodInfo proxy) {
            this.method = method;
            this.proxy = proxy;
        }
    }
}
