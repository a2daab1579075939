/*
 * Abstract AspectJ aspect that runs before any method annotated with AccessControlled and prints
 * that method's name at INFO through the inherited static printMessageToStream. A method named
 * grant therefore writes "INFO! <grant>" to standard output. The execution pointcut binds the
 * annotation to requirements, and loggedOperations only renames that pointcut for the advice.
 */
package pt.elsanor.ci.tracing;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

import pt.elsanor.ci.zas.authorization.AccessControlled;

@Aspect
public abstract class Logger extends MessagePrinter{
    @Pointcut(value = "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled * *..*.*(..)) && @annotation(requirements))", argNames = "requirements")
    protected void authorizationRequiredActivities(AccessControlled requirements) { }

    @Pointcut(value = "authorizationRequiredActivities ( requirements ) ", argNames = "requirements")
    protected void loggedOperations(AccessControlled requirements) { }

    /**
     * Keeps the weaver quiet when no annotated method exists to match.
     */
    @SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "loggedOperations(requirements)" , argNames = "requirements")
    public void logOperation(AccessControlled requirements, StaticPart thisJoinPointStaticPart) {
		final Signature sig = thisJoinPointStaticPart.getSignature();
        printMessageToStream(Level.INFO, new StringBuilder("<").append(sig.getName()).append(">").toString());
   }

}
