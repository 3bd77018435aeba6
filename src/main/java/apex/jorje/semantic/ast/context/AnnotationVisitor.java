package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Stores the current annotation visitor.  Used to make the non-standard SFDC annotations the way
 * into the bytecode.  Each visitor is specifically tied to always visiting the SFDC specific types
 * on methods, classes, and fields.  Consequently, we store them here instead of amongst everything
 * else for easy access.
 */
public class AnnotationVisitor {
    /**
     * Annotation type that the contexts below write onto methods, classes and fields. It is
     * written as runtime-visible, because visitAnnotation is called with true.
     */
    public static final ApexTypeInfo SFDC_MODIFIER_TYPE = ApexTypeInfo.builder()
        .setByteCodeName("com/salesforce/spi/SFDCModifiers")
        .setApexName("SFDCModifiers")
        .buildScalar();

    private VisitorContext visitor;

    /**
     * Set the methodVisitor to use.
     *
     * @param methodVisitor to set
     * @param developerName for the method we're currently visiting
     */
    public void set(final MethodVisitor methodVisitor, final String developerName) {
        // Only one context may be set at a time, and unset must come first. The assert checks this
        // only when assertions are enabled.
        assert visitor == null;
        visitor = new VisitorContext() {
            // The annotation visitor is created on the first request and then reused. A member
            // therefore gets at most one SFDCModifiers annotation, and none if nothing asks for
            // it.
            public org.objectweb.asm.AnnotationVisitor annotation;

            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                return annotation == null
                       ? annotation = methodVisitor
                            .visitAnnotation(SFDC_MODIFIER_TYPE.getTypeSignature(), true)
                       : annotation;
            }

            @Override
            public String getDeveloperName() {
                // Only the method context carries a developer name. The class and field contexts
                // return null.
                return developerName;
            }
        };
    }

    /**
     * Set the classVisitor to use.
     *
     * @param classVisitor to set
     */
    public void set(final ClassVisitor classVisitor) {
        assert visitor == null;
        visitor = new VisitorContext() {
            public org.objectweb.asm.AnnotationVisitor annotation;

            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                return annotation == null
                       ? annotation = classVisitor
                            .visitAnnotation(SFDC_MODIFIER_TYPE.getTypeSignature(), true)
                       : annotation;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    /**
     * Sets the fieldVisitor to use
     *
     * @param fieldVisitor to set
     */
    public void set(final FieldVisitor fieldVisitor) {
        assert visitor == null;
        visitor = new VisitorContext() {
            public org.objectweb.asm.AnnotationVisitor annotation;

            public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                return annotation == null
                       ? annotation = fieldVisitor
                            .visitAnnotation(SFDC_MODIFIER_TYPE.getTypeSignature(), true)
                       : annotation;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    /**
     * @return the currently set VisitorContext.
     */
    public VisitorContext get() {
        // Callers must call one of the set methods first. With assertions off, this returns null.
        assert visitor != null;
        return visitor;
    }

    /**
     * Unset the current VisitorContext.
     */
    public void unset() {
        visitor = null;
    }

    public interface VisitorContext {
        org.objectweb.asm.AnnotationVisitor getAnnotationVisitor();
        String getDeveloperName();
    }
}
