/*
 * Translates Java runtime classes into compiler types, using name-keyed lookup tables first and
 * wrapping any other class in a cached JavaTypeInfo. mapType is the main path: it sends a few
 * classes straight to createJava, boxes primitives, and consults the common table and then the
 * parameter or non-parameter table. It then tries the Map, List and Set interfaces and finally
 * falls back to createJava. The forParamType flag decides how collection runtime classes are read.
 * The tables never change after construction; only the class cache grows.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps Java runtime classes to Apex types. It is one shared instance, and classToJavaType is a
 * plain HashMap filled on demand by createJava while holding its lock.
 */
public class JavaTypeInfoUtil {
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    /**
     * Checked before the mode-specific tables in both modes, so its entries win. Entries built
     * from byte code names swap slashes for dots to match the form Class.getName returns.
     */
    private final Map<String, TypeInfo> javaToApex;
    /**
     * Used only when forParamType is true: list and set runtime values become the raw LIST and SET
     * types, and the map value becomes a String to Object map.
     */
    private final Map<String, TypeInfo> javaToApexParam;
    /**
     * Used only when forParamType is false: the map value reads as a String to String map, and
     * list or set values have no entry.
     */
    private final Map<String, TypeInfo> javaToApexNotParam;
    /**
     * Cache of JavaTypeInfo instances keyed by boxed class, guarded by synchronizing on the map
     * itself.
     */
    private final Map<Class<?>, TypeInfo> classToJavaType;

    private JavaTypeInfoUtil() {
        this.classToJavaType = Maps.newHashMap();
        // Keyed by the class name of the java class
        javaToApex = ImmutableMap.<String, TypeInfo>builder()
            .put(String.class.getName(), ApexTypeInfo.STRING)
            .put(Integer.class.getName(), ApexTypeInfo.INTEGER)
            .put(Long.class.getName(), ApexTypeInfo.LONG)
            .put(Double.class.getName(), ApexTypeInfo.DOUBLE)
            .put(BigDecimal.class.getName(), ApexTypeInfo.DECIMAL)
            .put(Boolean.class.getName(), ApexTypeInfo.BOOLEAN)
            .put(Object.class.getName(), ApexTypeInfo.OBJECT)
            .put("common.apex.runtime.ApexObject", ApexTypeInfo.OBJECT)
            .put(Void.class.getName(), ApexTypeInfo.VOID)
            .put(Pattern.class.getName(), InternalTypeInfo.SYSTEM_PATTERN)
            .put(Matcher.class.getName(), InternalTypeInfo.SYSTEM_MATCHER)
            .put(GregorianCalendar.class.getName(), ApexTypeInfo.DATE_TIME)
            .put(Date.class.getName(), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.TIME.getByteCodeName().replace("/", "."), ApexTypeInfo.TIME)
            .put(ApexTypeInfo.DATE.getByteCodeName().replace("/", "."), ApexTypeInfo.DATE)
            .put(ApexTypeInfo.DATE_TIME.getByteCodeName().replace("/", "."), ApexTypeInfo.DATE_TIME)
            .put(ApexTypeInfo.ID.getByteCodeName().replace("/", "."), ApexTypeInfo.ID)
            .put("core.filemanager.ByteBlobValue", ApexTypeInfo.BLOB)
            .put(ApexTypeInfo.BLOB.getByteCodeName().replace("/", "."), ApexTypeInfo.BLOB)
            .put("common.apex.runtime.SObjectRow", ApexTypeInfo.SOBJECT)
            .put("common.apex.visualforce.Component", InternalTypeInfo.APEX_PAGES_COMPONENT)
            .build();

        javaToApexNotParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.impl.MapValue", MapTypeInfo.STRING_TO_STRING)
            .build();

        javaToApexParam = ImmutableMap.<String, TypeInfo>builder()
            .put("common.apex.runtime.ListValue", ApexTypeInfo.LIST)
            .put("common.apex.runtime.impl.SetValue", ApexTypeInfo.SET)
            .put("common.apex.runtime.impl.MapValue", MapTypeInfo.STRING_TO_OBJECT)
            .build();
    }

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    /**
     * Returns null when no table has the class name. For example, the list runtime value class
     * resolves to LIST with forParamType true and to null with false.
     */
    public TypeInfo fromJavaType(Class<?> clazz, boolean forParamType) {
        TypeInfo type = javaToApex.get(getClassName(clazz));
        return type != null ? type : forParamType ? javaToApexParam.get(getClassName(clazz)) : javaToApexNotParam.get(getClassName(clazz));
    }

