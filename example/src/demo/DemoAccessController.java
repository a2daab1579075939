/*
 * Answers the base controller's two queries from a fixed map: the principal is the name stored in
 * SecurityContext, and a name with no entry gets the empty set. One set holds "locked", which
 * Account.balance() negates.
 */
package demo;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.AccessController;
import pt.elsanor.ci.zas.authorization.SecurityContext;

/**
 * The application's access controller: the principal is the user name in the SecurityContext.
 */
@Aspect
public class DemoAccessController extends AccessController<String> {

	static final Map<String, Set<String>> PERMISSIONS = Map.of(
			"alice", Set.of("open", "read", "deposit", "audit", "write", "demo.Account.close()"),
			"bob", Set.of("open", "read", "locked"));

	@Override
	public String currentPrincipal() {
		return SecurityContext.getCurrentPrincipal();
	}

	@Override
	public Set<String> currentPrincipalPermissions() {
		return PERMISSIONS.getOrDefault(currentPrincipal(), Collections.emptySet());
	}
}
