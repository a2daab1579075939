/*
 * Unchecked exception for a permission name that was not declared; its message is a fixed text,
 * optionally followed by a colon and the name.
 */
package pt.elsanor.ci.zas.authorization.declaration.exception;

public class NotDeclaredPermissionException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "Not found permission";
	
	
	public NotDeclaredPermissionException() {
		super(DEFAULT_MESSAGE);
	}
	
	public NotDeclaredPermissionException(String permissionName) {
		super(DEFAULT_MESSAGE + ": " + permissionName);
	}
	
	/**
	 * Wraps another exception as the cause, so the message comes from that cause rather than the
	 * fixed text.
	 */
	public NotDeclaredPermissionException(Exception e) {
		super(e);
	}
}
