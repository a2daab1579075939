/*
 * Declares the permission "x" and has no access-controlled members.
 */
package app.rules;

import pt.elsanor.ci.zas.authorization.declaration.DeclarePermission;

@DeclarePermission("x")
public class Loose {
}
