/*
 * Holds a private access-controlled method, a method marked both controlled and not controlled
 * that calls it, and a direct call to an AccessVerifier's hasAccess with null arguments.
 */
package app.rules;

import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.NotAccessControlled;

/** Breaks the member rules of the authorization PolicyEnforcer. */
public class Misuse {

	@AccessControlled("p")
	private void hidden() {
	}

	@AccessControlled("p")
	@NotAccessControlled
	public void contradictory() {
		hidden();
	}

	public boolean verify(AccessVerifier<Object> verifier) {
		return verifier.hasAccess(null, "p", null, null, null);
	}
}
