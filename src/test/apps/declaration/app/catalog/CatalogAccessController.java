package app.catalog;

import java.util.Set;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.AccessController;

/** Grants every permission, so that only the declarations decide. */
@Aspect
public class CatalogAccessController extends AccessController<String> {

	@Override
	public String currentPrincipal() {
		return "clerk";
	}

	@Override
	public Set<String> currentPrincipalPermissions() {
		return Set.of("view", "list", "secret", "anything", "stock");
	}
}
