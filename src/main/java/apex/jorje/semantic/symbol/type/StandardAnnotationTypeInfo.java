/*
 * Defines the fixed set of built-in annotations as singleton constants. Each constant carries a
 * bytecode name, an optional Apex-facing name, a map of accepted properties and a deferred set of
 * placement rules. Each constant is made through the private Builder, whose build() calls the
 * constructor. The constructor registers the instance in the shared NAME_TO_ANNOTATION map under
 * its lowercased Apex name, so the map fills as the static fields initialize in declaration order.
 * Rules are supplied as initializer callbacks and reached only through getRules(), which lets a
 * rule set refer to its own constant and to others such as IS_TEST, FUTURE or REST_RESOURCE;
 * type-table members that do not apply to an annotation throw UnsupportedOperationException.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.AuraEnabledContextRule;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FutureContextRule;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.RuleFactory;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.ast.modifier.rule.SfdcOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestSetupContextRule;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;
import apex.jorje.services.Version;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Instances exist only as the public constants below, because both the constructor and the builder
 * are private, so no other code can add to the set.
 */
public class StandardAnnotationTypeInfo implements ModifierOrAnnotationTypeInfo {
    /**
     * Lookup table from lowercased Apex name to annotation; for example IS_TEST is stored under
     * "istest" and AURA_ENABLED under "auraenabled". It must stay declared before every constant:
     * static fields initialize top to bottom and each constant's constructor writes into it, so if
     * it were moved lower it would still be null at the first put. It is a plain mutable HashMap
     * filled during class initialization, and a later constant whose lowercased name matched an
     * earlier one would replace that entry.
     */
    public static final Map<String, StandardAnnotationTypeInfo> NAME_TO_ANNOTATION = Maps.newHashMap();

