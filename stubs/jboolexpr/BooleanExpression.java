/*
 * Stand-in for the jboolexpr library, which no registry serves: evaluates an expression of
 * true, false, !, &&, || and parentheses, reading the binary operators left to right with no
 * precedence ("!true&&false||true" is "((!true)&&false)||true").
 */
package jboolexpr;

public final class BooleanExpression {

	private final String expression;
	private final boolean value;
	private int position;

	private BooleanExpression(String expression) throws MalformedBooleanException {
		this.expression = expression;
		this.value = readSequence();
		if (position != expression.length()) throw malformed();
	}

	public static BooleanExpression readLeftToRight(String expression) throws MalformedBooleanException {
		return new BooleanExpression(expression);
	}

	public boolean booleanValue() {
		return value;
	}

	private boolean readSequence() throws MalformedBooleanException {
		boolean result = readOperand();
		while (position < expression.length() && expression.charAt(position) != ')') {
			if (expression.startsWith("&&", position)) {
				position += 2;
				boolean right = readOperand();
				result = result && right;
			} else if (expression.startsWith("||", position)) {
				position += 2;
				boolean right = readOperand();
				result = result || right;
			} else {
				throw malformed();
			}
		}
		return result;
	}

	private boolean readOperand() throws MalformedBooleanException {
		if (expression.startsWith("!", position)) {
			position++;
			return !readOperand();
		}
		if (expression.startsWith("(", position)) {
			position++;
			boolean result = readSequence();
			if (!expression.startsWith(")", position)) throw malformed();
			position++;
			return result;
		}
		for (String literal : new String[] { "true", "false" }) {
			if (expression.startsWith(literal, position)) {
				position += literal.length();
				return Boolean.parseBoolean(literal);
			}
		}
		throw malformed();
	}

	private MalformedBooleanException malformed() {
		return new MalformedBooleanException("Malformed boolean expression at " + position + ": " + expression);
	}
}
