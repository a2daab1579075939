/*
 * Holds a replaceable set of permissions for a principal, and the constructor, setter and getter
 * all pass the same set object, so callers share it.
 */
package pt.elsanor.ci.pas.jaas.integration;

import java.security.Permission;
import java.util.Set;

public abstract class ZasForJAASPrincipal<P extends Permission> {

	private Set<P> _privileges;

	public ZasForJAASPrincipal(Set<P> privileges) {
		_privileges = privileges;
	}

	public Set<P> getPrivileges() {
		return _privileges;
	}

	public void setPrivileges(Set<P> privileges) {
		this._privileges = privileges;
	}

}
