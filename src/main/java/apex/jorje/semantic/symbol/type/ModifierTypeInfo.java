/*
 * Defines the fixed set of modifier constants. Each has a name, used as both the Apex name and the
 * byte code name, its ASM access bits, a byte code visibility flag and a rule set. The rules refer
 * to other constants and to the constant itself, so they sit behind a LazyInitializer and are
 * built on the first getRules call, after class initialization has set every static field. VALUES
 * lists all constants for iteration. As a TypeInfo it answers questions about name, basic type,
 * namespace and unit type, but throws UnsupportedOperationException wherever a real type's
 * members, signature or modifiers would be needed.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.RuleFactory;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The keyword modifiers and the flags the compiler adds itself. Each constant has the ASM access
 * bits it stands for (0 when it has none), which map Java reflection modifiers in and JVM access
 * flags out. The compiler flags are not byte code visible and carry no rules. The constants are
 * singletons compared by identity: an annotation can share a byte code name with a modifier
 * (IS_TEST is "testMethod").
 */
public final class ModifierTypeInfo implements ModifierOrAnnotationTypeInfo {
    /**
     * Carries no rules beyond the duplicate check.
     */
    public static final ModifierTypeInfo PUBLIC = new ModifierTypeInfo("public", Opcodes.ACC_PUBLIC, true, null);

    public static final ModifierTypeInfo PRIVATE = new ModifierTypeInfo("private", Opcodes.ACC_PRIVATE, true, null);

