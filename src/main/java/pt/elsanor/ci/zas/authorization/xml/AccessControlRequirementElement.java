/*
 * Names the child elements of a resource entry in the XML policy and maps each one between its
 * hyphenated lower-case tag and its enum constant. convertToEnum and getName are inverses over all
 * eleven constants, so a tag read from the document can be turned into a constant and back to the
 * same text.
 */
package pt.elsanor.ci.zas.authorization.xml;

public enum AccessControlRequirementElement {
	PERMISSION_REQUIREMENTS, ACTIONS, TYPE, ACCESS_VERIFIER_CLASS, TRUSTS, TRUSTED_CLASS, INHERITED, DEPTH, SUSPICIOUS, SET_OF_INVOKERS, INVOKER;

	
	/**
	 * Matching is exact and case-sensitive: "trusted-class" gives TRUSTED_CLASS, while
	 * "Trusted-Class" or any unknown tag falls through to the exception; a null argument throws
	 * NullPointerException at the first equals call.
	 */
	public static AccessControlRequirementElement convertToEnum(String element) {
		
		if (element.equals("permission-requirements"))
			return PERMISSION_REQUIREMENTS;
		if (element.equals("actions"))
			return ACTIONS;
		if (element.equals("type"))
			return TYPE;
		if (element.equals("access-verifier-class"))
			return ACCESS_VERIFIER_CLASS;
		if (element.equals("trusts"))
			return TRUSTS;
		if (element.equals("trusted-class"))
			return TRUSTED_CLASS;
		if (element.equals("inherited"))
			return INHERITED;
		if (element.equals("depth"))
			return DEPTH;
		if (element.equals("suspicious"))
			return SUSPICIOUS;
		if (element.equals("set-of-invokers"))
			return SET_OF_INVOKERS;
		if (element.equals("invoker"))
			return INVOKER;
		
		throw new ElementNotFoundException("Element " + element + " not found.");
	}
	
	/**
	 * Every current constant has its own case, so the null default is never reached by them; a
	 * null argument makes the switch throw NullPointerException.
	 */
	public static String getName(AccessControlRequirementElement element) {
		switch (element) {
		case PERMISSION_REQUIREMENTS:
			return "permission-requirements";
		case ACTIONS:
			return "actions";
		case TYPE:
			return "type";
		case ACCESS_VERIFIER_CLASS:
			return "access-verifier-class";
		case TRUSTS:
			return "trusts";
		case TRUSTED_CLASS:
			return "trusted-class";
		case INHERITED:
			return "inherited";
		case DEPTH:
			return "depth";
		case SUSPICIOUS:
			return "suspicious";
		case SET_OF_INVOKERS:
			return "set-of-invokers";
		case INVOKER:
			return "invoker";
		default:
			return null;
		}
	}
	
}