    /**
     * Maps each primitive class to its wrapper, so int.class gives Integer.class; non-primitive
     * classes come back unchanged.
     */
    public Class<?> getBoxedType(Class<?> clazz) {
        if (clazz == Byte.TYPE) {
            return Byte.class;
        } else if (clazz == Short.TYPE) {
            return Short.class;
        } else if (clazz == Character.TYPE) {
            return Character.class;
        } else if (clazz == Integer.TYPE) {
            return Integer.class;
        } else if (clazz == Long.TYPE) {
            return Long.class;
        } else if (clazz == Float.TYPE) {
            return Float.class;
        } else if (clazz == Double.TYPE) {
            return Double.class;
        } else if (clazz == Boolean.TYPE) {
            return Boolean.class;
        } else if (clazz == Void.TYPE) {
            return Void.class;
        }
        return clazz;
    }

    public TypeInfo getOrCreate(Class<?> clazz) {
        // The class is not boxed here, so int.class misses the tables and goes to createJava,
        // which yields the cached JavaTypeInfo for Integer.
        TypeInfo type = fromJavaType(clazz, true);
        return type != null ? type : get().createJava(clazz);
    }

    public TypeInfo mapType(Class<?> clazz) {
        return mapType(clazz, true);
    }

    public TypeInfo mapType(Class<?> clazz, boolean forParamType) {
        /*
         * Pattern, Matcher and the visualforce component map
         * straight to their java types.
         */
        if (Pattern.class.equals(clazz) ||
            Matcher.class.equals(clazz) ||
            "common.apex.visualforce.Component".equals(clazz.getName())) {
            // These classes are handled before the table lookup, so Pattern and Matcher become
            // cached JavaTypeInfo instances rather than the internal types the common table lists
            // for them.
            return createJava(clazz);
        }

        // Map to the proper apex type.
        // Convert our clazz to a boxed type if necessary,
        // since the map keys are names of boxed types
        TypeInfo apexType = fromJavaType(getBoxedType(clazz), forParamType);
        if (apexType != null) {
            return apexType;
        } else if (Map.class.isAssignableFrom(clazz)) {
            // Any other Map implementation gets the same String to Object or String to String
            // split as the runtime map value.
            return forParamType ? MapTypeInfo.STRING_TO_OBJECT : MapTypeInfo.STRING_TO_STRING;
        } else if (forParamType && List.class.isAssignableFrom(clazz)) {
            // List and Set implementations become collections of Object only in parameter mode;
            // otherwise they fall through to createJava.
            return TypeInfoFactory.createList(ApexTypeInfo.OBJECT);
        } else if (forParamType && Set.class.isAssignableFrom(clazz)) {
            return TypeInfoFactory.createSet(ApexTypeInfo.OBJECT);
        } else if ("apex.bytecodeinterpreter.ObjectInstance".equals(getClassName(clazz))) {
            return ApexTypeInfo.OBJECT;
        } else if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            return InternalTypeInfo.APEX_OBJECT;
        } else {
            return createJava(clazz);
        }
    }

    /**
     * Maps each class in parameter mode, keeping input order in an immutable list.
     */
    public List<TypeInfo> mapTypes(List<Class<?>> clazzes) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(mapType(clazz));
        }
        return builder.build();
    }

    public TypeInfo createJava(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        // Boxing first lets int.class and Integer.class share one cached instance, and lets
        // void.class match Void.
        Class<?> bigClass = getBoxedType(clazz);
        if (Void.class.equals(bigClass)) {
            return ApexTypeInfo.VOID;
        }
        if ("common.apex.runtime.ApexObject".equals(getClassName(clazz))) {
            return ApexTypeInfo.OBJECT;
        }

        // Cached so each class keeps a single type instance
        synchronized (classToJavaType) {
            // Holding the lock across lookup and insert means concurrent callers never create two
            // instances for one class.
            TypeInfo type = classToJavaType.get(bigClass);
            if (type == null) {
                type = new JavaTypeInfo(bigClass);
                classToJavaType.put(bigClass, type);
            }

            return type;
        }
    }

    /**
     * Returns the fully qualified class name to use for variable naming.
     * Inner classes are separated with a $, not a period with a top level class.
     */
    public String getClassName(Class<?> clazz) {
        return clazz.getName();
    }

    /**
     * A null element makes createJava return null, which the immutable list builder rejects with a
     * NullPointerException.
     */
    public List<TypeInfo> createJava(Class<?>... clazzes) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(createJava(clazz));
        }
        return builder.build();
    }

    /**
     * Returns null instead of throwing when the class cannot be found; the lookup uses the class
     * loader of this class.
     */
    public Class<?> lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            return null;
        }
    }
}