    /**
     * @SfdcOnly
     */
    public static final StandardAnnotationTypeInfo SFDC_ONLY = builder()
            .setByteCodeName("sfdcOnly")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("value")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .defaultValue(true)
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // The initializer reads SFDC_ONLY, which is not yet assigned while the surrounding
                // build() call runs, so it must run only later, through getRules().
                @Override
                public Rules init() {
                    // Limits SfdcOnly to internally visible code on classes, methods, fields,
                    // constructors, interfaces and enums. Its single boolean property "value"
                    // defaults to true, and context-dependent checks go to SfdcOnlyContextRule.
                    return Rules.builder()
                            .setModifier(SFDC_ONLY)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.METHOD,
                                            Element.FIELD,
                                            Element.CONSTRUCTOR,
                                            Element.INTERFACE,
                                            Element.ENUM
                                    )
                            )
                            .setContextRule(SfdcOnlyContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * @Deprecated
     */
    public static final StandardAnnotationTypeInfo DEPRECATED = builder()
            .setByteCodeName("deprecated")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // Deprecated sets no properties, so it keeps the builder's empty property map.
                @Override
                public Rules init() {
                    // Allows the same element kinds as SfdcOnly except constructors, with no
                    // internal-visibility rule and no context rule.
                    return Rules.builder()
                            .setModifier(DEPRECATED)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD,
                                            Element.CLASS,
                                            Element.FIELD,
                                            Element.ENUM,
                                            Element.INTERFACE
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * IsTest
     *     seeAllData: default false
     *     onInstall: default false
     */
    public static final StandardAnnotationTypeInfo IS_TEST = builder()
            .setApexName("isTest")
            .setByteCodeName("testMethod")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("seeAllData")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .defaultValue(false)
                            .build(),
                    AnnotationProperty.builder()
                            .setName("onInstall")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .defaultValue(false)
                            .build()

            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // IS_TEST is the only constant with a separate Apex name. It is written as isTest
                // and registered under "istest", while its bytecode name is testMethod. Both of
                // its properties default to false.
                @Override
                public Rules init() {
                    // Hard rules limit it to top-level classes and methods. The element-specific
                    // rules then require static on methods and forbid virtual or abstract on
                    // classes. The last rule applies from Version.V184 onward and makes a method's
                    // defining type carry IS_TEST as well, which is why this rule set refers to
                    // its own constant.
                    return Rules.builder()
                            .setModifier(IS_TEST)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.METHOD
                                    ),
                                    RuleFactory.requiredTopLevel()
                            )
                            .addRules(
                                    RuleFactory.elementSpecific(
                                            RuleFactory.requiredModifiers(
                                                    ModifierTypeInfo.STATIC
                                            ),
                                            Element.METHOD
                                    ),
                                    RuleFactory.elementSpecific(
                                            RuleFactory.disallowedModifiers(
                                                    ModifierTypeInfo.VIRTUAL,
                                                    ModifierTypeInfo.ABSTRACT
                                            ),
                                            Element.CLASS
                                    ),
                                    RuleFactory.elementSpecific(
                                            RuleFactory.minVersioned(
                                                    RuleFactory.definingType(
                                                            RuleFactory.requiredModifiers(IS_TEST)
                                                    ),
                                                    Version.V184
                                            ),
                                            Element.METHOD
                                    )
                            )
                            .setContextRule(TestContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * AuraEnabled takes no properties.
     */
    public static final StandardAnnotationTypeInfo AURA_ENABLED = builder()
            .setByteCodeName("auraEnabled")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // Only methods and fields qualify, and either must be public or global (one of
                    // the two is enough). A field may not be static, while the static ban does not
                    // reach methods because it is wrapped in elementSpecific for FIELD.
                    return Rules.builder()
                            .setModifier(AURA_ENABLED)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD,
                                            Element.FIELD
                                    )
                            )
                            .addRules(
                                    RuleFactory.requiredAnyModifier(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.PUBLIC
                                    ),
                                    RuleFactory.elementSpecific(
                                            RuleFactory.disallowedModifiers(
                                                    ModifierTypeInfo.STATIC
                                            ),
                                            Element.FIELD
                                    )
                            )
                            .setContextRule(AuraEnabledContextRule.INSTANCE)
                            .build();
                }
    	    })
            .build();

    /**
     * ReadOnly takes no properties and has a single rule.
     */
    public static final StandardAnnotationTypeInfo READ_ONLY = builder()
            .setByteCodeName("readOnly")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // Method-only, with no visibility, version or context checks.
                    return Rules.builder()
                            .setModifier(READ_ONLY)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * HiddenFromDoc shares SfdcOnly's element list and internal-visibility rule but has no
     * properties and no context rule.
     */
    public static final StandardAnnotationTypeInfo HIDDEN_FROM_DOC = builder()
            .setByteCodeName("hiddenFromDoc")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(HIDDEN_FROM_DOC)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.METHOD,
                                            Element.FIELD,
                                            Element.CONSTRUCTOR,
                                            Element.INTERFACE,
                                            Element.ENUM
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * USE_CONNECT_SERIALIZER and USE_CONNECT_DESERIALIZER below have identical rules: internally
     * visible and allowed on classes only.
     */
    public static final StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER = builder()
            .setByteCodeName("useConnectSerializer")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(USE_CONNECT_SERIALIZER)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.CLASS
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * Same rule shape as USE_CONNECT_SERIALIZER, differing only in names and in the modifier the
     * rules are bound to.
     */
    public static final StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER = builder()
            .setByteCodeName("useConnectDeserializer")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(USE_CONNECT_DESERIALIZER)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.CLASS
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * Both integer properties are built without a default and without setRequired, so either bound
     * may be left out.
     */
    public static final StandardAnnotationTypeInfo VISIBLE_API_VERSION = builder()
            .setByteCodeName("visibleApiVersion")
            .setProperties(
                    AnnotationProperty.builder().setName("minApiVersion").setType(AnnotationProperty.Type.INTEGER).build(),
                    AnnotationProperty.builder().setName("maxApiVersion").setType(AnnotationProperty.Type.INTEGER).build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // Internal only, and limited to members (fields, methods, constructors), never
                    // to types.
                    return Rules.builder()
                            .setModifier(VISIBLE_API_VERSION)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.FIELD,
                                            Element.METHOD,
                                            Element.CONSTRUCTOR
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * @RemoteAction
     *     callout
     */
    public static final StandardAnnotationTypeInfo REMOTE_ACTION = builder()
            .setByteCodeName("remoteAction")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("callout")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // The callout property is boolean but, unlike the test annotations' properties,
                // declares no default.
                @Override
                public Rules init() {
                    // A remote action must be a static method that is public or global, and it is
                    // allowed only from Version.V170; further checks run in
                    // RemoteActionContextRule.
                    return Rules.builder()
                            .setModifier(REMOTE_ACTION)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.requiredAnyModifier(
                                            ModifierTypeInfo.PUBLIC,
                                            ModifierTypeInfo.GLOBAL
                                    ),
                                    RuleFactory.minVersion(Version.V170)
                            )
                            .setContextRule(RemoteActionContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     *  @TestSetup
     */
    public static final StandardAnnotationTypeInfo TEST_SETUP = builder()
            .setByteCodeName("testSetup")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("onInstall")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .defaultValue(false)
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // TEST_SETUP reuses the onInstall property name from IS_TEST with the same false
                // default.
                @Override
                public Rules init() {
                    // A setup method must be top-level and static and must sit in a type marked
                    // IS_TEST. It may not itself carry IS_TEST or the testMethod modifier, so it
                    // cannot also be a test, and these checks start at Version.V174.
                    return Rules.builder()
                            .setModifier(TEST_SETUP)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    ),
                                    RuleFactory.requiredTopLevel()
                            )
                            .addRules(
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(
                                                    IS_TEST
                                            )
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.STATIC
                                    ),

                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST
                                    ),
                                    RuleFactory.minVersion(Version.V174)
                            )
                            .setContextRule(TestSetupContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * @Future
     *     delay, limits, callout
     */
    public static final StandardAnnotationTypeInfo FUTURE = builder()
            .setByteCodeName("future")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("delay")
                            .setType(AnnotationProperty.Type.INTEGER)
                            .defaultValue(0)
                            .build(),
                    AnnotationProperty.builder()
                            .setName("limits")
                            .build(),
                    AnnotationProperty.builder()
                            .setName("callout")
                            .setType(AnnotationProperty.Type.BOOLEAN)
                            .defaultValue(false)
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                // Of the three properties, "limits" is built with only a name: it has no type and
                // no default, unlike delay (integer, 0) and callout (boolean, false).
                @Override
                public Rules init() {
                    // Future applies to static methods that are not tests, whether marked by
                    // IS_TEST or by the testMethod modifier. The HTTP constants later list FUTURE
                    // among their disallowed modifiers.
                    return Rules.builder()
                            .setModifier(FUTURE)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST
                                    )
                            )
                            .setContextRule(FutureContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * INVOCABLE_METHOD and INVOCABLE_VARIABLE share InvocableContextRule and the Version.V194
     * minimum; the first is for methods, the second for fields.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = builder()
            .setByteCodeName("invocableMethod")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // Must be a static method that is public or global.
                    return Rules.builder()
                            .setModifier(INVOCABLE_METHOD)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.requiredAnyModifier(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.PUBLIC
                                    ),
                                    RuleFactory.minVersion(Version.V194)
                            )
                            .setContextRule(InvocableContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * The field counterpart of INVOCABLE_METHOD, with no properties.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = builder()
            .setByteCodeName("invocableVariable")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // The field must be public or global and neither static nor final, and its
                    // defining type may not be private. The definingType wrapper applies its inner
                    // rule to the enclosing type rather than to the field.
                    return Rules.builder()
                            .setModifier(INVOCABLE_VARIABLE)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.FIELD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.STATIC,
                                            ModifierTypeInfo.FINAL
                                    ),
                                    RuleFactory.minVersion(Version.V194),
                                    RuleFactory.requiredAnyModifier(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.PUBLIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.disallowedModifiers(
                                                    ModifierTypeInfo.PRIVATE
                                            )
                                    )
                            )
                            .setContextRule(InvocableContextRule.INSTANCE)
                            .build();
                }
            })
            .build();

    /**
     * TestVisible allows every element kind that SfdcOnly does, but it has no internal-visibility
     * rule and no properties.
     */
    public static final StandardAnnotationTypeInfo TEST_VISIBLE = builder()
            .setByteCodeName("testVisible")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(TEST_VISIBLE)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.METHOD,
                                            Element.FIELD,
                                            Element.CONSTRUCTOR,
                                            Element.INTERFACE,
                                            Element.ENUM
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * urlMapping is the only property and is marked required, with no type or default set.
     */
    public static final StandardAnnotationTypeInfo REST_RESOURCE = builder()
            .setByteCodeName("restResource")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("urlMapping")
                            .setRequired()
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // REST resources are classes, enums or interfaces marked global. Every HTTP
                    // constant below requires its defining type to carry this annotation.
                    return Rules.builder()
                            .setModifier(REST_RESOURCE)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.ENUM,
                                            Element.INTERFACE
                                    )
                            )
                            .addRules(
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * The five HTTP constants that follow are built the same way; only the bound modifier and the
     * constant passed to HttpRequestContextRule change, so a change to one rule set normally
     * belongs in all five.
     */
    public static final StandardAnnotationTypeInfo HTTP_DELETE = builder()
            .setByteCodeName("httpDelete")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    // A handler must be a global static method in a REST_RESOURCE type and cannot
                    // also be a test or a future method. Unlike most constants, its context rule
                    // is a new HttpRequestContextRule holding this annotation rather than a shared
                    // INSTANCE.
                    return Rules.builder()
                            .setModifier(HTTP_DELETE)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST,
                                            FUTURE
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(REST_RESOURCE)
                                    )
                            )
                            .setContextRule(new HttpRequestContextRule(HTTP_DELETE))
                            .build();
                }
            })
            .build();

    /**
     * Same rule shape as HTTP_DELETE, with HTTP_GET bound as the modifier and handed to its
     * context rule.
     */
    public static final StandardAnnotationTypeInfo HTTP_GET = builder()
            .setByteCodeName("httpGet")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(HTTP_GET)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST,
                                            FUTURE
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(REST_RESOURCE)
                                    )
                            )
                            .setContextRule(new HttpRequestContextRule(HTTP_GET))
                            .build();
                }
            })
            .build();

    /**
     * Same rule shape as HTTP_DELETE, with HTTP_PUT bound as the modifier and handed to its
     * context rule.
     */
    public static final StandardAnnotationTypeInfo HTTP_PUT = builder()
            .setByteCodeName("httpPut")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(HTTP_PUT)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST,
                                            FUTURE
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(REST_RESOURCE)
                                    )
                            )
                            .setContextRule(new HttpRequestContextRule(HTTP_PUT))
                            .build();
                }
            })
            .build();

    /**
     * Same rule shape as HTTP_DELETE, with HTTP_POST bound as the modifier and handed to its
     * context rule.
     */
    public static final StandardAnnotationTypeInfo HTTP_POST = builder()
            .setByteCodeName("httpPost")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(HTTP_POST)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST,
                                            FUTURE
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(REST_RESOURCE)
                                    )
                            )
                            .setContextRule(new HttpRequestContextRule(HTTP_POST))
                            .build();
                }
            })
            .build();

    /**
     * Same rule shape as HTTP_DELETE, with HTTP_PATCH bound as the modifier and handed to its
     * context rule.
     */
    public static final StandardAnnotationTypeInfo HTTP_PATCH = builder()
            .setByteCodeName("httpPatch")
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(HTTP_PATCH)
                            .addHardRules(
                                    RuleFactory.allowedElements(
                                            Element.METHOD
                                    )
                            )
                            .addRules(
                                    RuleFactory.disallowedModifiers(
                                            ModifierTypeInfo.TEST_METHOD,
                                            IS_TEST,
                                            FUTURE
                                    ),
                                    RuleFactory.requiredModifiers(
                                            ModifierTypeInfo.GLOBAL,
                                            ModifierTypeInfo.STATIC
                                    ),
                                    RuleFactory.definingType(
                                            RuleFactory.requiredModifiers(REST_RESOURCE)
                                    )
                            )
                            .setContextRule(new HttpRequestContextRule(HTTP_PATCH))
                            .build();
                }
            })
            .build();

    /**
     * Its "value" property is required, and its rules match HiddenFromDoc: internal only, on any
     * of the six element kinds.
     */
    public static final StandardAnnotationTypeInfo PERM_GUARD = builder()
            .setByteCodeName("permGuard")
            .setProperties(
                    AnnotationProperty.builder()
                            .setName("value")
                            .setRequired()
                            .build()
            )
            .setRules(new LazyInitializer.Initializer<Rules>() {
                @Override
                public Rules init() {
                    return Rules.builder()
                            .setModifier(PERM_GUARD)
                            .addHardRules(
                                    RuleFactory.internalVisible(),
                                    RuleFactory.allowedElements(
                                            Element.CLASS,
                                            Element.METHOD,
                                            Element.FIELD,
                                            Element.CONSTRUCTOR,
                                            Element.INTERFACE,
                                            Element.ENUM
                                    )
                            )
                            .build();
                }
            })
            .build();

    /**
     * Set for every constant below, and build() asserts it is non-empty when assertions are
     * enabled. It also serves as the Apex name whenever apexName is null.
     */
    private final String byteCodeName;
    // optional apex name
    private final String apexName;
    /**
     * Keys are lowercased property names, for example "seealldata" for IS_TEST. The map is either
     * Collections.emptyMap() or a Guava ImmutableMap, so callers cannot change it.
     */
    private final Map<String, AnnotationProperty> properties;
    /**
     * Wraps the builder's initializer callback; getRules() obtains the Rules through its get().
     */
    private final LazyInitializer<Rules> rules;

    /**
     * Copies the builder's fields and then registers itself. Registration calls getApexName(), so
     * it must come after apexName and byteCodeName are assigned, or the fallback would see nulls
     * and toLowerCase() would throw NullPointerException.
     */
    private StandardAnnotationTypeInfo(Builder builder) {
        this.byteCodeName = builder.byteCodeName;
        this.apexName = builder.apexName;
        this.properties = builder.properties;
        this.rules = builder.rules;
        // Runs during each constant's static initialization, so the map gains one entry per
        // constant in declaration order.
        NAME_TO_ANNOTATION.put(getApexName().toLowerCase(), this);
    }

    /**
     * A new builder is made for each constant; builders are never shared between constants.
     */
    private static Builder builder() {
        return new Builder();
    }

    /**
     * Dispatch for modifier-or-annotation visitors; the second accept overload further down serves
     * TypeInfoVisitor.
     */
    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // Returns the map built by the builder as is; annotations without properties get the
        // shared empty map.
        return properties;
    }

    /**
     * Every callback reads constants of this class, some of them possibly unassigned while the
     * static fields initialize, so Rules are produced through the wrapper's get() rather than in
     * the constructor.
     */
    @Override
    public Rules getRules() {
        return rules.get();
    }

    /**
     * Every standard annotation reports itself as visible in bytecode.
     */
    @Override
    public boolean isByteCodeVisible() {
        return true;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.ANNOTATION;
    }

    /**
     * Falls back to the bytecode name. IS_TEST yields "isTest", while SFDC_ONLY, with no Apex name
     * set, yields "sfdcOnly".
     */
    @Override
    public String getApexName() {
        return apexName == null ? byteCodeName : apexName;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    /**
     * This method, getTypeSignature() and the table accessors below throw because an annotation
     * has no method name, type signature, members or parents; calling them on any constant here
     * always fails.
     */
    @Override
    public String getByteCodeMethodName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace() {
        // Annotations are always core and no other namespaces can declare
        // an annotation
        return Namespace.EMPTY;
    }

    /**
     * Pairs with getBasicType(), and both report ANNOTATION.
     */
    @Override
    public UnitType getUnitType() {
        return UnitType.ANNOTATION;
    }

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

    /**
     * Visits this annotation as a TypeInfo, separately from the modifier-or-annotation visit
     * above.
     */
    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        // Annotations aren't real types so they technically don't have modifiers
        throw new UnsupportedOperationException();
    }

    /**
     * No constant is nested inside a type, so there is no enclosing type.
     */
    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    /**
     * Hashes only the Apex name, matching equals(); the 0 branch applies only when both names are
     * null.
     */
    @Override
    public int hashCode() {
        return getApexName() != null ? getApexName().hashCode() : 0;
    }

    /**
     * Compares Apex names case-sensitively against any TypeInfo, not only against annotations, so
     * a type with the same Apex name counts as equal. NAME_TO_ANNOTATION, by contrast, is keyed by
     * lowercased name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        // Also returns false for null, since instanceof is false for a null reference.
        if (!(o instanceof TypeInfo)) {return false;}

        TypeInfo that = (TypeInfo)o;
        return getApexName() != null
                ? getApexName().equals(that.getApexName())
                : that.getApexName() == null;
    }

    /**
     * Prints the Apex name, for example "isTest" rather than "testMethod".
     */
    @Override
    public String toString() {
        return getApexName();
    }

    /**
     * A mutable holder used once per constant; build() hands it to the private constructor, which
     * reads its fields directly.
     */
    private static class Builder {
        /**
         * Default for annotations that never call setProperties, such as DEPRECATED.
         */
        private Map<String, AnnotationProperty> properties = Collections.emptyMap();
        private String byteCodeName;
        /**
         * Left null for every constant except IS_TEST, so getApexName() falls back to
         * byteCodeName.
         */
        private String apexName;
        /**
         * Stays null unless setRules is called, which build() asserts against.
         */
        private LazyInitializer<Rules> rules;

        StandardAnnotationTypeInfo build() {
            // Both checks are Java assertions, so they run only when assertions are enabled.
            // Without them, a constant with neither name set fails in the constructor with
            // NullPointerException from toLowerCase().
            assert !Strings.isNullOrEmpty(byteCodeName) : "annotation must have a byte code name";
            // A null rules value that gets past this check would make getRules() throw
            // NullPointerException.
            assert rules != null : "annotation must have a well defined rule";
            return new StandardAnnotationTypeInfo(this);
        }

        /**
         * Required; the name is kept as given, and only its lowercased form is used as the map
         * key.
         */
        Builder setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return this;
        }

        /**
         * Optional; needed only when the source-level name differs from the bytecode name, as for
         * IS_TEST.
         */
        Builder setApexName(String apexName) {
            this.apexName = apexName;
            return this;
        }

        /**
         * Varargs form, wrapped with Arrays.asList and passed to the List overload.
         */
        Builder setProperties(AnnotationProperty... properties) {
            return setProperties(Arrays.asList(properties));
        }

        /**
         * Keys each property by its lowercased name, so lookups through getProperties() must
         * lowercase too; for example "seeAllData" becomes "seealldata". Guava's
         * ImmutableMap.Builder.build() throws IllegalArgumentException on duplicate keys, so two
         * properties differing only in case would abort class initialization. A second call
         * replaces the earlier map.
         */
        Builder setProperties(List<AnnotationProperty> properties) {
            ImmutableMap.Builder<String, AnnotationProperty> builder = ImmutableMap.builder();
            for (AnnotationProperty property : properties) {
                builder.put(property.getName().toLowerCase(), property);
            }
            this.properties = builder.build();
            return this;
        }

        /**
         * Stores the callback wrapped by LazyInitializerFactory. The callbacks above read their
         * own constant, so they depend on running only through getRules(), after class
         * initialization has assigned that field.
         */
        Builder setRules(LazyInitializer.Initializer<Rules> rules) {
            this.rules = LazyInitializerFactory.create(rules);
            return this;
        }
    }
}
