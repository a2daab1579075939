/*
 * An unchecked exception that carries only a message and no cause.
 */
package pt.elsanor.ci.zas.invokers.exceptions;

public class MethodNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MethodNotFoundException(String msg) {
		super(msg);
	}
}
