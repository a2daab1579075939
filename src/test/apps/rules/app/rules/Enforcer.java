/*
 * Applies the PolicyEnforcer aspect, unchanged, to the rules test app.
 */
package app.rules;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.authorization.PolicyEnforcer;

@Aspect
public class Enforcer extends PolicyEnforcer {
}
