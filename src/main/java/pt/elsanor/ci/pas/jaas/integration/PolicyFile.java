package pt.elsanor.ci.pas.jaas.integration;

import java.io.File;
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

	private Policy policy;

	public PolicyFile() {
		refresh();
	}

	@Override
	public void refresh() {
		String fileName = System.getProperty(AUTH_POLICY);
		try {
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
	 * The permissions that the policy file grants the principal, or null when it grants none.
	 */
	public Permissions getPrincipalPermissions(Principal principal) {
		ProtectionDomain domain = new ProtectionDomain(new CodeSource(null, (Certificate[]) null), null, null, new Principal[] { principal });
		Permissions permissions = new Permissions();
		for (Enumeration<Permission> granted = getPermissions(domain).elements(); granted.hasMoreElements();) {
			permissions.add(granted.nextElement());
		}
		return permissions.elements().hasMoreElements() ? permissions : null;
	}
}
