/*
 * Wraps a reflected Java class as a TypeInfo so the compiler can resolve its members. The
 * constructor eagerly fixes the names, type signature, modifiers and unit type, and looks up five
 * runtime classes by name through JavaTypeInfoUtil. Methods and parents are built on the first
 * call to methods() or parents() and cached in non-final fields. The method table comes from
 * reflecting over public methods and declared constructors, with leading runtime-context
 * parameters removed before the types are mapped. Equality uses the bytecode name, except that
 * against a WrapperTypeInfo with a known Java class it tests Java assignability instead.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * java:xyz
 * This documentType handles all java type information.
 * Pretty much a simple wrapper around a java class.
 * Mapped types keep their java name as the bytecode name,
 * all other classes get the interop prefix.
 */
public class JavaTypeInfo implements TypeInfo {
    /**
     * Holds dotted Java class names; the ApexTypeInfo bytecode names are slash-separated, hence
     * the replace calls. Membership is tested against clazz.getName().
     */
    private static final Set<String> MAPPED_TYPES = ImmutableSet.of(
            Boolean.class.getName(),
            ApexTypeInfo.TIME.getByteCodeName().replace("/", "."),
            ApexTypeInfo.DATE.getByteCodeName().replace("/", "."),
            Calendar.class.getName(),
            BigDecimal.class.getName(),
            Double.class.getName(),
            Long.class.getName(),
            Integer.class.getName(),
            String.class.getName(),
            ApexTypeInfo.ID.getByteCodeName().replace("/", "."),
            ApexTypeInfo.CURRENCY.getByteCodeName().replace("/", ".")
    );

    /**
     * Each class is looked up by name and may come back null; every use below checks for null, so
     * a missing class just disables the matching filter or parameter stripping.
     */
    static final String CALLING_FRAME_PROVIDER_CLASS_NAME = "apex.bytecodeinterpreter.ExceptionProvider$CallingFrameProvider";
    static final String EXECUTION_CONTEXT_CLASS_NAME = "apex.bytecodeinterpreter.ExecutionContext";
    static final String POSITION_PROVIDER_CLASS_NAME = "apex.ast.PositionProvider";
    static final String APEX_EXECUTION_CONTEXT_CLASS_NAME = "common.apex.runtime.ApexExecutionContext";
    static final String IGNORE_ANNOTATION_CLASS_NAME = "common.apex.runtime.ApexJavaBindingIgnore";

    private final Class<Annotation> ignoreAnnotation;
    private final Class<?> apexExecutionContext;
    private final Class<?> positionProvider;
    private final Class<?> executionContext;
    private final Class<?> callingFrameProvider;
    private final Class<?> clazz;
    private final String apexName;
    private final String byteCodeName;
    private final String typeSignature;
    private final Modifiers modifiers;
    private final UnitType unitType;
    private final FieldTable fields;
    private final JavaTypeInfoUtil util;
    /**
     * Left null until the first parents() or methods() call, which builds and stores the table.
     */
    private ParentTable parents;
    private MethodTable methods;

    /**
     * @param clazz the java class to wrap.
     *              void is not allowed.
     */
    public JavaTypeInfo(Class<?> clazz) {
        this(clazz, JavaTypeInfoUtil.get());
    }

    JavaTypeInfo(Class<?> clazz, JavaTypeInfoUtil util) {
        // Only checked when assertions are enabled; otherwise a void class is wrapped like any
        // other.
        assert !void.class.equals(clazz);

        this.clazz = clazz;
        this.apexName = clazz.getSimpleName();
        // Example: java.lang.String is in MAPPED_TYPES and becomes java/lang/String, while any
        // other class gets the interop prefix in front of its slash-separated canonical name.
        this.byteCodeName = MAPPED_TYPES.contains(clazz.getName())
                ? clazz.getCanonicalName().replace(".", "/")
                : "com/salesforce/api/interop/" + clazz.getCanonicalName().replace(".", "/");
        // Derived from byteCodeName, so the signature also carries the interop prefix for unmapped
        // classes.
        this.typeSignature = TypeName.createTypeSignature(byteCodeName);
        this.modifiers = createModifiers(clazz.getModifiers());
        this.unitType = createUnitType();
        this.fields = new FieldTableImpl();
        // The field table is always empty but resolved at once; Java fields are never exposed
        // through this type.
        fields.resolve();
        this.util = util;

        ignoreAnnotation = (Class<Annotation>) util.lookupClass(IGNORE_ANNOTATION_CLASS_NAME);
        apexExecutionContext = util.lookupClass(APEX_EXECUTION_CONTEXT_CLASS_NAME);
        positionProvider = util.lookupClass(POSITION_PROVIDER_CLASS_NAME);
        executionContext = util.lookupClass(EXECUTION_CONTEXT_CLASS_NAME);
        callingFrameProvider = util.lookupClass(CALLING_FRAME_PROVIDER_CLASS_NAME);
    }

    /**
     * Annotation types are also interfaces in Java, so the annotation check must come first or
     * they would be reported as INTERFACE.
     */
    private UnitType createUnitType() {
        if (clazz.isAnnotation()) {
            return UnitType.ANNOTATION;
        }
        if (clazz.isInterface()) {
            return UnitType.INTERFACE;
        }
        if (clazz.isEnum()) {
            return UnitType.ENUM;
        }
        return UnitType.CLASS;
    }

