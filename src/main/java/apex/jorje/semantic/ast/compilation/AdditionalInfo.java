/*
 * Builds class-level metadata for a compiled user type and writes it into the class file as
 * private static final String fields plus one runtime-visible annotation. validate computes the
 * source location, the resolved sharing type, the package id and a compressed Base64 encoding of
 * the sorted property list. emit then takes the class context from the top of the class stack and
 * writes the properties, the generic interface list for classes, the inner type names, two bit
 * sets of code locations, and the annotation. validate must run before emit, because emit only
 * writes values that validate stored; traverse visits nothing, so the node has no children.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.ClassStack;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.BitSetIterator;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.axis.encoding.Base64;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;

class AdditionalInfo implements AstNode {

    /**
     * A scalar type used only for its type signature, which names the annotation that
     * emitAdditionalAnnotation writes.
     */
    final static ApexTypeInfo SFDC_ADDITIONAL_TYPE = ApexTypeInfo.builder()
            .setByteCodeName("com/salesforce/spi/SFDCAdditionalTypeInfo")
            .setApexName("SFDCAdditionalTypeInfo")
            .buildScalar();

    // Names of the synthetic string fields written into the class
    final static String INNER_TYPES = "__sfdcInnerTypes";
    final static String PROPERTIES = "__sfdcProperties";
    final static String PARAMETERIZED_TYPES = "__sfdcParameterizedTypes";
    final static String ADDITIONAL_CODE_LOCATIONS = "_sfdcAdditionalCodeLocations";
    final static String SUPPRESSED_CODE_LOCATIONS = "_sfdcSuppressedCodeLocations";

    /**
     * With ACC_STATIC and ACC_FINAL, the constant passed in write becomes the field's
     * ConstantValue, so each value is stored directly in the class file.
     */
    final static int MODIFIERS = Opcodes.ACC_FINAL | Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC;

    // Keys of the SFDCAdditionalTypeInfo annotation
    final static String LOCATION = "location";
    final static String ALL_PACKAGE_ID = "pacAllPackageId";
    final static String WITH_SHARING_TYPE = "withSharingType";

    /**
     * location, allPackageId, sharingType and propertiesEncoding stay null until validate fills
     * them; clazz stays null until emit.
     */
    private String location;
    private String allPackageId;
    private SharingType sharingType;
    private ClassStack.ClassContext clazz;
    private final List<Compilation> innerTypes;
    private final List<Property> properties;
    private final UserTypeInfo type;
    private String propertiesEncoding;

    private AdditionalInfo(Builder builder) {
        type = builder.type;
        properties = builder.properties;
        innerTypes = builder.innerTypes;
    }

    public static Builder builder() {
        return new Builder();
    }


    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // createLocation, not the constructor, decides which type supplies the source file, so
        // inner types report their enclosing type's location.
        location = createLocation();
        sharingType = SharingTypeCalculator.get().resolve(type);
        allPackageId = type.getSourceFile().getAllPackageId();

        // A null result, from no properties or a failed encoding, makes write skip the properties
        // field.
        propertiesEncoding = encode(scope, createPropertiesString());
    }

    @Override
    public void emit(final Emitter context) {
        // clazz must be set before any write call, since write and the emit helpers all use its
        // class writer.
        clazz = context.getClassStack().peek();
        write(PROPERTIES, propertiesEncoding);

        if (type.getUnitType() == UnitType.CLASS) {
            // Append parameterizedTypes in the classwriter
            emitParameterizedTypes();
        }

        emitInnerTypes();

        emitBitSet(ADDITIONAL_CODE_LOCATIONS, clazz.getAdditionalCodeLocations());
        emitBitSet(SUPPRESSED_CODE_LOCATIONS, clazz.getSuppressedCodeLocations());

        emitAdditionalAnnotation();
    }


    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    /**
     * Serializes the string with Java object serialization inside GZIP and Base64-encodes the
     * bytes; it returns null for null or empty input, for output too large to store, and after an
     * IOException, marking the scope invalid in the last two cases.
     */
    private String encode(final ValidationScope scope, final String propertiesString) {
        try {
            if (Strings.isNullOrEmpty(propertiesString)) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            ObjectOutputStream objectInputStream = new ObjectOutputStream(gzipOutputStream);
            objectInputStream.writeObject(propertiesString);
            // Closing the object stream also closes the GZIP stream, which writes the compressed
            // trailer; reading the buffer before this would give incomplete data.
            objectInputStream.close();

            final String base64Str = Base64.encode(byteArrayOutputStream.toByteArray());
            // A constant-pool string holds at most 65535 bytes, and Base64 output is ASCII, so
            // this character count matches that bound.
            if (base64Str.length() >= 65536) {
                scope.markInvalid(this, I18nSupport.getString("invalid.metadata.too.large"));
                return null;
            }
            return Base64.encode(byteArrayOutputStream.toByteArray());
        } catch (IOException x) {
            scope.markInvalid(this, I18nSupport.getString("unexpected.error", x.getMessage()));
            return null;
        }
    }

    private String createPropertiesString() {
        if (properties.isEmpty()) {
            return null;
        }

        // Sorting by name makes the encoded string independent of the order of the property list,
        // so equal sources produce equal output.
        final List<PropertyInfo> propertyInfos = Ordering.from(PropertyInfo.NAME_COMPARATOR).sortedCopy(Collections2.transform(properties, new Function<Property, PropertyInfo>() {
            @Override
            public PropertyInfo apply(Property property) {
                return property.getInfo();
            }
        }));

        Collection<String> properties = Collections2.transform(propertyInfos, new Function<PropertyInfo, String>() {
            @Override
            public String apply(PropertyInfo property) {
                return property.encode();
            }
        });
        return Joiner.on(",").join(properties);
    }

    private void emitParameterizedTypes() {
        // Nothing is written unless at least one direct interface is generic; once one is, every
        // interface is listed, including plain ones.
        boolean hasParameterizedType = Iterables.any(clazz.getType().parents().interfaces(), new Predicate<TypeInfo>() {
            @Override
            public boolean apply(TypeInfo type) {
                return type instanceof GenericTypeInfo;
            }
        });
        if (!hasParameterizedType) {
            return;
        }

        // Interfaces are sorted by bytecode name so the field value is deterministic.
        List<TypeInfo> interfaces = Ordering.from(new Comparator<TypeInfo>() {
            @Override
            public int compare(TypeInfo t1, TypeInfo t2) {
                return t1.getByteCodeName().compareTo(t2.getByteCodeName());
            }
        }).sortedCopy(clazz.getType().parents().interfaces());

        Collection<String> names = Collections2.transform(interfaces, new Function<TypeInfo, String>() {
            @Override
            public String apply(final TypeInfo type) {
                String name = type.accept(new TypeInfoVisitor.GenericDefault<String>() {

                    @Override
                    protected String _default(TypeInfo type) {
                        // A non-generic interface ends with a bare '@', so every entry has the
                        // same name@arguments shape; an interface with two type arguments becomes
                        // its base name, '@', then both argument names joined by ':'.
                        return type.getByteCodeName() + '@';
                    }

                    @Override
                    protected String generic(GenericTypeInfo type) {
                        Collection<String> names = Collections2.transform(type.getArgumentTypes(), TypeInfo.TO_BYTE_CODE_NAME);
                        return type.getType().getByteCodeName() + '@' + Joiner.on(":").join(names);
                    }
                });
                return name;
            }
        });

        String value = Joiner.on(",").join(names);
        write(PARAMETERIZED_TYPES, value);
    }

    private void emitInnerTypes() {
        if (innerTypes.isEmpty()) {
            return;
        }

        // Each inner type's name begins with the enclosing name plus a dot, as the assert below
        // checks, so cutting length plus one characters turns Outer.Inner into Inner.
        final int enclosingTypeNameLength = clazz.getType().getApexName().length();
        Collection<String> names = Collections2.transform(innerTypes, new Function<Compilation, String>() {
            @Override
            public String apply(Compilation input) {
                assert input.getOutput().getType().getApexName().startsWith(clazz.getType().getApexName() + ".");
                return input.getOutput().getType().getApexName().substring(enclosingTypeNameLength + 1);
            }
        });

        // Natural string ordering of the short names keeps the field value stable regardless of
        // the input list order.
        String value = Joiner.on(",").join(Ordering.natural().sortedCopy(names));
        write(INNER_TYPES, value);
    }


    private String createLocation() {
        // An inner type takes its location from its enclosing type, so a type and its inner types
        // report the same source.
        UserTypeInfo type = this.type.getEnclosingType() == null ? this.type : (UserTypeInfo) this.type.getEnclosingType();
        // A location recorded on the source file takes priority over any location built from the
        // type's name.
        if(type.getSourceFile().getLocation() != null) {
            return type.getSourceFile().getLocation();
        }
        switch (type.getUnitType()) {
            case INTERFACE:
            case ENUM:
            case CLASS:
                return String.format("sfdc://class/%s.cls", type.getApexName());
            case TRIGGER:
                return String.format("sfdc://trigger/%s.trigger", type.getApexName());
            case ANONYMOUS:
                // The anonymous location includes the object's hash code and the current time, so
                // it differs from one compilation to the next.
                return String.format("sfdc://anon/Anonymous" + hashCode() + System.currentTimeMillis());
            case ANNOTATION:
                // An annotation type gets an empty, non-null location, so the location key is
                // still written to the annotation.
                return "";
            default:
                throw new UnreachableCodeException();
        }
    }

    private void emitAdditionalAnnotation() {
        // The true flag makes the annotation visible at runtime.
        AnnotationVisitor av = clazz.getClassWriter().visitAnnotation(SFDC_ADDITIONAL_TYPE.getTypeSignature(), true);
        if(location != null) {
            av.visit(LOCATION, location);
        }
        if(allPackageId != null) {
            av.visit(ALL_PACKAGE_ID, allPackageId);
        }
        // INHERIT is the case that is left out, so only an explicit sharing choice appears in the
        // annotation.
        if(sharingType != null && sharingType != SharingType.INHERIT) {
            av.visit(WITH_SHARING_TYPE, sharingType.name());
        }

        av.visitEnd();
    }

    /**
     * An empty bit set writes no field; otherwise the values produced by BitSetIterator are joined
     * with commas.
     */
    private void emitBitSet(final String name, final BitSet bitSet) {
        if (bitSet.isEmpty()) {
            return;
        }
        String value = Joiner.on(",").join(new BitSetIterator(bitSet));
        write(name, value);
    }

    private void write(String field, String value) {
        // A null value means there is nothing to record, so no field is created; every optional
        // piece of metadata relies on this check.
        if (value == null) {
            return;
        }
        clazz.getClassWriter().visitField(MODIFIERS, field, ApexTypeInfo.STRING.getTypeSignature(), null, value).visitEnd();
    }

    String getLocation() {
        return location;
    }

    public static class Builder {
        /**
         * Both lists default to empty, so a builder that never sets them still produces a node
         * that writes no inner-type or properties field.
         */
        private List<Compilation> innerTypes = Collections.emptyList();
        private List<Property> properties = Collections.emptyList();
        private UserTypeInfo type;

        private Builder() {
        }

        public AdditionalInfo build() {
            // The type is required: validate and emit both read it without a null check.
            assert type != null;
            return new AdditionalInfo(this);
        }

        public Builder setType(UserTypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setInnerTypes(List<Compilation> innerTypes) {
            this.innerTypes = innerTypes;
            return this;
        }

        public Builder setProperties(List<Property> properties) {
            this.properties = properties;
            return this;
        }
    }
}
