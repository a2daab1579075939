/*
 * Checks how ExpressionParser substitutes operands and compares expressions, and how
 * ExpressionValidator evaluates true/false strings and rejects malformed ones.
 */
package pt.elsanor.ci.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import jboolexpr.MalformedBooleanException;

public class ExpressionTest {

	@Test
	public void replacesEachOperandBySignatureAwareMatching() {
		// An operand found in the set becomes true and any other becomes false. Here a.B.m(int,
		// long) matches a.B.m(int,long) despite the space, write becomes false, and x.Y.z()
		// becomes false.
		assertEquals("(true && !false) || false",
				ExpressionParser.convertToBooleanExpression(Set.of("a.B.m(int,long)", "read"), "(a.B.m(int, long) && !write) || x.Y.z()"));
	}

	@Test
	public void equivalenceIgnoresWhitespaceAndAcceptsWildcardsAndNoConstraint() {
		assertTrue(ExpressionParser.areExpressionsEquivalent("a.B.m(int, long)", "a.B.m(int,long)"));
		assertTrue(ExpressionParser.areExpressionsEquivalent("a.B.*", "a.B.m(int)"));
		assertTrue(ExpressionParser.areExpressionsEquivalent("a.B.m()", "*.m()"));
		assertTrue(ExpressionParser.areExpressionsEquivalent("#", "anything"));
		assertFalse(ExpressionParser.areExpressionsEquivalent("a.B.m()", "a.B.n()"));
	}

	@Test
	public void evaluatesLeftToRightAndRejectsMalformedExpressions() throws MalformedBooleanException {
		assertTrue(ExpressionValidator.validate("!true && false || true"));
		// The operators are taken strictly left to right: true || false gives true, then true &&
		// false gives false. With the usual precedence, the result would be true.
		assertFalse(ExpressionValidator.validate("true || false && false"));
		assertTrue(ExpressionValidator.validate("true && !(false || false)"));
		assertThrows(MalformedBooleanException.class, () -> ExpressionValidator.validate("true &&"));
		assertThrows(MalformedBooleanException.class, () -> ExpressionValidator.validate("(true"));
		assertThrows(MalformedBooleanException.class, () -> ExpressionValidator.validate("true) || (false"));
	}
}
