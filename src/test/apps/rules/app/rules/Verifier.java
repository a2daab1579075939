/*
 * Declaration-checking aspect whose permission declarator class is Undeclared, a type with no
 * annotations, compiled with the other rule-breaking types.
 */
package app.rules;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.declaration.PermissionsDeclarationVerifier;

/** Its declarator, Undeclared, breaks the declaration rules. */
@Aspect
public class Verifier extends PermissionsDeclarationVerifier<Undeclared> {

	@Override
	public Class<Undeclared> getPermissionDeclaratorClass() {
		return Undeclared.class;
	}
}
