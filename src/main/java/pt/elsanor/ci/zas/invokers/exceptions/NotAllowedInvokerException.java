/*
 * Unchecked exception signalling that a caller may not invoke a protected resource; the
 * no-argument constructor supplies a fixed default message.
 */
package pt.elsanor.ci.zas.invokers.exceptions;

public class NotAllowedInvokerException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private static final String DEFAULT_MESSAGE = "Not allowed method for calling this protected resource";
	
	public NotAllowedInvokerException() {
		super(DEFAULT_MESSAGE);
	}
	
	public NotAllowedInvokerException(String msg) {
		super(msg);
	}
}
