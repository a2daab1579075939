/*
 * Requires "list" but neither declares nor imports any permission.
 */
package app.catalog;

import pt.elsanor.ci.zas.authorization.AccessControlled;

public class Stall {

	@AccessControlled("list")
	public void browse() {
	}
}
