package pt.elsanor.ci.pas;

import java.util.Map;
import java.util.Set;

import jboolexpr.MalformedBooleanException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

import pt.elsanor.ci.logical.ExpressionParser;
import pt.elsanor.ci.logical.ExpressionValidator;
import pt.elsanor.ci.zas.authorization.AccessControlRequirements;
import pt.elsanor.ci.zas.authorization.Privileged;
import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;
import pt.elsanor.ci.zas.utils.Util;

/**
 * The methods of this class can be called from aspects that extended the
 * AccessController aspect in order to check if a given subject
 * can, or cannot access some resource.
 *
 * Instances of this class are not part of the Policy and Authorization Service (PAS),
 * they do not have any authorization data; they only query for such
 * data and check the requirements with the input credentials.
 */
@Privileged
public class AccessVerifier<CurrentPrincipal> {

	/**
	 * This symbol is used to represent a 'no resource' (or unprotected resource) and therefore
	 * must not be used to represent any real resource.
	 */
	private static final String RESOURCE_SIGNATURE = "#";



	/**
	 * Meant to be used by subclasses of AccessVerifier to build the permissions requirements argument
     * to be used in the hasAccess method. The path separators are translated to the ones of the
     * current operating system in this central layer of the system.
	 * @param currentRequirements
	 * @return The protected resource names using the OS specific file separator.
	 */
	protected String getRequirements(String currentRequirements) {
		// Both "/" and "\" become the platform separator, e.g. "a\b/c" becomes "a/b/c" on Unix.
		// "#" passes through unchanged. A null argument throws NullPointerException.
		String fileSeparator = System.getProperty("file.separator");
		String result = currentRequirements;

		if (result.contains("/")) {
			result = result.replace("/",fileSeparator);
		}
		if (result.contains("\\")) {
			result = result.replace("\\",fileSeparator);
		}

		return result;
	}



	// The instances of this class are not meant to be the same, therefore the identity hash code is used.
	@Override
	public final int hashCode() {
		// This is final and identity-based; since equals is not overridden either, each instance
		// equals only itself.
		return super.hashCode();
	}



	/**
	 * Checks whether the given permissions satisfy the required permissions expression.
	 * This method is meant to be overriden in order to implement the specific USR Model you're using.
	 *
	 * @param currentPrincipalPermissions
	 * @param permissions
	 * @param currentPrincipal
	 * @param joinPoint
	 * @param enclosingStaticPart
	 * @return true if access is granted
	 */
	public boolean hasAccess(Set<String> currentPrincipalPermissions, String permissions, CurrentPrincipal currentPrincipal, JoinPoint joinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		boolean result = false;
		// Access is denied when there is no principal, no permission set, or an empty requirement.
		// A null requirement throws NullPointerException.
		if (currentPrincipal == null || currentPrincipalPermissions == null || permissions.length() == 0) return result;


        try {		
        	// A malformed expression is logged and leaves the result false, so access is denied.
        	result = ExpressionValidator.validate(ExpressionParser.convertToBooleanExpression(currentPrincipalPermissions, permissions));
        } catch (MalformedBooleanException e) {
        	System.err.println("MalformedBooleanException in ExpressionValidator.validate(): " + e);
        }
        return result;
	}



	/**
	 * This method starts the retrieving of access control requirements for the current join point.
	 * It has the logic to tell whether there are any abstract aspect requirements for a join point
	 * available or not and select them from the right data structure.
	 *
	 * @return permissions actually required in order a subject to have access
	 */
	public final synchronized String getPermissionsRequirements(CurrentPrincipal currentPrincipal, AccessControlRequirements requirements, JoinPoint joinPoint, JoinPoint.StaticPart enclosingStaticPart, Map<String, AccessControlRequirements> permissionsRequirements) {
		
		// Both branches below overwrite this initial value.
		String protectedResourceName = RESOURCE_SIGNATURE;

		Signature signature = joinPoint.getSignature();

		// Discarding method return type (or field data type) from the signature
		String joinPointSignature = Util.discardReturnTypeFromSignature(signature.toLongString());

		// If the requirements are inherited
		if (requirements != null && requirements.isInherited()) {
			// Null requirements fall to the other branch, which accepts null.
			protectedResourceName = getPermissionsNamesForInheritedRequires(requirements, signature, joinPointSignature, permissionsRequirements, ProtectedResourceKind.convertToEnum(joinPoint.getKind()));
		}
		else {
			protectedResourceName = getPermissionsNamesForNotInheritedRequires(requirements, signature, joinPointSignature, permissionsRequirements, ProtectedResourceKind.convertToEnum(joinPoint.getKind()));
		}


		// Whichever branch produced the name, its separators are normalized here.
		return getRequirements(protectedResourceName);
	}



