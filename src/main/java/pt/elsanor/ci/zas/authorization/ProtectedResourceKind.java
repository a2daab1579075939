/*
 * Names the three kinds of protected join point, with the text forms "method", "field-get" and
 * "field-set". getName and toString both return that text, and convertToEnum maps text back to a
 * kind. Constructors have no kind of their own: text starting with "constructor" becomes
 * METHOD_EXECUTION, which then prints as "method".
 */
package pt.elsanor.ci.zas.authorization;

import pt.elsanor.ci.zas.authorization.exceptions.ProtectedResourceKindNotFoundException;
import pt.elsanor.ci.zas.authorization.xml.ElementNotFoundException;

public enum ProtectedResourceKind {
    METHOD_EXECUTION,
    FIELD_GET,
    FIELD_SET;

    private static final String METHOD_EXECUTION_STRING = "method";
    private static final String CONSTRUCTOR_EXECUTION_STRING ="constructor";

    private static final String FIELD_GET_STRING = "field-get";
    private static final String FIELD_SET_STRING = "field-set";

    public String getName() {
        switch (this) {
            case METHOD_EXECUTION: return METHOD_EXECUTION_STRING;
            case FIELD_GET: return FIELD_GET_STRING;
            case FIELD_SET: return FIELD_SET_STRING;
            // The default branch runs only for a constant that has no case, so any new constant
            // needs a case here and in toString.
            default: throw new ProtectedResourceKindNotFoundException("Resource kind " + this + " not found.");
        }
    }

    public static ProtectedResourceKind convertToEnum(String resourceKind) {
        // Uses a prefix test, so "method-execution" and "constructor-call" both map to
        // METHOD_EXECUTION. The field strings must match exactly, and null input throws
        // NullPointerException.
        if(resourceKind.startsWith(METHOD_EXECUTION_STRING) || resourceKind.startsWith(CONSTRUCTOR_EXECUTION_STRING))
            return ProtectedResourceKind.METHOD_EXECUTION;

        if(resourceKind.equals(FIELD_GET_STRING))
            return ProtectedResourceKind.FIELD_GET;

        if(resourceKind.equals(FIELD_SET_STRING))
            return ProtectedResourceKind.FIELD_SET;

        // Any other text, including an empty string or "Field-Get" with different case, ends here.
        throw new ProtectedResourceKindNotFoundException("Resource kind " + resourceKind + " not found.");
    }

    @Override
    public String toString() {
        switch (this) {
            case METHOD_EXECUTION: return METHOD_EXECUTION_STRING;
            case FIELD_GET: return FIELD_GET_STRING;
            case FIELD_SET: return FIELD_SET_STRING;
            default: throw new ElementNotFoundException();
        }
    }
}
