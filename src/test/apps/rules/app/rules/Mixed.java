package app.rules;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.invokers.Invokers;

/** Breaks the rule of the invokers PolicyEnforcer. */
public class Mixed {

	@Invokers("app.rules.Mixed.other()")
	@AccessControlled("p")
	public void both() {
	}

	public void other() {
	}
}
