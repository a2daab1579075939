/*
 * Requirement "ledger" on the type, which entries takes on through inherited = true.
 */
package pt.elsanor.ci.app;

import pt.elsanor.ci.zas.authorization.AccessControlled;

@AccessControlled("ledger")
public class Ledger {

	@AccessControlled(inherited = true)
	public void entries() {
	}
}
