/*
 * Takes the current principal from SecurityContext, where the jaas Main stores a Member before
 * each round of calls. No other method is overridden.
 */
package app.jaas;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.SecurityContext;
import pt.elsanor.ci.zas.jaas.integration.AccessControllerForJAAS;

@Aspect
public class MemberAccessController extends AccessControllerForJAAS<Member> {

	@Override
	public Member currentPrincipal() {
		return SecurityContext.getCurrentPrincipal();
	}
}
