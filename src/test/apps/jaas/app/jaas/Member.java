/*
 * A principal identified by its name alone. equals and hashCode both use the name, so two Member
 * objects with the same name act alike as map or set keys.
 */
package app.jaas;

import java.security.Principal;

public class Member implements Principal {

	private final String name;

	public Member(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Member && ((Member) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
