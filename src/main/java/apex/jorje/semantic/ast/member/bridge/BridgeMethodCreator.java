/*
 * Collects a type's bridge methods as a child node. createMethods walks every method through each
 * Bridge in a fixed order and keeps every bridge that is required, resolved. traverse, validate
 * and emit then act only on that list and never on the original methods. Because createMethods
 * fills the list, it must run before validate or emit.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Container for the bridge methods of a type. createMethods builds them from the type's methods
 * once those are resolved and linked to the interface methods they implement.
 */
public class BridgeMethodCreator implements AstNode {
    /**
     * Tried in this order for each method; every bridge that a method requires is created.
     */
    private static final List<Bridge> BRIDGES = ImmutableList.<Bridge>of(
            InheritanceBridge.INSTANCE,
            InterfaceBridge.INSTANCE,
            InterfaceErasedBridge.INSTANCE,
            EqualsBridge.INSTANCE,
            HashCodeBridge.INSTANCE);

    /**
     * These are the type's own methods; only their MethodInfo is passed to the bridges.
     */
    private final List<Method> methods;
    /**
     * This stays null until createMethods runs. traverse tolerates that, but validate and emit
     * iterate it, so createMethods must be called before either.
     */
    private List<Method> bridgeMethods;

    public BridgeMethodCreator(List<Method> methods) {
        this.methods = methods;
    }

    /**
     * Member resolution has already run when this is called, so each bridge is resolved here.
     */
    public void createMethods(SymbolResolver symbols) {
        // A method can gain several bridges, one for each Bridge that requires it. They are added
        // in method order and then in BRIDGES order. With no methods, or none needing a bridge,
        // the list is empty, not null.
        ImmutableList.Builder<Method> builder = ImmutableList.builder();
        for (Method method : methods) {
            MethodInfo methodInfo = method.getMethodInfo();
            for (Bridge bridge : BRIDGES) {
                if (bridge.required(symbols, methodInfo)) {
                    Method bridgeMethod = bridge.create(methodInfo);
                    bridgeMethod.resolve(symbols);
                    builder.add(bridgeMethod);
                }
            }
        }
        // A second call builds the list again from scratch and replaces the first one.
        this.bridgeMethods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Before createMethods runs, the visitor still visits this node and reaches visitEnd; it
        // just sees no children.
        if (visitor.visit(this, scope) && bridgeMethods != null) {
            for (Method method : bridgeMethods) {
                method.traverse(visitor, scope);
            }
        }

        // visitEnd runs even when visit returns false and the children are skipped.
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : bridgeMethods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The bridges are emitted in the same order in which createMethods added them.
        for (Method method : bridgeMethods) {
            method.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        // This node has no source location of its own, so callers must not ask for one.
        throw new UnreachableCodeException();
    }
}