    /**
     * A new protected method or constructor needs a virtual or abstract defining type
     * (Rule.NoNewProtectedMethodRule).
     */
    public static final ModifierTypeInfo PROTECTED = new ModifierTypeInfo("protected", Opcodes.ACC_PROTECTED, true,
            new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // This names PROTECTED itself. It runs only after the field has been assigned,
                    // which is why the rules are supplied as a lazy initializer and not built
                    // while the constant is being created.
                    return Rules.builder()
                            .setModifier(PROTECTED)
                            .addRules(
                                    RuleFactory.elementSpecific(
                                            RuleFactory.noNewProtectedMethod(),
                                            Element.METHOD,
                                            Element.CONSTRUCTOR
                                    )
                            )
                            .build();
                }
            });

    /**
     * Global behaves like public in the JVM. A global member needs a global defining type (so
     * UserInterface makes the methods of a non-global interface public), and a global nested type
     * a global enclosing type.
     */
    public static final ModifierTypeInfo GLOBAL = new ModifierTypeInfo("global", Opcodes.ACC_PUBLIC, true,
            new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // Members are checked against their defining type and nested types against
                    // their enclosing type. For example, a global method in a public class fails
                    // the first check, and a global inner class in a public outer class fails the
                    // second.
                    return Rules.builder()
                            .setModifier(GLOBAL)
                            .addRules(
                                    RuleFactory.elementSpecific(
                                            RuleFactory.definingType(RuleFactory.requiredModifiers(GLOBAL)),
                                            Element.METHOD,
                                            Element.FIELD,
                                            Element.CONSTRUCTOR
                                    ),
                                    RuleFactory.elementSpecific(
                                            RuleFactory.enclosingType(RuleFactory.requiredModifiers(GLOBAL)),
                                            Element.CLASS,
                                            Element.INTERFACE,
                                            Element.ENUM
                                    )
                            )
                            .build();
                }
            });

    /**
     * TEST_METHOD's rules use this constant, and so does FieldContext, to separate static fields
     * from instance fields.
     */
    public static final ModifierTypeInfo STATIC = new ModifierTypeInfo("static", Opcodes.ACC_STATIC, true, null);

    public static final ModifierTypeInfo FINAL = new ModifierTypeInfo("final", Opcodes.ACC_FINAL, true, null);

    /**
     * An abstract method of a class needs an abstract class; interface methods are abstract
     * (UserInterface) without one.
     */
    public static final ModifierTypeInfo ABSTRACT = new ModifierTypeInfo("abstract", Opcodes.ACC_ABSTRACT, true,
            new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // unitTypeSpecific limits the requirement to classes. An abstract method in a
                    // plain class is reported, while in an interface the rule does not apply.
                    return Rules.builder()
                            .setModifier(ABSTRACT)
                            .addRules(
                                    RuleFactory.elementSpecific(
                                            RuleFactory.unitTypeSpecific(
                                                    RuleFactory.definingType(RuleFactory.requiredModifiers(ABSTRACT)),
                                                    UnitType.CLASS
                                            ),
                                            Element.METHOD
                                    )
                            )
                            .build();
                }
            });

    /**
     * Its bits are 0, so OR-ing it into access flags changes nothing; the same holds for OVERRIDE.
     */
    public static final ModifierTypeInfo VIRTUAL = new ModifierTypeInfo("virtual", 0, true, null);

    public static final ModifierTypeInfo OVERRIDE = new ModifierTypeInfo("override", 0, true, null);

    /**
     * The testMethod keyword: the isTest annotation on a method (both are "testMethod" in byte
     * code), so static and without parameters. TestContextRule cannot take a field.
     */
    public static final ModifierTypeInfo TEST_METHOD = new ModifierTypeInfo("testMethod", 0, true,
            new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // allowedElements is added as a hard rule, while requiredModifiers(STATIC)
                    // goes in as an ordinary rule. The context rule is set on its own. The
                    // self-reference to TEST_METHOD works only because this runs lazily.
                    return Rules.builder()
                            .setModifier(TEST_METHOD)
                            .addHardRules(RuleFactory.allowedElements(Element.METHOD))
                            .addRules(RuleFactory.requiredModifiers(STATIC))
                            .setContextRule(TestContextRule.INSTANCE)
                            .build();
                }
            });

    /**
     * WebServiceContextRule checks the types of webService methods and fields and cannot take a
     * type, so the hard rule keeps it to those. MethodFactory makes a webService method global.
     */
    public static final ModifierTypeInfo WEB_SERVICE = new ModifierTypeInfo("webService", 0, true,
            new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(WEB_SERVICE)
                            .addHardRules(RuleFactory.allowedElements(Element.METHOD, Element.FIELD))
                            .setContextRule(WebServiceContextRule.INSTANCE)
                            .build();
                }
            });

    /**
     * Maps directly to the JVM transient bit.
     */
    public static final ModifierTypeInfo TRANSIENT = new ModifierTypeInfo("transient", Opcodes.ACC_TRANSIENT, true, null);

    /**
     * Compiler flag of generated bridge and proxy methods.
     */
    public static final ModifierTypeInfo BRIDGE = new ModifierTypeInfo("bridge", Opcodes.ACC_BRIDGE, false, null);

    /**
     * Compiler flag of interface types. The JVM wants every interface abstract as well.
     */
    public static final ModifierTypeInfo ACC_INTERFACE =
            new ModifierTypeInfo("interface", Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT, false, null);

    /**
     * Compiler flag of every member and local that the source declares.
     */
    public static final ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED =
            new ModifierTypeInfo("explicitStatementExecuted", 0, false, null);

    /**
     * Immutable and in declaration order. A new constant must be added here as well, or anything
     * that iterates VALUES will miss it.
     */
    public static final List<ModifierTypeInfo> VALUES = ImmutableList.of(
            PUBLIC, PRIVATE, PROTECTED, GLOBAL, STATIC, FINAL, ABSTRACT, VIRTUAL, OVERRIDE, TEST_METHOD,
            WEB_SERVICE, TRANSIENT, BRIDGE, ACC_INTERFACE, EXPLICIT_STATEMENT_EXECUTED);

    private final String name;
    /**
     * May combine several bits, as ACC_INTERFACE does with the interface and abstract bits.
     */
    private final int opcode;
    private final boolean byteCodeVisible;
    private final LazyInitializer<Rules> rules;

    /**
     * The rules are built on the first getRules(), when every constant they name is set. A null
     * initializer gives a rule set that only reports duplicates.
     */
    private ModifierTypeInfo(String name, int opcode, boolean byteCodeVisible, LazyInitializer.Initializer<Rules> rules) {
        this.name = name;
        this.opcode = opcode;
        this.byteCodeVisible = byteCodeVisible;
        // The noop branch can build its Rules at once because it names only this instance and no
        // other constant. For example, PUBLIC gets a rule set whose modifier is PUBLIC.
        this.rules = rules != null
                ? LazyInitializerFactory.create(rules)
                : LazyInitializerFactory.noop(Rules.builder().setModifier(this).build());
    }

    /**
     * The ASM access bits, e.g. Opcodes.ACC_STATIC; 0 for an Apex-only modifier.
     */
    public int getOpcode() {
        return opcode;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // Keyword modifiers take no properties, so the map is always empty and never null.
        return Collections.emptyMap();
    }

    @Override
    public Rules getRules() {
        // For a constant with an initializer, the first call builds the Rules under a lock; every
        // later call returns that same instance.
        return rules.get();
    }

    @Override
    public boolean isByteCodeVisible() {
        return byteCodeVisible;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.MODIFIER;
    }

    @Override
    public String getApexName() {
        return name;
    }

    @Override
    public String getByteCodeName() {
        return name;
    }

    @Override
    public String getByteCodeMethodName() {
        // A modifier is not a type: it has no byte code method, signature, members, parents or
        // modifiers of its own.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace() {
        // Modifiers belong to no namespace, so this returns the empty namespace instead of null.
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        // Modifiers share the unit type of the annotations they are listed with.
        return UnitType.ANNOTATION;
    }

    /**
     * Methods, fields, parents and modifiers all throw, so callers must not treat a modifier as an
     * ordinary type.
     */
    @Override
    public MethodTable methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParentTable parents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Null, because a modifier is never nested in a type.
        return null;
    }

    /**
     * The keyword, as messages print it.
     */
    @Override
    public String toString() {
        return name;
    }
}
