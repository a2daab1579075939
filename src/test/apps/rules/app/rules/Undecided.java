/*
 * Marks one type as both access controlled and not access controlled.
 */
package app.rules;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.NotAccessControlled;

@AccessControlled
@NotAccessControlled
public class Undecided {
}
