/*
 * Names Declarations as the class whose declared permissions this verifier aspect uses for the
 * catalog test app.
 */
package app.catalog;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.declaration.PermissionsDeclarationVerifier;

@Aspect
public class DeclarationsVerifier extends PermissionsDeclarationVerifier<Declarations> {

	@Override
	public Class<Declarations> getPermissionDeclaratorClass() {
		return Declarations.class;
	}
}
