package app.catalog;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.declaration.DeclarePermission;

/** Declares "#": its resources may use any permission. */
@DeclarePermission("#")
@AccessControlled
public class Bazaar {

	@AccessControlled("anything")
	public void trade() {
	}
}
