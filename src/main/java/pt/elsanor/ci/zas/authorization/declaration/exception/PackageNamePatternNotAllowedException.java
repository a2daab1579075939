/*
 * Unchecked exception for a name containing '.', which would read as a package name; the
 * one-argument constructor appends the offending name after a colon.
 */
package pt.elsanor.ci.zas.authorization.declaration.exception;

public class PackageNamePatternNotAllowedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_MESSAGE = "You cannot use the character '.' since it denotes a package name.";
				
	
	public PackageNamePatternNotAllowedException() {
		super(DEFAULT_MESSAGE);
	}
	
	public PackageNamePatternNotAllowedException(String permissionName) {
		super(DEFAULT_MESSAGE + ": " + permissionName);
	}
}
