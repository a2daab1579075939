/*
 * Abstract holder of a principal's privileges, typed by a Privilege subtype.
 */
package pt.elsanor.ci.pas;

import java.util.Set;

public abstract class ZasPrincipal<P extends Privilege> {
	/**
	 * Holds the set passed in, not a copy; setPrivileges can swap it later.
	 */
	private Set<P> privileges;


	public ZasPrincipal(Set<P> privileges) {
		this.privileges = privileges;
	}


	public Set<P> getPrivileges() {
		return privileges;
	}


	public void setPrivileges(Set<P> privileges) {
		this.privileges = privileges;
	}
}
