/*
 * Builds slash-separated names for dynamic component and flow interview types from a namespace and
 * a name.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;

public class DynamicTypeNameFactory {

    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";
    private static final String AURA_COMPONENT = "com/salesforce/api/AuraComponent/";
    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent/";

    /**
     * Component names start with a fixed path prefix and use the lowercased namespace and name, so
     * names differing only in case map to one type name.
     */
    public static String createAuraComponent(Namespace namespace, String name) {
        return AURA_COMPONENT + TypeName.createName("/", Namespace.AURA_COMPONENT.toString(), namespace.getNameLower(), name.toLowerCase());
    }

    public static String createVfComponent(Namespace namespace, String name) {
        return VF_COMPONENT + TypeName.createName("/", Namespace.VF_COMPONENT.toString(), namespace.getNameLower(), name.toLowerCase());
    }

    /**
     * Flow interview names get no path prefix and keep the name's case, only prefixing it with
     * dynamic_.
     */
    public static String createFlowInterview(Namespace namespace, String name) {
        return TypeName.createName("/", Namespace.FLOW.toString(), INTERVIEW, namespace.getNameLower(), DYNAMIC + name);
    }

}
