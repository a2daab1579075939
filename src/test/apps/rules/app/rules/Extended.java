/*
 * A subclass of Undeclared with no members of its own, used in the rules test app.
 */
package app.rules;

public class Extended extends Undeclared {
}
