package apex.jorje.semantic.symbol.type;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;

/**
 * Simple enum for determining the type of type.
 */
public enum BasicType {
    INTEGER(Constants.XSD_INT),
    LONG(Constants.XSD_LONG),
    DOUBLE(Constants.XSD_DOUBLE),
    DECIMAL(Constants.XSD_DECIMAL),
    BOOLEAN(Constants.XSD_BOOLEAN),
    STRING(Constants.XSD_STRING),
    VOID,
    APEX_OBJECT, // represents that this object is an Apex object (system or user defined)
    EXCEPTION,

    // collections
    LIST,
    SET,
    MAP,

    TIME(Constants.XSD_TIME),
    DATE(Constants.XSD_DATE),
    DATE_TIME(Constants.XSD_DATETIME),

    OBJECT,

    // empty-namespaced XML type
    ID(new QName("", "ID")),
    BLOB(Constants.XSD_BASE64),

    NULL,

    ANNOTATION,

    SOBJECT(new QName("", "sObject")),

    JAVA,
    CURRENCY,

    AURA_COMPONENT,
    VF_COMPONENT,

    // FLOW
    FLOW_INTERVIEW,

    UNRESOLVED,
    MODIFIER;

    /**
     * Null for every kind declared without a QName, for example VOID, LIST, MAP or AURA_COMPONENT.
     */
    private final QName xmlType;

    private BasicType() {
        this.xmlType = null;
    }

    private BasicType(QName xmlType) {
        this.xmlType = xmlType;
    }

    public QName getXmlType() {
        return xmlType;
    }

    public boolean isIntegerOrLong() {
        return this == INTEGER || this == LONG;
    }

    public boolean isNumber() {
        return (this == INTEGER || this == LONG || this == DOUBLE || this == DECIMAL);
    }

    public boolean isSetOrList() {
        return this == SET || this == LIST;
    }

    public boolean isCollection() {
        return this == SET || this == LIST || this == MAP;
    }

    /**
     * VOID counts here alongside the scalars, while BLOB, CURRENCY, OBJECT, SOBJECT and the
     * collections fall to the default and return false.
     */
    public boolean isScalarOrVoid() {
        switch (this) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case DECIMAL:
            case BOOLEAN:
            case STRING:
            case ID:
            case VOID:
            case TIME:
            case DATE:
            case DATE_TIME:
                return true;
            default:
                return false;
        }
    }

    /**
     * Component and flow interview kinds count as Apex objects alongside APEX_OBJECT itself.
     */
    public boolean isApexObject() {
        return this == APEX_OBJECT || this == AURA_COMPONENT || this == VF_COMPONENT
                || this == FLOW_INTERVIEW;
    }

    /**
     * Whether values of this type can be compared with less-than / greater-than.
     */
    public boolean allowsInequality() {
        // For example, DATE passes through isDateOrTime and ID matches directly, while BOOLEAN and
        // BLOB match none of the four checks and return false.
        return this.isNumber()
                || this.isDateOrTime()
                || this == STRING
                || this == ID;
    }

    public boolean isDateOrTime() {
        return (this == DATE || this == DATE_TIME || this == TIME);
    }

    /**
     * LIST, SET and MAP qualify through isCollection; VF_COMPONENT, FLOW_INTERVIEW, NULL and every
     * scalar kind return false here.
     */
    public boolean isReference() {
        return this == SOBJECT
                || this == JAVA
                || this.isCollection()
                || this == APEX_OBJECT
                || this == AURA_COMPONENT
                || this == EXCEPTION
                || this == OBJECT;
    }
}
