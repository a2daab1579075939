/*
 * Makes the library's Logger a concrete aspect without adding anything.
 */
package pt.elsanor.ci.app;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.tracing.Logger;

@Aspect
public class AppLogger extends Logger {
}
