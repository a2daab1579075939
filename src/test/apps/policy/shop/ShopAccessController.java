/*
 * Looks up the user name stored in SecurityContext in a fixed map of permission sets; a name
 * missing from the map gets the empty set. One set holds "blocked", which Shop.pay's requirement
 * negates.
 */
package shop;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.AccessController;
import pt.elsanor.ci.zas.authorization.SecurityContext;

@Aspect
public class ShopAccessController extends AccessController<String> {

	private static final Map<String, Set<String>> PERMISSIONS = Map.of(
			"ann", Set.of("enter", "pay", "audit"),
			"ben", Set.of("enter", "pay", "blocked"));

	@Override
	public String currentPrincipal() {
		return SecurityContext.getCurrentPrincipal();
	}

	@Override
	public Set<String> currentPrincipalPermissions() {
		return PERMISSIONS.getOrDefault(currentPrincipal(), Collections.emptySet());
	}
}
