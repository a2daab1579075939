/*
 * Makes the library's InvokersController a concrete aspect without adding anything.
 */
package pt.elsanor.ci.app;

import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.zas.invokers.InvokersController;

@Aspect
public class AppInvokersController extends InvokersController {
}
