/*
 * A principal identified only by its name: two users are equal exactly when their names are equal,
 * and equal users hash alike.
 */
package pt.elsanor.ci.app;

import java.security.Principal;

public class User implements Principal {

	private final String name;

	public User(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof User && ((User) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
