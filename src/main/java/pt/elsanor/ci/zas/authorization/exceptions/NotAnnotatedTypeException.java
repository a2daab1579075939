/*
 * Unchecked exception for the inherited attribute used on a resource whose type lacks the
 * AccessControlled annotation; a given message replaces the default.
 */
package pt.elsanor.ci.zas.authorization.exceptions;

public class NotAnnotatedTypeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "You cannot use the inherited attribute in resources where the type is not annotated with AccessControlled"; 

	
	public NotAnnotatedTypeException() {
		this(DEFAULT_MESSAGE);
	}
	
	public NotAnnotatedTypeException(String msg) {
		super(msg);
	}
}
