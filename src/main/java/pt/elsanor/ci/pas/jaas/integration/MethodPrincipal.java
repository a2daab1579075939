/*
 * Pairs a fixed name with a set of BasicPermission privileges that the ZasForJAASPrincipal base
 * class holds.
 */
package pt.elsanor.ci.pas.jaas.integration;

import java.security.BasicPermission;
import java.util.Set;

public class MethodPrincipal<P extends BasicPermission> extends
		ZasForJAASPrincipal<P> {

	private String name;

	public MethodPrincipal(String name, Set<P> privileges) {
		super(privileges);
		this.name = name;
	}

	public final String getName() {
		return name;
	}

}
