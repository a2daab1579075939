package pt.elsanor.ci.logical;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Turns permission requirement expressions into boolean expressions and compares permission
 * (or signature) patterns.
 */
public final class ExpressionParser {

	private static final String OPERATOR_CHARS = "!&|() \t";
	private static final String NO_CONSTRAINT = "#";
	private static final String WILDCARD = "*";
	/** Weave messages name a constructor "a.B.<init>(..)"; its join point's signature is "a.B(..)". */
	private static final String CONSTRUCTOR = ".<init>(";

	private ExpressionParser() {
	}

	/**
	 * Replaces each permission operand of the requirement with true when the principal holds an
	 * equivalent permission, else with false; operators and grouping parentheses are kept. A "("
	 * right after operand text opens that operand's argument list, so a signature such as
	 * "a.B.m(int, long)" is one operand.
	 */
	public static String convertToBooleanExpression(Set<String> principalPermissions, String requirement) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < requirement.length()) {
			char c = requirement.charAt(i);
			if (OPERATOR_CHARS.indexOf(c) >= 0) {
				result.append(c);
				i++;
				continue;
			}
			int start = i;
			while (i < requirement.length() && OPERATOR_CHARS.indexOf(requirement.charAt(i)) < 0) {
				i++;
			}
			if (i < requirement.length() && requirement.charAt(i) == '(') {
				int depth = 0;
				do {
					if (requirement.charAt(i) == '(') depth++;
					else if (requirement.charAt(i) == ')') depth--;
					i++;
				} while (i < requirement.length() && depth > 0);
			}
			result.append(holds(principalPermissions, requirement.substring(start, i)));
		}
		return result.toString();
	}

	private static boolean holds(Set<String> principalPermissions, String permission) {
		for (String principalPermission : principalPermissions) {
			if (areExpressionsEquivalent(principalPermission, permission)) return true;
		}
		return false;
	}

	/**
	 * Equal once whitespace is removed and constructors are named alike; "*" in either stands for
	 * any run of characters, and "#" on either side is equivalent to anything.
	 */
	public static boolean areExpressionsEquivalent(String expression1, String expression2) {
		String first = expression1.replaceAll("\\s", "").replace(CONSTRUCTOR, "(");
		String second = expression2.replaceAll("\\s", "").replace(CONSTRUCTOR, "(");
		if (first.equals(NO_CONSTRAINT) || second.equals(NO_CONSTRAINT) || first.equals(second)) return true;
		return matches(first, second) || matches(second, first);
	}

	private static boolean matches(String pattern, String text) {
		if (!pattern.contains(WILDCARD)) return false;
		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split(Pattern.quote(WILDCARD), -1)) {
			regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
		}
		return text.matches(regex.toString());
	}
}
