/*
 * A value object for a declared permission. Equality uses the fully qualified name and the
 * identity of the declaring class; the simple name is only read through its getter.
 */
package pt.elsanor.ci.zas.authorization.declaration;

import java.util.Objects;

/**
 * A permission token declared by @DeclarePermission on a type, known by its simple and its
 * fully qualified name.
 */
public class DeclaredPermission {

	private final String simpleName;
	private final String fullyQualifiedName;
	private final Class<?> declaringClass;

	public DeclaredPermission(String simpleName, String fullyQualifiedName, Class<?> declaringClass) {
		this.simpleName = simpleName;
		this.fullyQualifiedName = fullyQualifiedName;
		this.declaringClass = declaringClass;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public String getFullyQualifiedName() {
		return fullyQualifiedName;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DeclaredPermission)) return false;
		DeclaredPermission that = (DeclaredPermission) other;
		// Classes are compared with ==, so the same name declared by two different classes gives
		// two distinct permissions.
		return fullyQualifiedName.equals(that.fullyQualifiedName) && declaringClass == that.declaringClass;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which keeps hash-based collections consistent.
		return Objects.hash(fullyQualifiedName, declaringClass);
	}
}
