/*
 * Wraps the JDK's JavaPolicy provider, loaded from the file named by the java.security.auth.policy
 * property, and passes the standard Policy queries to it. With no file loaded, it answers with no
 * permissions. getPrincipalPermissions asks the delegate twice, once for a domain with no
 * principals and once for a domain holding the principal, and keeps only the difference.
 */
package pt.elsanor.ci.pas.jaas.integration;

import java.io.File;
import java.io.FilePermission;
import java.security.CodeSource;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.URIParameter;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * The JAAS policy file named by the system property java.security.auth.policy, read by the JDK's
 * own policy provider.
 */
public class PolicyFile extends Policy {

	private static final String AUTH_POLICY = "java.security.auth.policy";
	/**
	 * Stripped from FilePermission names before they are compared with the grants everyone has.
	 */
	private static final String ALTERNATIVE_PATH_SUFFIX = "#plus";

	/**
	 * Null when the property is unset or the provider is unavailable; refresh replaces it.
	 */
	private Policy policy;

	public PolicyFile() {
		refresh();
	}

	@Override
	public void refresh() {
		String fileName = System.getProperty(AUTH_POLICY);
		try {
			// An unset property leaves no delegate instead of failing, so every later query grants
			// nothing.
			policy = fileName == null ? null : Policy.getInstance("JavaPolicy", new URIParameter(new File(fileName).toURI()));
		} catch (NoSuchAlgorithmException e) {
			System.err.println("Cannot read the policy file " + fileName + ": " + e);
			policy = null;
		}
	}

	@Override
	public PermissionCollection getPermissions(CodeSource codesource) {
		return policy == null ? new Permissions() : policy.getPermissions(codesource);
	}

	@Override
	public PermissionCollection getPermissions(ProtectionDomain domain) {
		return policy == null ? new Permissions() : policy.getPermissions(domain);
	}

	@Override
	public boolean implies(ProtectionDomain domain, Permission permission) {
		return policy != null && policy.implies(domain, permission);
	}

	/**
	 * The permissions that the policy file grants the principal beyond what it grants everyone,
	 * or null when there are none.
	 */
	public Permissions getPrincipalPermissions(Principal principal) {
		PermissionCollection everyone = getPermissions(domainOf());
		Permissions permissions = new Permissions();
		for (Enumeration<Permission> granted = getPermissions(domainOf(principal)).elements(); granted.hasMoreElements();) {
			Permission permission = granted.nextElement();
			// The JDK's provider hands file permissions back under the name "<path>#plus".
			if (permission instanceof FilePermission) {
				// For example, "/tmp/reports-read#plus" is rebuilt as "/tmp/reports-read" with the
				// same actions.
				permission = new FilePermission(permission.getName().replace(ALTERNATIVE_PATH_SUFFIX, ""), permission.getActions());
			}
			if (!everyone.implies(permission)) {
				permissions.add(permission);
			}
		}
		// Returns null rather than an empty collection when the principal gains nothing over
		// everyone.
		return permissions.elements().hasMoreElements() ? permissions : null;
	}

	private static ProtectionDomain domainOf(Principal... principals) {
		return new ProtectionDomain(new CodeSource(null, (Certificate[]) null), null, null, principals);
	}
}
