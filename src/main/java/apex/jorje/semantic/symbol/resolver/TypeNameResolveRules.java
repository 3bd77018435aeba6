/*
 * Resolves a type name, already split into its dot-separated parts, to a TypeInfo by trying one
 * lookup strategy per nested rule class. Each rule is a singleton reached through INSTANCE and
 * handles one fixed part count, which it asserts. A rule returns the found type or null so that
 * another rule can be tried. Rules read the current and enclosing types from the resolver's type
 * stack. They build candidate names from namespaces, inner-type joins and the built-in API folder,
 * then ask the resolver or its symbol provider for those names. A few rules rewrite exception
 * names and pass Version constants to their base class constructor.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.NamespaceFactory;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.Version;

import java.util.List;

/**
 * Serves only as a holder for the rule classes and their shared helpers; it declares no fields, so
 * the rules keep no state beyond their INSTANCE singletons.
 */
class TypeNameResolveRules {

    /**
     * Appends the namespace-qualified name from TypeName.toNamespace to the fixed built-in folder
     * prefix and looks it up with find; callers treat a null result as no such built-in type.
     */
    private static TypeInfo lookupInBuiltInNamespace(SymbolResolverImpl symbols, Namespace namespace, String name) {
        // gets a system type
        return symbols.find("com/salesforce/api/" + TypeName.toNamespace(namespace, name));
    }

    /**
     * Works like the built-in namespace lookup but uses the exception subfolder; the System
     * namespace rule, the two-part System exception rule and the array/list exception rules all go
     * through it.
     */
    private static TypeInfo lookupInBuiltInException(SymbolResolverImpl symbols, Namespace namespace, String name) {
        // gets a system type
        return symbols.find("com/salesforce/api/exception/" + TypeName.toNamespace(namespace, name));
    }

    /**
     * VF component names are allowed for trusted sources or when the source's version is V172 or
     * later; since isLessThanOrEqual is called on V172, a source at exactly V172 qualifies.
     */
    private static boolean hasVfComponentTypes(SourceFile source){
        return source.isTrusted() || Version.V172.isLessThanOrEqual(source.getVersion());
    }

    /**
     * 0. Types with one part (String), including Schmea and Entity.
     */
    public static class NamedScalarOrVoid extends TypeNameResolveRule {

        /**
         * The constructor is private, so the rule is only ever used through this shared instance.
         */
        public static final TypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

        private NamedScalarOrVoid() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            // The assertion only documents the one-part contract; with assertions disabled a
            // longer list still proceeds, and only its first part is used.
            assert typeName.size() == 1;

            // Looks up the single part in the fixed table of named scalar and void types; a name
            // not in the table gives null so the caller can move on.
            ApexTypeInfo type = ApexTypeInfo.NAMED_SCALAR_OR_VOID.get(typeName.get(0));

            if (type == null) {
                return null;
            }

            // The version is read from the resolver only when a type is on the stack; with an
            // empty stack it stays null and the min-version check below is skipped.
            Version version = symbols.types().isEmpty() ? null : VersionUtil.get(symbols);

            // Example: a table type with a min version is returned when the compiled version is at
            // or above it, and null otherwise; a type with no min version is returned whatever the
            // version.
            if (type.getMinVersion() != null && version != null) {
                // if the type has a min version specified, make sure we're greater than it
                return version.isGreaterThanOrEqual(type.getMinVersion()) ? type : null;
            }

