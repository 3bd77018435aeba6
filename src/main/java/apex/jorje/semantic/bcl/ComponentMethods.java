/*
 * Builds virtual-call descriptors that read and write properties of Aura components, Visualforce
 * components and flow interviews; each call returns a new AsmMethod whose owner is the property's
 * defining type. Aura and flow accessors put the property name into the method name with a fixed
 * prefix. Visualforce uses generic getValue and setValue methods that take strings.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.variable.AuraComponentPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.FlowInterviewPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.VfComponentPropertyInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;

public class ComponentMethods {

    /**
     * For a property named title, the Aura getter's name is __sfdc_getter_title; it takes no
     * arguments and returns Object.
     */
    private static final String AURA_PREFIX = "__sfdc_getter_";
    private static final String FLOW_PREFIX = "__sfdc_dynamic_";

    public static AsmMethod auraPropGetter(AuraComponentPropertyInfo info) {
        return AsmMethod.builder()
            .setDefiningType(info.getDefiningType())
            .setFunction(AURA_PREFIX + info.getName())
            .setSignature(ApexTypeInfo.OBJECT)
            .invokeVirtual()
            .build();
    }

    /**
     * The property name is not part of the method name here; getValue takes two String arguments
     * and returns Object.
     */
    public static AsmMethod vfPropGetter(VfComponentPropertyInfo info) {
        return AsmMethod.builder()
            .setDefiningType(info.getDefiningType())
            .setFunction("getValue")
            .setSignature(ApexTypeInfo.OBJECT,
                ApexTypeInfo.STRING, ApexTypeInfo.STRING)
            .invokeVirtual()
            .build();
    }

    /**
     * setValue takes an Object and then a String and returns void.
     */
    public static AsmMethod vfPropSetter(VfComponentPropertyInfo info) {
        return AsmMethod.builder()
            .setDefiningType(info.getDefiningType())
            .setFunction("setValue")
            .setSignature(ApexTypeInfo.VOID,
                ApexTypeInfo.OBJECT, ApexTypeInfo.STRING)
            .invokeVirtual()
            .build();
    }

    /**
     * The getter and the setter below share the name __sfdc_dynamic_ plus the property name, and
     * are told apart only by signature: the getter takes nothing and returns Object.
     */
    public static AsmMethod flowInterviewPropGetter(FlowInterviewPropertyInfo info) {
        return AsmMethod.builder()
            .setDefiningType(info.getDefiningType())
            .setFunction(FLOW_PREFIX + info.getName())
            .setSignature(ApexTypeInfo.OBJECT)
            .invokeVirtual()
            .build();
    }

    /**
     * The setter takes an Object and returns void.
     */
    public static AsmMethod flowInterviewPropSetter(FlowInterviewPropertyInfo info) {
        return AsmMethod.builder()
            .setDefiningType(info.getDefiningType())
            .setFunction(FLOW_PREFIX + info.getName())
            .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
            .invokeVirtual()
            .build();
    }
}
