/*
 * Unchecked exception for a denied operation, whose message is a fixed text, the fixed text
 * followed by a colon and the given description, or one taken from a wrapped cause.
 */
package pt.elsanor.ci.zas.authorization.exceptions;

public class AuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "You don't have permission to do the operation";

	
	public AuthorizationException() {
		super(DEFAULT_MESSAGE);
	}
	
	public AuthorizationException(String joinPointStaticPart) {
		super(DEFAULT_MESSAGE + ": " + joinPointStaticPart);
	}
	
	public AuthorizationException(Exception e) {
		super(e);
	}
}
