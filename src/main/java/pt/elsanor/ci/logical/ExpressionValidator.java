/*
 * Evaluates a boolean expression string with jboolexpr after removing all whitespace, so "true &&
 * !false" is read as "true&&!false". Malformed input throws MalformedBooleanException.
 */
package pt.elsanor.ci.logical;

import jboolexpr.BooleanExpression;
import jboolexpr.MalformedBooleanException;

/**
 * Evaluates boolean expressions of true, false, !, &&, || and parentheses.
 */
public final class ExpressionValidator {

	private ExpressionValidator() {
	}

	public static boolean validate(String booleanExpression) throws MalformedBooleanException {
		return BooleanExpression.readLeftToRight(booleanExpression.replaceAll("\\s", "")).booleanValue();
	}
}
