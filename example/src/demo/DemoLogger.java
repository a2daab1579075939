package demo;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.tracing.Logger;

/** Logs every access-controlled operation that runs. */
@Aspect
public class DemoLogger extends Logger {
}
