/*
 * Unchecked exception for a resource marked as not access controlled that still carries access
 * control requirements; a given message replaces the fixed default entirely.
 */
package pt.elsanor.ci.zas.authorization.exceptions;

public class NotAccessControlledResourceWithRequirementsException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "The resource is not access controlled. It should not have access control requirements.";

	public NotAccessControlledResourceWithRequirementsException() {
		this(DEFAULT_MESSAGE);
	}

	public NotAccessControlledResourceWithRequirementsException(String msg) {
		super(msg);
	}
}
