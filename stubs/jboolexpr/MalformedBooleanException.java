/*
 * Stand-in for the jboolexpr library, which no registry serves: the exception it throws for a
 * malformed boolean expression.
 */
package jboolexpr;

public class MalformedBooleanException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedBooleanException(String message) {
		super(message);
	}
}
