/*
 * Drives the woven test application's Clerk to check which calls get through the invoker
 * controller. file and export must complete, and file must return "filed". record and peek must
 * throw NotAllowedInvokerException, and archive must throw MethodNotFoundException.
 */
package pt.elsanor.ci.zas.invokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

import pt.elsanor.ci.app.Clerk;
import pt.elsanor.ci.zas.invokers.exceptions.MethodNotFoundException;
import pt.elsanor.ci.zas.invokers.exceptions.NotAllowedInvokerException;

/**
 * Calls into the tests' application, woven with AppInvokersController.
 */
public class InvokersTest {

	private final Clerk clerk = new Clerk();

	@Test
	public void onlyListedInvokersReachMethodsAndFields() throws IOException {
		assertEquals("filed", clerk.file());
		// No assertion follows, so this test passes here only if export throws nothing.
		clerk.export();
		assertThrows(NotAllowedInvokerException.class, () -> clerk.record());
		assertThrows(NotAllowedInvokerException.class, () -> clerk.peek());
	}

	@Test
	public void listedInvokerThatIsNoMethodFails() {
		assertThrows(MethodNotFoundException.class, () -> clerk.archive());
	}
}
