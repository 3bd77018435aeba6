/*
 * Builds, on first request, a method table for one instantiation of a generic type by copying each
 * method of the raw type and replacing its type placeholders with the concrete argument types. The
 * constructor works out the raw type's placeholders: a user type supplies its own declared
 * argument types, while List, Set and Map use fixed placeholders from their bcl method classes.
 * get() caches the table that createClonedMethods builds. That method pairs placeholders with the
 * instantiated type's arguments in order and rewrites each method's return and parameter types
 * through ArgumentTypeInfoConverter. It then adds extra Decimal put overloads for maps that
 * involve Double, and resolves the table once no duplicate errors were collected.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MethodCloner {
    /**
     * The instantiated type, e.g. Map<String, Integer>; its argument types replace the
     * placeholders, and it becomes the defining type of every clone.
     */
    protected final GenericTypeInfo parameterizedType;
    /**
     * Placeholders of the raw type, in the same order as parameterizedType.getArgumentTypes(); the
     * pairing in createClonedMethods depends on this order.
     */
    protected final Collection<ArgumentTypeInfo> argumentTypes;
    protected final TypeInfo unparameterizedType;
    
    public MethodCloner(GenericTypeInfo parameterizedType, TypeInfo unparameterizedType) {
        this.parameterizedType = parameterizedType;
        this.unparameterizedType = unparameterizedType;
        
        // Map lists KEY_TYPE before VALUE_TYPE so that they line up with the key and value
        // arguments of Map<K, V>.
        if (unparameterizedType instanceof UserTypeInfo) {
            argumentTypes = ((UserTypeInfo) unparameterizedType).getArgumentTypes().values();
        } else if (unparameterizedType.equals(ApexTypeInfo.LIST)) {
            argumentTypes = ImmutableList.of(ListMethods.ELEMENT_TYPE);
        } else if (unparameterizedType.equals(ApexTypeInfo.SET)) {            
            argumentTypes = ImmutableList.of(SetMethods.ELEMENT_TYPE);
        } else if (unparameterizedType.equals(ApexTypeInfo.MAP)) {    
            argumentTypes = ImmutableList.of(MapMethods.KEY_TYPE, MapMethods.VALUE_TYPE);
        } else {   
            // With assertions disabled, any other type falls through with no placeholders at all.
            assert false : "this type can't be parameterized: " + unparameterizedType;
            argumentTypes = Collections.emptyList();
        }
    }
 
    /**
     * Null until the first call to get(); after that it holds the one table handed out by every
     * call.
     */
    private MethodTable clonedMethods;

    public MethodTable get() {
        if (clonedMethods == null) {
            clonedMethods = createClonedMethods();
        }
        return clonedMethods;
    }

    private MethodTable createClonedMethods() {
        final ImmutableMap.Builder<ArgumentTypeInfo, TypeInfo> builder = ImmutableMap.builder();

        // The two collections are walked in step, so for Map<String, Integer> KEY_TYPE pairs with
        // String and VALUE_TYPE with Integer; ImmutableMap.build() rejects a key added twice, so
        // each placeholder must appear only once.
        for (Pair<ArgumentTypeInfo, TypeInfo> pair : EqualPairIterator.iterable(argumentTypes, parameterizedType.getArgumentTypes())) {
            builder.put(pair.left, pair.right);
        }
     
        final Map<ArgumentTypeInfo, TypeInfo> unparameterizedToParameterized = builder.build();

        final MethodTable clonedMethods = new MethodTableImpl();
        final ErrorCollector errors = ErrorCollector.create();
        // Each clone keeps the source method's name, emit signature, modifiers, flags and
        // validators, but gets concrete types and is defined on parameterizedType, so lookups
        // through the instantiated type see signatures such as put(String, Integer).
        for (MethodInfo method : unparameterizedType.methods().all()) {
            final MethodInfo cloneMethod = MethodInfo.builder()
                    .setReturnType(ArgumentTypeInfoConverter.getType(unparameterizedToParameterized, method.getReturnType()))
                    .setParameters(ArgumentTypeInfoConverter.convertTypes(unparameterizedToParameterized, method.getParameters()))
                    .setEmitSignature(method.getEmitSignature())                   
                    .setName(method.getIdentifier())
                    .setModifiers(method.getModifiers())
                    .setConstructor(method.isConstructor())
                    .setDefiningType(parameterizedType)
                    .setGenerated(method.getGenerated())
                    .setDuckTyped(method.isDuckTyped())
                    .setValidators(method.getValidators())
                    .build();

            // The raw method is recorded on the clone through setMethodInterface, and the clone
            // keeps the original canonical name rather than one derived from the new types.
            cloneMethod.setMethodInterface(method);
            cloneMethod.setCanonicalName(method.getCanonicalName());
            // Clashes are recorded in the shared collector instead of stopping the loop, so
            // throwIfAny below raises them all together.
            clonedMethods.addNoDuplicatesAllowed(errors, cloneMethod);
        }
        // The extra overloads pass through the same duplicate check as the cloned methods.
        for (MethodInfo method : getAdditionalMethods()) {
            clonedMethods.addNoDuplicatesAllowed(errors, method);
        }

        // Throwing here means resolve() only runs on a table whose adds recorded no errors.
        errors.throwIfAny();
        clonedMethods.resolve();
        return clonedMethods;
    }

    /**
     * Returns extra methods that don't appear on the original unparameterized type: maps keyed or valued by
     * Double also get put overloads taking Decimal.
     */
    private List<MethodInfo> getAdditionalMethods() {
        // Only map types take the visit branch; every other type reaches _default and gets no
        // extra methods.
        return parameterizedType.accept(new TypeInfoVisitor.Default<List<MethodInfo>>() {
            @Override
            protected List<MethodInfo> _default(TypeInfo type) {
                return Collections.emptyList();
            }

            @Override
            public List<MethodInfo> visit(final MapTypeInfo type) {
                final TypeInfo keyType = type.getKeyType();
                final TypeInfo valueType = type.getValueType();

                // Example: Map<Double, Double> gets put(Double, Decimal), put(Decimal, Double) and
                // put(Decimal, Decimal), which covers every pairing except the cloned put(Double,
                // Double); Map<Double, String> gets only put(Decimal, String).
                if (keyType.equals(ApexTypeInfo.DOUBLE)) {
                    if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                        return Arrays.asList(
                                MapMethods.putMethod(ApexTypeInfo.DOUBLE, ApexTypeInfo.DECIMAL),
                                MapMethods.putMethod(ApexTypeInfo.DECIMAL, ApexTypeInfo.DOUBLE),
                                MapMethods.putMethod(ApexTypeInfo.DECIMAL, ApexTypeInfo.DECIMAL)
                        );                
                    } else {                        
                        return Arrays.asList(
                                MapMethods.putMethod(ApexTypeInfo.DECIMAL, valueType)
                        );   
                    }
                }

                // Reached only when the key is not Double; e.g. Map<String, Double> gains
                // put(String, Decimal).
                if (valueType.equals(ApexTypeInfo.DOUBLE)) {
                    return Arrays.asList(
                            MapMethods.putMethod(keyType, ApexTypeInfo.DECIMAL)
                    );
                }

                return Collections.emptyList();
            }
        });
    }

}
