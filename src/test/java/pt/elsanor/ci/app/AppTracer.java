/*
 * Makes the library's Tracer a concrete aspect without adding anything.
 */
package pt.elsanor.ci.app;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.tracing.Tracer;

@Aspect
public class AppTracer extends Tracer {
}
