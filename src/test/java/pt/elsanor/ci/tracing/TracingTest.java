/*
 * Runs one deposit as a principal that holds write and captures standard output. It then checks
 * that the logger's line comes before DepositProbe's and that the tracer printed a line.
 */
package pt.elsanor.ci.tracing;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.Test;

import pt.elsanor.ci.app.AppAccessController;
import pt.elsanor.ci.app.Vault;
import pt.elsanor.ci.zas.authorization.SecurityContext;

/**
 * AppLogger, AppTracer and DepositProbe woven into the tests' application.
 */
public class TracingTest {

	private static String depositPrints() {
		// teller gets write, the requirement on Vault.deposit, so the call passes and all of its
		// advice runs.
		AppAccessController.PERMISSIONS.put("teller", Set.of("write"));
		SecurityContext.setCurrentPrincipal("teller");
		PrintStream standardOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			new Vault().deposit();
		} finally {
			// Standard output and the principal are restored in finally, so a failed deposit
			// leaves neither of them changed for later tests.
			System.setOut(standardOut);
			SecurityContext.setCurrentPrincipal(null);
		}
		return out.toString();
	}

	@Test
	public void loggerPrintsTheOperationBeforeOtherAspectsAdvice() {
		String printed = depositPrints();
		assertThat(printed, containsString("INFO! <deposit>"));
		assertTrue(printed.indexOf("INFO! <deposit>") < printed.indexOf("probe <deposit>"));
	}

	@Test
	public void tracerPrintsThePolicyProcessorCalls() {
		assertThat(depositPrints(), containsString("TRACE! <load>"));
	}
}
