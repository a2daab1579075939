/*
 * A type with no annotations, named as Verifier's permission declarator.
 */
package app.rules;

public class Undeclared {
}