    /**
     * Each ModifierTypeInfo whose opcode shares a bit with the reflected flags is added. GLOBAL is
     * then added unconditionally, so every wrapped type, method and constructor carries it
     * whatever its Java flags.
     */
    private Modifiers createModifiers(int modifiers) {
        ModifiersBuilder builder = Modifiers.builder();
        for (ModifierTypeInfo modifier : ModifierTypeInfo.VALUES) {
            // bit wise and to determine if the modifier exists
            if ((modifier.getOpcode() & modifiers) > 0) {
                builder.addModifiers(modifier);
            }
        }
        builder.addModifiers(ModifierTypeInfo.GLOBAL);
        return builder.build();
    }

    private MethodTable createMethods() {
        MethodTable methods = new MethodTableImpl();

        // getMethods returns public methods, including inherited ones, so superclass and interface
        // methods also end up in the table.
        for (java.lang.reflect.Method javaMethod : clazz.getMethods()) {
            Modifiers modifiers = createModifiers(javaMethod.getModifiers());

            // Skip bridge methods, non-public methods and methods marked with the ignore annotation
            if (javaMethod.isBridge() ||
                    modifiers.none(ModifierTypeInfo.PUBLIC) ||
                    isIgnored(javaMethod)) {
                continue;
            }

            MethodInfo method =
                    MethodInfo.builder()
                            .setDefiningType(this)
                            .setName(javaMethod.getName())
                            .setReturnType(util.mapType(javaMethod.getReturnType(), false))
                            .setNamedParameterTypes(util.mapTypes(getParameters(Arrays.asList(javaMethod.getParameterTypes()))))
                            .setModifiers(modifiers)
                            .setGenerated(Generated.BUILT_IN)
                            .build();
            // Overloads and methods inherited through several paths are kept rather than rejected.
            methods.addDuplicatesAllowed(method);
        }

        // Declared constructors are taken without the public or ignore checks applied to methods,
        // and each is registered under the name <init>.
        for (Constructor<?> javaMethod : clazz.getDeclaredConstructors()) {
            Modifiers modifiers = createModifiers(javaMethod.getModifiers());
            MethodInfo method =
                    MethodInfo.builder()
                            .setDefiningType(this)
                            .setName("<init>")
                            .setNamedParameterTypes(util.mapTypes(getParameters(Arrays.asList(javaMethod.getParameterTypes()))))
                            .setModifiers(modifiers)
                            .setGenerated(Generated.BUILT_IN)
                            .setConstructor()
                            .build();
            methods.addDuplicatesAllowed(method);
        }

        // Resolved only after every method and constructor has been added.
        methods.resolve();
        return methods;
    }

    private boolean isIgnored(Method javaMethod) {
        // When the ignore annotation class could not be found, no method is ever skipped on its
        // account.
        return ignoreAnnotation != null && javaMethod.getAnnotation(ignoreAnnotation) != null;
    }

    /**
     * Drops the first two parameters when they are a runtime context pair: either
     * ApexExecutionContext then PositionProvider, or ExecutionContext then CallingFrameProvider.
     * Example: (ApexExecutionContext, PositionProvider, String) becomes (String). Lists shorter
     * than two, or not matching either pair, are returned unchanged. The result may be a subList
     * view of the input.
     */
    private List<Class<?>> getParameters(List<Class<?>> parameters) {
        if (parameters.size() >= 2 &&
                apexExecutionContext != null &&
                apexExecutionContext.isAssignableFrom(parameters.get(0)) &&
                positionProvider != null &&
                positionProvider.isAssignableFrom(parameters.get(1))) {

            return parameters.subList(2, parameters.size());
        } else if (parameters.size() >= 2 &&
                executionContext != null &&
                executionContext.isAssignableFrom(parameters.get(0)) &&
                callingFrameProvider != null &&
                callingFrameProvider.isAssignableFrom(parameters.get(1))) {

            return parameters.subList(2, parameters.size());
        } else {
            return parameters;
        }
    }


    private ParentTable createParents() {
        // Superclass and interfaces are wrapped through util, so the parent table holds whatever
        // TypeInfo values createJava returns for them.
        TypeInfo superType = util.createJava(clazz.getSuperclass());
        Set<TypeInfo> interfaces = ImmutableSet.copyOf(util.createJava(clazz.getInterfaces()));
        return ParentTableFactory.create(superType, interfaces);
    }

    @Override
    public BasicType getBasicType() { return BasicType.JAVA; }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        return getByteCodeName();
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        // Wrapped Java types never belong to a namespace.
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        // The table is built once and reused on later calls; no locking guards this first build.
        if (methods == null) {
            methods = createMethods();
            return methods;
        }
        return methods;
    }

    @Override
    public FieldTable fields() {
        return fields;
    }

    @Override
    public ParentTable parents() {
        // Same build-once caching as methods().
        if (parents == null) {
            parents = createParents();
            return parents;
        }
        return parents;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Recomputed on every call rather than cached.
        return util.createJava(clazz.getEnclosingClass());
    }

    public Class getJavaType() {
        return clazz;
    }

    @Override
    public int hashCode() {
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TypeInfo)) {
            return false;
        }

        // Against a wrapper whose Java class is known, the answer is whether this class can be
        // assigned to it. Example: a wrapped Integer equals a wrapper whose Java type is Number,
        // and bytecode names are not compared. If the wrapper's Java type is null, the bytecode
        // comparison below decides.
        if (o instanceof WrapperTypeInfo) {
            WrapperTypeInfo wrapperType = (WrapperTypeInfo) o;
            Class<?> otherClass = wrapperType.getJavaType();
            Class<?> thisClass = getJavaType();
            if (otherClass != null) {
                return otherClass.isAssignableFrom(thisClass);
            }
        }

        TypeInfo that = (TypeInfo) o;
        return getByteCodeName() != null
                ? getByteCodeName().equals(that.getByteCodeName())
                : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        // Prefixes the simple class name with java: to mark the type's origin.
        return "java:" + getApexName();
    }
}
