/*
 * Combines a type marked not access controlled with an access-controlled method inside it.
 */
package app.rules;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.NotAccessControlled;

@NotAccessControlled
public class Open {

	@AccessControlled("p")
	public void run() {
	}
}
