/*
 * Unchecked exception for a resource marked both as access controlled and as not access
 * controlled; the no-argument constructor passes the fixed message on, while any given text
 * replaces it completely.
 */
package pt.elsanor.ci.zas.authorization.exceptions;

public class NotAccessControlledAndAccessControlledResourceAtTheSameTimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "The resource is both marked as not access controlled and access controlled at the same time.";

	public NotAccessControlledAndAccessControlledResourceAtTheSameTimeException() {
		this(DEFAULT_MESSAGE);
	}

	public NotAccessControlledAndAccessControlledResourceAtTheSameTimeException(String msg) {
		super(msg);
	}
}
