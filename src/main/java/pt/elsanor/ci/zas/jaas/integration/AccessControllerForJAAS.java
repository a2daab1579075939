/*
 * Abstract aspect base that answers the access controller's permission query from a JAAS policy.
 * On construction it installs its own PolicyFile as the JVM-wide Policy, then reads the current
 * principal's permissions from that same instance. Each permission becomes a string: its name with
 * both slash kinds rewritten to the platform file separator, followed by "-" and its actions when
 * there are any.
 */
package pt.elsanor.ci.zas.jaas.integration;

import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.pas.jaas.integration.PolicyFile;
import pt.elsanor.ci.zas.authorization.AccessController;

@Aspect
public abstract class AccessControllerForJAAS <CurrentPrincipal> extends AccessController<CurrentPrincipal> {

	private final static String FILE_SEPARATOR = "file.separator";
	private final PolicyFile defaultPolicy = new PolicyFile();
	
	/* Makes the current principal type implement java.security.Principal */
	@ajcDeclareParents(targetTypePattern = "CurrentPrincipal", parentTypes = "java.security.Principal", isExtends = false)
	void ajc$declare_parents_1() {}
	
	protected AccessControllerForJAAS() {
		// Replaces the JVM-wide Policy each time a subclass instance is constructed.
		Policy.setPolicy(defaultPolicy);
	}
	
	/**
	 * Returns the set of permissions of the current principal,
	 * otherwise an empty set.
	 */
	@Override
	public Set<String> currentPrincipalPermissions() {
		Set<String> currentPrincipalPermissions = 
					new HashSet<String>();
		String fileSeparator = System.getProperty(FILE_SEPARATOR);
		// The cast relies on the declared parent above making CurrentPrincipal a Principal.
		Principal currentPrincipal = (Principal) currentPrincipal();
		Permissions principalPermissionsSet = 
				defaultPolicy.getPrincipalPermissions(currentPrincipal);

		// A null result from the policy gives an empty set rather than null.
		if(principalPermissionsSet == null)
			return currentPrincipalPermissions;
		
		for (Enumeration p = principalPermissionsSet.elements(); 
									p.hasMoreElements();) {
			Permission permission = (Permission) p.nextElement();
			String permissionName = permission.getName();
			
			// With separator "\" and actions "read", name "docs/a.txt" yields "docs\a.txt-read".
			if(permission.getName().contains("/"))
				permissionName = permission.getName().replace("/", fileSeparator);
			if(permission.getName().contains("\\"))
				permissionName = permissionName.replace("\\", fileSeparator);
			if(permission.getActions().length() > 0)
				permissionName+= "-"+permission.getActions();
			
			currentPrincipalPermissions.add(permissionName);
		}
		return currentPrincipalPermissions;
	}

}