            return type;
        }
    }

    /**
     * 0. Types with one part (String), including Schmea and Entity.
     */
    public static class SObject extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SObject();

        private SObject() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            // The single part is appended unchanged to the entity folder path, so the lookup uses
            // whatever casing the caller passed.
            assert typeName.size() == 1;

            // entity types are in this folder, as well as schema
            return symbols.find("com/salesforce/api/entity/" + typeName.get(0));
        }
    }

    /**
     * 1. Names that match Arguments to the current class
     */
    public static class ArgumentType extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new ArgumentType();

        private ArgumentType() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // current() asserts a non-empty stack, so this rule needs a type context; the single
            // part is matched against the argument types of the innermost current type.
            UserTypeInfo currentType = symbols.types().current();
            return currentType.getArgumentTypes().get(typeName.get(0));
        }
    }

    /**
     * 2. Inner Class of Current Class
     */
    public static class InnerClassOfCurrentClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfCurrentClass();

        private InnerClassOfCurrentClass() {

        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // TODO should this look in be looking in parents for the inner?
            TypeInfo currentType = symbols.types().current();
            // Joins the current type's bytecode name with the part to form the inner-type name,
            // and searches through findCompiledType, unlike the parent-class rule, which uses
            // find.
            String innerTypeName = TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
            return symbols.findCompiledType(innerTypeName);
        }
    }

    /**
     * 3. Inner Class of Enclosing Class
     */
    public static class InnerClassOfEnclosingClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfEnclosingClass();

        private InnerClassOfEnclosingClass() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // if we aren't in an enclosed type, don't bother
            if (symbols.types().size() == 1) {
                return null;
            }

            // With two entries on the stack, enclosing() returns the outer type and current() the
            // inner one; with one entry both return the same type, which is why the size check
            // above returns early.
            TypeInfo currentType = symbols.types().enclosing();
            String innerTypeName = TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
            return symbols.findCompiledType(innerTypeName);
        }
    }

    /**
     * 4. Inner Class of Parent Class
     */
    public static class InnerClassOfParentClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfParentClass();

        private InnerClassOfParentClass() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // Starts at the direct supertype and climbs one level per iteration until superType()
            // returns null; for example, for C extends B extends A it tries B's inner, then A's
            // inner, and returns the first one found.
            TypeInfo currentType = symbols.types().current().parents().superType();
            while (currentType != null) {
                String innerTypeName = TypeName.toInnerType(currentType.getByteCodeName(), typeName.get(0));
                TypeInfo foundTypeInfo = symbols.find(innerTypeName);

                if (foundTypeInfo != null) {
                    return foundTypeInfo;
                }

                currentType = currentType.parents().superType();
            }

            return null;
        }
    }

    /**
     * 5. Top-Level User-Defined Type in the same Namespace
     */
    public static class TopLevelUdtInSameNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new TopLevelUdtInSameNamespace();

        private TopLevelUdtInSameNamespace() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            TypeInfo currentType = symbols.types().current();
            // Qualifies the single part with the current type's namespace, so inside namespace ns
            // the name Foo is looked up as the ns-qualified Foo.
            String candidateName = TypeName.toNamespace(currentType.getNamespace(), typeName.get(0));
            return symbols.find(candidateName);
        }
    }

    /**
     * 6. Types in the System Namespace
     */
    public static class SystemNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SystemNamespace();

        private SystemNamespace() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // we actually want to do 3 additional lookups at this point - in order:
            // 1. Top-Level User-Defined Types in the System Namespace.
            //   ie: systemclass
            TypeInfo type = symbols.find(TypeName.toNamespace(Namespace.SYSTEM, typeName.get(0)));
            if (type != null) {
                return type;
            }

            // 2. Built-In Types in the System Namespace.
            //    ie: myexception, restinterface
            type = lookupInBuiltInNamespace(symbols, Namespace.SYSTEM, typeName.get(0));
            if (type != null) {
                return type;
            }

            // 3. Built-In Types in the System Exceptions Namespace.
            //    ie: listexception
            return lookupInBuiltInException(symbols, Namespace.SYSTEM, typeName.get(0));
        }
    }

    /**
     * 7. Types in the Schema Namespace
     */
    public static class SchemaNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SchemaNamespace();

        private SchemaNamespace() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // schema should be a built in type  (schema.dmlexception)
            // shadow namespaces are not allowed.
            return lookupInBuiltInNamespace(symbols, Namespace.SCHEMA, typeName.get(0));
        }
    }

    /**
     * 8. Built-In Types in the Global Namespace
     */
    public static class BuiltInNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new BuiltInNamespace();

        private BuiltInNamespace() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            // Passes the empty namespace to the shared built-in lookup, where the two rules above
            // pass System or Schema.
            return lookupInBuiltInNamespace(symbols, Namespace.EMPTY, typeName.get(0));
        }
    }

    /**
     * 9. VF Component Types in two-part namespaces
     */
    public static class VfComponentTypeTwo extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeTwo();

        private VfComponentTypeTwo() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            // The first part must parse to the VF component namespace and the source must allow VF
            // component types; the second part, the component name, is then resolved in the
            // current type's namespace.
            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (hasVfComponentTypes(symbols.types().current().getSourceFile()) &&
                    Namespace.VF_COMPONENT.equals(outerNamespace)) {
                Namespace innerNamespace = symbols.types().current().getNamespace();
                return symbols.getSymbolProvider().getVfComponentType(symbols, innerNamespace, typeName.get(1));
            }

            return null;
        }
    }

    /**
     * 10. VF Component Types in three-part namespaces
     */
    public static class VfComponentTypeThree extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeThree();

        private VfComponentTypeThree() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;

            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (hasVfComponentTypes(symbols.types().current().getSourceFile()) &&
                    Namespace.VF_COMPONENT.equals(outerNamespace)) {
                // The middle part names the component's namespace, except that VF is replaced by
                // the current type's namespace; for example, VF component, VF, Name resolves Name
                // in the current namespace, while any other middle namespace is used as given.
                Namespace myNamespace = NamespaceFactory.parse(typeName.get(1));
                Namespace innerNamespace = Namespace.VF.equals(myNamespace) ?
                        symbols.types().current().getNamespace() :
                        myNamespace;
                return symbols.getSymbolProvider().getVfComponentType(symbols, innerNamespace, typeName.get(2));
            }

            return null;
        }
    }

    /**
     * 11. Aura Component Types in two-part namespaces
     */
    public static class AuraComponentTypeTwo extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new AuraComponentTypeTwo();

        private AuraComponentTypeTwo() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            Namespace namespace = NamespaceFactory.parse(typeName.get(0));
            // Matches only when the first part equals the Aura namespace under equalsGlobal and
            // the second part is the word component in any casing; the provider receives the
            // second part as written.
            if (Namespace.AURA.equalsGlobal(namespace) && "component".equalsIgnoreCase(typeName.get(1))) {
                return symbols.getSymbolProvider()
                        .getAuraComponentType(symbols, Namespace.AURA, typeName.get(1));
            }

            return null;
        }
    }

    /**
     * 12. Aura Component Types in three-part namespaces
     */
    public static class AuraComponentTypeThree extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new AuraComponentTypeThree();

        private AuraComponentTypeThree() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;

            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            Namespace innerNamespace = NamespaceFactory.parse(typeName.get(1));
            // Unlike the VF rules, this rule makes no source or version check; the middle part is
            // parsed before the outer check and is simply unused when that check fails.
            if (Namespace.AURA_COMPONENT.equalsGlobal(outerNamespace)) {
                return symbols.getSymbolProvider()
                        .getAuraComponentType(symbols, innerNamespace, typeName.get(2));
            }

            return null;
        }
    }

    /**
     * 13. FlowInterview three-part namespaces
     */
    public static class FlowInterviewTypeThree extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;

            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            // Requires the Flow namespace and the word interview in any casing; the third part,
            // the flow name, is resolved in the current type's namespace.
            if (Namespace.FLOW.equalsGlobal(outerNamespace) &&
                    "interview".equalsIgnoreCase(typeName.get(1))) {
                Namespace namespace = symbols.types().current().getNamespace();
                return symbols.getSymbolProvider()
                        .getFlowInterviewType(symbols, namespace, typeName.get(2));
            }

            return null;
        }
    }

    /**
     * 14. FlowInterview four-part namespaces
     */
    public static class FlowInterviewTypeFour extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 4;

            Namespace outerNamespace = NamespaceFactory.parse(typeName.get(0));
            if (Namespace.FLOW.equalsGlobal(outerNamespace) &&
                    "interview".equalsIgnoreCase(typeName.get(1))) {
                // The four-part form carries its own namespace in the third part, so the current
                // type's namespace is not consulted.
                Namespace namespace = NamespaceFactory.parse(typeName.get(2));
                return symbols.getSymbolProvider()
                        .getFlowInterviewType(symbols, namespace, typeName.get(3));
            }

            return null;
        }
    }

    /**
     * 15. Inner Class in the Same Namespace
     */
    public static class InnerClassInSameNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassInSameNamespace();

        private InnerClassInSameNamespace() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            // Joins the two parts as outer and inner type, then adds the current namespace as a
            // prefix only when one is set; with an empty or null namespace the bare outer-inner
            // name is looked up.
            Namespace ns = symbols.types().current().getNamespace();
            String candidateName = TypeName.toInnerType(typeName.get(0), typeName.get(1));
            if (!Namespace.isEmptyOrNull(ns)) {
                candidateName = TypeName.toNamespace(ns, candidateName);
            }
            return symbols.find(candidateName);
        }
    }

    /**
     * 16. Namespace and a Top-Level User-Defined Type
     */
    public static class NamespaceAndTopLevelUdt extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new NamespaceAndTopLevelUdt();

        private NamespaceAndTopLevelUdt() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            // Reads the first part as a namespace and the second as a top-level type, joining them
            // without checking that the namespace exists.
            String candidateName = TypeName.toNamespace(typeName.get(0), typeName.get(1));
            return symbols.find(candidateName);
        }
    }

    /**
     * Resolves a three-part name of System, System and an exception name directly to the base
     * Exception type, with no lookup; any other name gives null.
     */
    public static class PreV148SystemSystemException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new PreV148SystemSystemException();

        private PreV148SystemSystemException() {
            super(null, Version.V148);
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;
            return TypeName.isSystem(typeName.get(0)) &&
                    TypeName.isSystem(typeName.get(1)) &&
                    TypeName.isException(typeName.get(2))
                    ? ApexTypeInfo.EXCEPTION
                    : null;
        }
    }

    /**
     * 17. Namespace and Outer/Inner type
     */
    public static class NamespaceOuterInner extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new NamespaceOuterInner();

        private NamespaceOuterInner() {

        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;

            // Reads the three parts as namespace, outer type and inner type: the inner join is
            // built first and is then qualified with the namespace.
            String candidateName = TypeName.toNamespace(typeName.get(0), TypeName.toInnerType(typeName.get(1), typeName.get(2)));
            return symbols.find(candidateName);
        }
    }

    /**
     * Global Module/Outer type
     */
    public static class GlobalModuleOuter extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuter();

        private GlobalModuleOuter() {

        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 3;

            // parsing removes the text token and casing
            Namespace namespace = NamespaceFactory.parse(typeName.get(0), typeName.get(1));
            // The namespace segment uses the parsed namespace's lowercase name, so it does not
            // depend on how the first two parts were cased, while the type part keeps its casing.
            String candidateName = TypeName.toNamespace(namespace.getNameLower(), typeName.get(2));
            return symbols.find(candidateName);
        }
    }

    /**
     * Global Module/Outer/Inner type
     */
    public static class GlobalModuleOuterInner extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {

        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 4;

            // parsing removes the text token and casing
            Namespace namespace = NamespaceFactory.parse(typeName.get(0), typeName.get(1));
            // Same as the three-part form with one more part: the last two parts are joined as
            // outer and inner type before the lowercase namespace prefix is added.
            String candidateName = TypeName.toNamespace(namespace.getNameLower(), TypeName.toInnerType(typeName.get(2), typeName.get(3)));
            return symbols.find(candidateName);
        }
    }

    /**
     * 18. Built-In Types
     */
    public static class BuiltInType extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new BuiltInType();

        // Note: these were found when looking for 2-part type names, so they don't actually have to be built-in types.
        // ie: MyOuter.MyException - we don't need to try and get an exception from MyOuter, we can just try for the exception.
        // this means we may be able to simplify the lookup in here quite a bit.
        private BuiltInType() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            // First tries the two parts as namespace and type under the built-in folder; for
            // example, System.Foo is tried as the System-qualified Foo and then, through the
            // fallback below, as plain Foo.
            String candidateName = "com/salesforce/api/" + TypeName.toNamespace(typeName.get(0), typeName.get(1));
            TypeInfo type = symbols.find(candidateName);
            if (type != null) {
                return type;
            }

            // a System-qualified name falls back to the unqualified built-in type
            if (TypeName.isSystem(typeName.get(0))) {
                return symbols.find("com/salesforce/api/" + typeName.get(1));
            }

            return null;
        }
    }

    /**
     * 19. Built-In Top-level Exceptions
     */
    public static class TwoPartSystemExceptions extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            // does not resolve on namespace in ns (not currently possible..)
            if (TypeName.isSystem(typeName.get(0))) {
                // The base exception name maps straight to the Exception constant with no lookup;
                // other exception names are looked up in the System exception folder, and names
                // that are not exceptions give null.
                if (TypeName.isBaseException(typeName.get(1))) {
                    return ApexTypeInfo.EXCEPTION;
                } else if (TypeName.isException(typeName.get(1))) {
                    return lookupInBuiltInException(symbols, Namespace.SYSTEM, typeName.get(1));
                }
            }

            return null;
        }
    }

    /**
     * From V148 on, the one-part name arrayexception is served by the listexception built-in;
     * equals is case-sensitive, so only the exact lowercase spelling matches.
     */
    public static class PostV148ArrayException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new PostV148ArrayException();

        private PostV148ArrayException() {
            super(Version.V148, null);
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;
            return "arrayexception".equals(typeName.get(0)) ? lookupInBuiltInException(symbols, Namespace.SYSTEM, "listexception") : null;
        }
    }

    /**
     * Reverse mapping in two-part form: a System-qualified listexception resolves to the
     * arrayexception built-in, again matching only the exact lowercase spelling.
     */
    public static class PreV146SystemListException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new PreV146SystemListException();

        private PreV146SystemListException() {
            super(null, Version.V146);
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 2;

            return TypeName.isSystem(typeName.get(0)) && "listexception".equals(typeName.get(1)) ?
                    lookupInBuiltInException(symbols, Namespace.SYSTEM, "arrayexception") : null;
        }
    }

    /**
     * Maps the one-part name listexception to the arrayexception built-in, using the same V146
     * constant as the two-part form above.
     */
    public static class PreV146ListException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new PreV146ListException();

        private PreV146ListException() {
            super(null, Version.V146);
        }

        @Override
        TypeInfo lookup(SymbolResolverImpl symbols, List<String> typeName) {
            assert typeName.size() == 1;

            return "listexception".equals(typeName.get(0)) ? lookupInBuiltInException(symbols, Namespace.SYSTEM, "arrayexception") : null;
        }
    }
}
