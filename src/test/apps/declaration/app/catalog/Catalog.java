/*
 * A test resource whose type declares "list" and whose members require permissions both inside and
 * outside what is declared here or in Declarations.
 */
package app.catalog;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.declaration.DeclarePermission;

@DeclarePermission("list")
@AccessControlled("list")
public class Catalog {

	@AccessControlledForModifying("stock")
	public int count;

	@AccessControlled("list && view")
	public void list() {
	}

	/**
	 * The same requirement as list(), but written without spaces.
	 */
	@AccessControlled("list&&view")
	public void tally() {
	}

	@AccessControlled("secret")
	public void leak() {
	}
}
