/*
 * Unchecked exception with the four usual constructor shapes and no default message, so the text,
 * the cause or both come entirely from the caller.
 */
package pt.elsanor.ci.zas.authorization.exceptions;

public class ProtectedResourceKindNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProtectedResourceKindNotFoundException() {
		super();
	}

	public ProtectedResourceKindNotFoundException(String message) {
		super(message);
	}

	public ProtectedResourceKindNotFoundException(Throwable cause) {
		super(cause);
	}

	public ProtectedResourceKindNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
