package pt.elsanor.ci.tracing;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public abstract class Tracer {
    @Before("call(* *..*.AccessControlRequirementProcessor.*(..))")
    public void traceAccessControl() {}
}
