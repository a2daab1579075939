package pt.elsanor.ci.app;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.AccessController;
import pt.elsanor.ci.zas.authorization.SecurityContext;

/**
 * The tests' access controller: the principal comes from the SecurityContext, its permissions from
 * a map the tests fill.
 */
@Aspect
public class AppAccessController extends AccessController<Object> {

	public static final Map<Object, Set<String>> PERMISSIONS = new HashMap<>();

	@Override
	public Object currentPrincipal() {
		return SecurityContext.getCurrentPrincipal();
	}

	@Override
	public Set<String> currentPrincipalPermissions() {
		return PERMISSIONS.getOrDefault(currentPrincipal(), Collections.emptySet());
	}
}
