/*
 * Before every call site of any method on a type named AccessControlRequirementProcessor, prints
 * the callee's name at TRACE, e.g. "TRACE! <check>".
 */
package pt.elsanor.ci.tracing;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public abstract class Tracer {
    @Before("call(* *..*.AccessControlRequirementProcessor.*(..))")
    public void traceAccessControl(StaticPart thisJoinPointStaticPart) {
        MessagePrinter.printMessageToStream(Level.TRACE, "<" + thisJoinPointStaticPart.getSignature().getName() + ">");
    }
}
