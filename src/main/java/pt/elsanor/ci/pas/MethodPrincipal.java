/*
 * Pairs a name, fixed at construction, with the privilege set held by ZasPrincipal.
 */
package pt.elsanor.ci.pas;

import java.util.Set;

public class MethodPrincipal extends ZasPrincipal<Privilege> {
	private String name;


	public MethodPrincipal(String name,  Set<Privilege> privileges) {
		super(privileges);
		this.name = name;
	}


	public final String getName() {
		return name;
	}
}
