/*
 * Works out a user type's supertype and interfaces from its declaration and stores them in that
 * type's parent table, recording semantic errors keyed by the type in a shared multimap. resolve
 * picks the supertype by declaration kind, collects interfaces, then passes each parent to
 * resolveParent. resolveParent resolves unresolved user-type parents first by calling resolve
 * recursively, so parents are filled in before their children. visitedTypes and hasCycle are
 * shared across that recursion for one calculator, and a type entered twice is reported as a
 * circular definition. Only when every parent is usable and the exception and final-supertype
 * checks pass does the type's table get resolved.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

class ParentTableCalculator {

    /**
     * Singleton set holding the unresolved placeholder, returned instead of real interfaces so
     * that resolveParent meets an unresolved entry and the type stays unresolved.
     */
    private static final Set<TypeInfo> UNRESOLVED_INTERFACES = ImmutableSet.of(UnresolvedTypeInfoFactory.get());

    /**
     * Triggers always get exactly the internal TRIGGER interface as their parent interface.
     */
    private static final Set<TypeInfo> TRIGGER_INTERFACES = ImmutableSet.of(InternalTypeInfo.TRIGGER);

    /**
     * Supertypes exempt from the rule near the end of resolve that a superclass must be abstract
     * or virtual.
     */
    private static final Set<TypeInfo> LEGAL_BUILT_IN_SUPER_TYPES = ImmutableSet.of(
        InternalTypeInfo.APEX_OBJECT,
        InternalTypeInfo.APEX_EXCEPTION,
        ApexTypeInfo.OBJECT,
        ApexTypeInfo.EXCEPTION,
        InternalTypeInfo.ENUM
    );

    /**
     * Shared error sink keyed by the type being resolved; a key's presence also makes resolve
     * return early for that type.
     */
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;
    /**
     * Types entered during this calculator's run; entering one again means the parent chain loops
     * back on itself.
     */
    private final Set<UserTypeInfo> visitedTypes;
    /**
     * Set once a cycle is found and never cleared, so every pending resolveParent up the recursion
     * returns false and no type in the chain gets resolved.
     */
    private boolean hasCycle;

    ParentTableCalculator(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;

        visitedTypes = Sets.newHashSet();
        hasCycle = false;
    }

    /**
     * True only for array type references, which are rejected wherever a supertype or interface is
     * named.
     */
    private boolean isArrayRef(TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(TypeRef.ClassTypeRef classType) {
                return false;
            }

            @Override
            public Boolean _case(TypeRef.ArrayTypeRef x) {
                return true;
            }
        });
    }

    /**
     * Works only through side effects: it either fills type.parents() or records at least one
     * error for type. The supertype and interface set are both computed before any parent is
     * checked, so errors from both are collected in one pass. An error recorded during this call
     * does not stop the later steps; the unresolved placeholder makes resolveParent fail instead.
     */
    public void resolve(final UserTypeInfo type) {
        // Example: A extends B and B extends A; resolve(A) reaches resolve(B) through
        // resolveParent, which reaches resolve(A) again, so A is found here, gets
        // circular.definition and hasCycle is set.
        if (visitedTypes.contains(type)) {
            errors.put(type, new SemanticException(
                Location.from(type.getTypeRef()),
                  I18nSupport.getString("circular.definition", new Object[]{type})
            ));

            hasCycle = true;
        }

        visitedTypes.add(type);
        // The circular error just recorded makes this return, which is what ends the recursion
        // around a cycle.
        if (type.parents().isResolved() || errors.containsKey(type)) {
            return;
        }

        // Triggers, anonymous blocks and interfaces get ApexTypeInfo.OBJECT as their supertype;
        // enums get InternalTypeInfo.ENUM; only classes look at their extends clause.
        TypeInfo superType = type.getTypeRef().match(new CompilationUnit.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(CompilationUnit.TriggerDeclUnit x) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.AnonymousBlockUnit x) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.EnumDeclUnit x) {
                return InternalTypeInfo.ENUM;
            }

            @Override
            public TypeInfo _case(CompilationUnit.ClassDeclUnit x) {
                // Compared case-insensitively against ApexBaseException and ApexBaseClass below to
                // pick special supertypes for those two classes.
                final String name = x.body.name.value;

                return x.body.superClass.match(new Optional.MatchBlock<TypeRef, TypeInfo>() {
                    @Override
                    public TypeInfo _case(Optional.Some<TypeRef> superRef) {
                        // Each rejected extends clause records an error and returns the unresolved
                        // placeholder, which later makes resolveParent return false for this type.
                        if (isArrayRef(superRef.value)) {
                            errors.put(type, new SemanticException(
                                Location.from(superRef.value),
                                I18nSupport.getString("array.ref.not.allowed",
                                    new Object[]{PrinterUtil.print(superRef.value)})
                            ));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        TypeInfo superType = symbols.lookupTypeInfo(superRef.value);

                        if (UnresolvedTypeInfoUtil.isUnresolved(superType)) {
                            UnresolvedTypeInfo unresolvedSuperType = (UnresolvedTypeInfo) superType;
                            // The lookup's own errors are reported again at the location of the
                            // extends clause.
                            errors.putAll(type, SemanticException.create(
                                Location.from(superRef.value), unresolvedSuperType.getErrors()
                            ));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        // Only a class can be extended; naming an interface or enum here is an
                        // error.
                        if (superType.getUnitType() != UnitType.CLASS) {
                            errors.put(type, new SemanticException(
                                Location.from(superRef.value),
                                I18nSupport.getString("invalid.class",
                                    new Object[]{PrinterUtil.print(superRef.value)})
                            ));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        assert symbols.lookupTypeInfo(InternalTypeInfo.APEX_EXCEPTION) != null : "ApexBaseException was not provided";
                        // A class extending ApexTypeInfo.EXCEPTION is given the looked-up
                        // InternalTypeInfo.APEX_EXCEPTION as supertype instead, except the class
                        // named ApexBaseException, which keeps ApexTypeInfo.EXCEPTION.
                        return superType.equals(ApexTypeInfo.EXCEPTION) && !name.equalsIgnoreCase("ApexBaseException")
                            ? symbols.lookupTypeInfo(InternalTypeInfo.APEX_EXCEPTION)
                            : superType;
                    }

                    @Override
                    public TypeInfo _case(Optional.None<TypeRef> x) {
                        // With no extends clause, a type that isException() reports cannot have an
                        // exception supertype, so it gets must.extend.exception.
                        if (type.isException()) {
                            errors.put(type, new SemanticException(
                                Location.from(type.getTypeRef()),
                                I18nSupport.getString("invalid.exception.must.extend.exception",
                                    new Object[]{type.getApexName()})
                            ));
                            return UnresolvedTypeInfoFactory.get();
                        }

                        assert symbols.lookupTypeInfo(InternalTypeInfo.APEX_OBJECT) != null : "ApexBaseObject was not provided";
                        // A class without an extends clause gets the looked-up
                        // InternalTypeInfo.APEX_OBJECT, except the class named ApexBaseClass,
                        // which gets ApexTypeInfo.OBJECT directly.
                        return name.equalsIgnoreCase("ApexBaseClass")
                            ? ApexTypeInfo.OBJECT
                            : symbols.lookupTypeInfo(InternalTypeInfo.APEX_OBJECT);
                    }
                });
            }

            @Override
            public TypeInfo _case(CompilationUnit.InterfaceDeclUnit x) {
                return ApexTypeInfo.OBJECT;
            }

            @Override
            public TypeInfo _case(CompilationUnit.InvalidDeclUnit x) {
                // Reaching an invalid declaration here throws rather than returning a parent.
                throw new UnreachableCodeException();
            }
        });

        // Classes keep every valid interface and skip bad ones with an error, but a single
        // unresolvable interface replaces the whole set with UNRESOLVED_INTERFACES.
        Set<TypeInfo> interfaces = type.getTypeRef().match(new CompilationUnit.MatchBlock<Set<TypeInfo>>() {
            @Override
            public Set<TypeInfo> _case(CompilationUnit.TriggerDeclUnit x) {
                return TRIGGER_INTERFACES;
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.AnonymousBlockUnit x) {
                return ImmutableSet.of();
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.EnumDeclUnit x) {
                return ImmutableSet.of();
            }

            @Override
            public Set<TypeInfo> _case(final CompilationUnit.ClassDeclUnit x) {
                // Mutable hash set used to detect repeats; it is copied into an immutable set on
                // return.
                Set<TypeInfo> interfaces = Sets.newHashSet();

                for (TypeRef interfaceRef : x.body.interfaces) {
                    if (isArrayRef(interfaceRef)) {
                        errors.put(type, new SemanticException(
                            Location.from(interfaceRef),
                            I18nSupport.getString("array.ref.not.allowed",
                                new Object[]{PrinterUtil.print(interfaceRef)})
                        ));

                        continue;
                    }

                    TypeInfo interfaceType = symbols.lookupTypeInfo(interfaceRef);

                    if (UnresolvedTypeInfoUtil.isUnresolved(interfaceType)) {
                        UnresolvedTypeInfo unresolvedType = (UnresolvedTypeInfo) interfaceType;
                        errors.putAll(type, SemanticException.create(
                            Location.from(interfaceRef), unresolvedType.getErrors()
                        ));
                        // Discards interfaces gathered so far, since the type cannot be resolved
                        // anyway.
                        return UNRESOLVED_INTERFACES;
                    }

                    if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                        errors.put(type, new SemanticException(
                            Location.from(interfaceRef),
                            I18nSupport.getString("invalid.interface",
                                new Object[]{PrinterUtil.print(interfaceRef)})
                        ));

                        continue;
                    }

                    if (interfaces.contains(interfaceType)) {
                        errors.put(type, new SemanticException(
                            Location.from(interfaceRef),
                            I18nSupport.getString("interface.already.implemented",
                                new Object[]{PrinterUtil.print(interfaceRef)})
                        ));
                        continue;
                    }

                    interfaces.add(interfaceType);
                }

                return ImmutableSet.copyOf(interfaces);
            }

            @Override
            public Set<TypeInfo> _case(final CompilationUnit.InterfaceDeclUnit x) {
                // An interface names at most one super-interface, so its parent set has zero or
                // one entry.
                return x.body.superInterface.match(new Optional.MatchBlock<TypeRef, Set<TypeInfo>>() {
                    @Override
                    public Set<TypeInfo> _case(Optional.Some<TypeRef> superRef) {
                        if (isArrayRef(superRef.value)) {
                            errors.put(type, new SemanticException(
                                Location.from(superRef.value),
                                I18nSupport.getString("array.ref.not.allowed",
                                    new Object[]{PrinterUtil.print(superRef.value)})
                            ));
                            return UNRESOLVED_INTERFACES;
                        }

                        TypeInfo superType = symbols.lookupTypeInfo(superRef.value);

                        if (UnresolvedTypeInfoUtil.isUnresolved(superType)) {
                            UnresolvedTypeInfo unresolvedType = (UnresolvedTypeInfo) superType;
                            errors.putAll(type, SemanticException.create(
                                Location.from(superRef.value), unresolvedType.getErrors()
                            ));
                            return UNRESOLVED_INTERFACES;
                        }

                        if (superType.getUnitType() != UnitType.INTERFACE) {
                            errors.put(type, new SemanticException(
                                Location.from(superRef.value),
                                I18nSupport.getString("invalid.interface",
                                    new Object[]{PrinterUtil.print(superRef.value)})
                            ));
                            return UNRESOLVED_INTERFACES;
                        }

                        return ImmutableSet.of(superType);
                    }

                    @Override
                    public Set<TypeInfo> _case(Optional.None<TypeRef> x) {
                        return Collections.emptySet();
                    }
                });
            }

            @Override
            public Set<TypeInfo> _case(CompilationUnit.InvalidDeclUnit x) {
                throw new UnreachableCodeException();
            }
        });

        // Uses &= rather than && so every parent is still resolved and reports its own errors
        // after an earlier one fails.
        boolean isValid = true;
        isValid &= resolveParent(type, superType, "invalid.super.type");

        for (TypeInfo interfaceType : interfaces) {
            isValid &= resolveParent(type, interfaceType, "invalid.interface");
        }

        // Any unusable parent stops here, leaving this type's table unresolved.
        if (!isValid) {
            return;
        }

        // A type's exception status must match its supertype's; a non-exception type under an
        // exception supertype gets must.end.with.exception, and the reverse case below gets
        // must.extend.exception.
        if (ExceptionTypeInfoUtil.isException(symbols, superType) && !type.isException()) {
            errors.put(type, new SemanticException(
                Location.from(type.getTypeRef()),
                I18nSupport.getString("invalid.exception.must.end.with.exception",
                    new Object[]{type.getApexName()})
            ));
            return;
        }

        if (!ExceptionTypeInfoUtil.isException(symbols, superType) && type.isException()) {
            errors.put(type, new SemanticException(
                Location.from(type.getTypeRef()),
                I18nSupport.getString("invalid.exception.must.extend.exception",
                    new Object[]{type.getApexName()})
            ));
            return;
        }

        // The supertype must be abstract or virtual unless it is a legal built-in type, an
        // interface, or an inner type of an anonymous unit.
        if (superType.getModifiers().none(ModifierTypeInfo.ABSTRACT, ModifierTypeInfo.VIRTUAL)
            && !LEGAL_BUILT_IN_SUPER_TYPES.contains(superType)
            && superType.getUnitType() != UnitType.INTERFACE
            && !TypeInfoUtil.isInnerTypeOfAnonymous(superType)) {
            errors.put(type, new SemanticException(
                Location.from(type.getTypeRef()),
                I18nSupport.getString("invalid.final.super.type", new Object[]{superType})
            ));
            return;
        }

        // Reached only when every check passed; resolveParent has already resolved every user-type
        // parent, which the assertions in ParentTableImpl.resolve expect.
        type.parents().resolve(superType, interfaces);
    }

    /**
     * Returns whether parentType is usable as a parent: false for the unresolved placeholder, true
     * for null, which means no parent. An unresolved parent is resolved in place when its raw type
     * is a user type, and it is checked again afterwards.
     */
    private boolean resolveParent(final UserTypeInfo type, TypeInfo parentType, String errorLabel) {
        if (UnresolvedTypeInfoUtil.isUnresolved(parentType)) {
            return false;
        }

        if (parentType == null) {
            return true;
        }

        // Example: A extends B and B is not yet resolved; B's raw type, with generic arguments
        // removed, is visited, resolve(B) runs, and B's table is then checked again below.
        if (!parentType.parents().isResolved()) {
            TypeInfo rawSuperType = GenericTypeInfoUtil.getRawType(parentType);
            rawSuperType.accept(new StandardTypeInfoVisitor.Default<Void>() {
                @Override
                public Void visit(UserTypeInfo type) {
                    ParentTableCalculator.this.resolve(type);
                    return null;
                }

                @Override
                protected Void _default(TypeInfo type) {
                    // Types other than user types are not resolved here; if their table is still
                    // unresolved, the check below records an error.
                    return null;
                }
            });

            // A cycle anywhere in the nested resolution fails this parent without a further error,
            // since circular.definition has already been recorded.
            if (hasCycle) {
                return false;
            }

            // Example: B picked up errors of its own, so its table stayed unresolved, and A gets
            // the given error label naming B.
            if (!parentType.parents().isResolved()) {
                errors.put(type, new SemanticException(
                        Location.from(type.getTypeRef()),
                        I18nSupport.getString(errorLabel, new Object[]{parentType})
                ));
                return false;
            }
        }

        return true;
    }

}
