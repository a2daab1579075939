package pt.elsanor.ci.idioms.knob;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Scope knob of the rules of the authorization PolicyEnforcer: where each rule is a warning and
 * where it is an error. By default warnings apply everywhere and errors nowhere.
 */
@Aspect
public abstract class DeclareErrorAndWarningScopeForAccessController {

	@Pointcut("within(*)")
	public void declareWarningScope() {}

	@Pointcut("within(*) && !within(*)")
	public void declareErrorScope() {}

	@Pointcut("within(*)")
	public void declareWarningScopeForAccessVerifierHasAccessCall() {}

	@Pointcut("within(*) && !within(*)")
	public void declareErrorScopeForAccessVerifierHasAccessCall() {}
}
