package pt.elsanor.ci.zas.authorization.xml;

/**
 * Unchecked; thrown for an element name of the policy file that is not known.
 */
public class ElementNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ElementNotFoundException() {
		super();
	}

	public ElementNotFoundException(String message) {
		super(message);
	}
}
