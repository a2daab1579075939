package app.catalog;

import pt.elsanor.ci.zas.authorization.declaration.DeclarePermission;

/** The permissions every access-controlled type may use. */
@DeclarePermission("view")
public class Declarations {
}
