package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.compiler.AccessEvaluator;
import apex.jorje.semantic.compiler.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import java.util.List;

/**
 * Threaded through the semantic pipeline, this symbol resolver
 * helps with symbol resolution of types, methods and variables.
 */
public interface SymbolResolver {

    /**
     * Get type info from an instantiated type.
     *
     * @param type a type
     * @return the type info
     */
    TypeInfo lookupTypeInfo(InternalTypeInfo type);

    /**
     * Get type information from an unresolved type.
     *
     * @param type an unresolved type
     * @return the type info
     */
    TypeInfo lookupTypeInfo(TypeRef type);

    /**
     * Get type info by name.
     *
     * @param name a type name
     * @return the type info
     */
    TypeInfo lookupTypeInfo(String... name);

    /**
     * Get type info by name.
     *
     * @param name a type name
     * @return the type info
     */
    TypeInfo lookupTypeInfo(List<String> name);

    /**
     * Get type info by name.
     *
     * @param name a type name
     * @return the type info
     */
    TypeInfo lookupTypeInfoIdentifiers(List<Identifier> name);

    /**
     * Fetch type info by byte code name.
     *
     * @param byteCodeName a byte code name
     * @return the type info
     */
    TypeInfo fetchTypeInfo(String byteCodeName);

    /**
     * Fetch type info by byte code name.
     *
     * @param byteCodeName a byte code name
     * @return the type info
     */
    TypeInfo fetchTypeInfo(ByteCodeNameParser.ByteCodeName byteCodeName);

    /**
     * Get method info.
     *
     * @param context an identifier context
     * @param caller calling type information
     * @param signature a method signature
     * @return the method info
     */
    MethodInfo lookupMethodInfo(IdentifierContext context, TypeInfo caller, Signature signature);

    /**
     * Get variable info by name.
     *
     * @param context an identifier context
     * @param caller calling type information
     * @param name a variable name
     * @return the variable info
     */
    Variable lookupVariableInfo(IdentifierContext context, TypeInfo caller, Identifier name);

    /**
     * Get variable info by name.
     *
     * @param context an identifier context
     * @param caller calling type information
     * @param name a variable name
     * @return the variable info
     */
    List<Variable> lookupVariableInfo(IdentifierContext context, TypeInfo caller, List<Identifier> name);

    /**
     * Get static-only variable info. Resolves a dot-separated identifier list as a type
     * prefix followed by static variable accesses.
     *
     * @param name a variable name
     * @return the variable info
     */
    List<Variable> lookupStaticVariableInfo(List<Identifier> name);

    /**
     * Add a user-defined type to the symbol resolver.
     *
     * @param typeInfo the user-defined type info
     */
    void add(UserTypeInfo typeInfo);

    /**
     * Stack of user types being compiled. Its current entry decides whether locals are visible and
     * supplies the source file for method and Java-ref lookups, so it must not be empty during
     * those lookups.
     */
    TypeStack<UserTypeInfo> types();

    /**
     * Consulted only when the lookup type is the current type and the lookup mode allows locals.
     */
    LocalVariableTable variables();

    /**
     * When set and the lookup type is the current type, untyped identifiers resolve static fields
     * before instance fields.
     */
    StaticContext staticContext();

    FieldContext fields();

    /**
     * Both providers come from the compilation input rather than being held by the resolver.
     */
    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();
}
