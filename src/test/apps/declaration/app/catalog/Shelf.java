/*
 * Has the same browse requirement as Stall; the only difference is that Catalog's declarations are
 * imported.
 */
package app.catalog;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.declaration.ImportPermissionsDeclaration;

/** Uses the permissions that Catalog declares. */
@ImportPermissionsDeclaration(Catalog.class)
public class Shelf {

	@AccessControlled("list")
	public void browse() {
	}
}