    /**
     * Gets the path of the protected object.
     * It takes into account inheritance.
     * @param signature Signature of the internal method being verified
     * @param signatureWithoutReturnType Signature of the internal method being verified without return type
     * @param joinPointKind Join point kind
     * 
     * @return
     */
	private synchronized String getPermissionsNamesForInheritedRequires(AccessControlRequirements requirements, Signature signature, String signatureWithoutReturnType, Map<String, AccessControlRequirements> permissionsRequirements, ProtectedResourceKind joinPointKind) {
			// Precedence: map entry for the method, then map entry for the declaring type, then
			// the method's own requirements, then the type's requirements, then "#". requirements
			// must be non-null here; the caller only comes here when it is.
			AccessControlRequirements classAccessControlRequirements = Util.getClassAccessControlRequirementsFor(signature, requirements.getJoinPointType());

		if (permissionsRequirements != null) {
			// Checking whether there is a verbose for the method being verified
			String joinPointProperty = checkForMatchingPropsKeys(signatureWithoutReturnType, permissionsRequirements, joinPointKind);
			// An empty result means no matching key. An entry whose requirements are empty is
			// treated the same way.
			if (joinPointProperty.length() != 0) return joinPointProperty;

			// Checking whether there is a verbose for the class being verified
			String classSignature = Util.discardReturnTypeFromSignature(signature.getDeclaringTypeName());
			String classProperty = checkForMatchingPropsKeys(classSignature, permissionsRequirements, joinPointKind);
			if (classProperty.length() != 0) return classProperty;			
		}


		// The next two 'if's are an approximation of what should be done
		// Take into account the runtime types

		// if no verbose either for the method or for the target type is defined,
		// it will use the method requirements
		if (!requirements.getRequirements().equals(RESOURCE_SIGNATURE)) {
			return requirements.getRequirements();
		}

		// if no verbose either for the method or for the target type is defined,
		// it will try to use the type requirements (even though this type might not be the target type)
		if (!classAccessControlRequirements.getRequirements().equals(RESOURCE_SIGNATURE)) {
			return classAccessControlRequirements.getRequirements();
		}


		return RESOURCE_SIGNATURE;
	}



	/**
	 * Gets the path of the protected object.
     * It does NOT takes into account inheritance.
     * @param signature Signature of the internal method being verified
     * @param signatureWithoutReturnType Signature of the internal method being verified without return type
     * @param joinPointKind Join point kind

	 * @return
	 */
	private synchronized String getPermissionsNamesForNotInheritedRequires(AccessControlRequirements requirements, Signature signature, String signatureWithoutReturnType, Map<String, AccessControlRequirements> permissionsRequirements, ProtectedResourceKind joinPointKind) {
		// Precedence: map entry for the method, then the given requirements, then "#".
		if (permissionsRequirements != null) {
			// Checking whether there is a verbse for the method being verified
			String protectedResourceName = checkForMatchingPropsKeys(signatureWithoutReturnType, permissionsRequirements, joinPointKind);
			if (protectedResourceName.length() != 0) return protectedResourceName;
		}

		// if no verbose is defined, it will use the default verbose
		if (requirements != null) {
			if (!requirements.getRequirements().equals(RESOURCE_SIGNATURE)) {
				return requirements.getRequirements();
			}
		}

		return RESOURCE_SIGNATURE;
	}



	/**
	 * Checks if there is a verbose for the given signature and join point kind.
	 * @param signature The signature to be checked.
	 * @param props Abstract verbose that may or may not contain an entry for the given signature and join point kind.
	 * @param joinPointKind Join point kind of the signature to be checked for an entry.
	 *
	 * @return Either the entry that matches the signature and join point kind or an empty string.
	 */
	private String checkForMatchingPropsKeys(String signature, Map<String, AccessControlRequirements> props, ProtectedResourceKind joinPointKind) {
		// The first key equivalent to the signature and of the same join point kind wins, in the
		// map's iteration order. A key that matches the signature but has another kind is skipped,
		// and the search continues.
		Set<String> keys = props.keySet();
		for (String k: keys) {
			if (ExpressionParser.areExpressionsEquivalent(signature, k)) {
				if (joinPointKind == props.get(k).getJoinPointType()) {
					return props.get(k).getRequirements();
				}
			}
		}

		return "";
	}
}
