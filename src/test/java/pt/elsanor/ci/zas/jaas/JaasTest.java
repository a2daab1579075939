/*
 * Checks JAAS-based authorization against one policy file in two ways. The first test builds the
 * woven "jaas" application, runs it as a separate program with the policy given as a system
 * property, and searches its printed output. The second installs a PolicyFile in this JVM and
 * switches the security context's principal between two read calls.
 */
package pt.elsanor.ci.zas.jaas;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.security.Policy;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.Test;

import pt.elsanor.ci.WovenApps;
import pt.elsanor.ci.app.Archive;
import pt.elsanor.ci.app.User;
import pt.elsanor.ci.pas.jaas.integration.PolicyFile;
import pt.elsanor.ci.zas.authorization.SecurityContext;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;

public class JaasTest {

	private static final String POLICY = "src/test/apps/jaas/jaas.policy";

	@Test
	public void accessControllerForJaasChecksRequirementsAgainstThePolicyFilesPermissions() throws Exception {
		File classes = WovenApps.build("jaas");
		// "ann" and "ben" are program arguments, and each yields its own granted or denied lines
		// in the output checked below.
		String output = WovenApps.run(new File("."), List.of(classes), "-Djava.security.auth.policy=" + POLICY, "app.jaas.Main", "ann", "ben");
		assertThat(output, containsString("ann: read granted"));
		assertThat(output, containsString("ann: write denied (AuthorizationException)"));
		assertThat(output, containsString("ben: read denied (AuthorizationException)"));
	}

	@Test
	public void jaasAccessVerifierGrantsWhenTheSubjectHoldsTheMethodsPermission() {
		System.setProperty("java.security.auth.policy", POLICY);
		// The JVM-wide policy is saved so the finally block can restore it along with a null
		// principal, keeping them from leaking into later tests in the same JVM.
		Policy previous = Policy.getPolicy();
		Policy.setPolicy(new PolicyFile());
		try {
			SecurityContext.setCurrentPrincipal(new Subject(true, Set.of(new User("alice")), Set.of(), Set.of()));
			new Archive().read();
			SecurityContext.setCurrentPrincipal(new Subject(true, Set.of(new User("bob")), Set.of(), Set.of()));
			assertThrows(AuthorizationException.class, () -> new Archive().read());
		} finally {
			Policy.setPolicy(previous);
			SecurityContext.setCurrentPrincipal(null);
		}
	}
}
