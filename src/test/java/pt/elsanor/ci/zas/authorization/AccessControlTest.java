/*
 * Calls the application's vault, batch and ledger as different principals and checks which calls
 * pass and which throw AuthorizationException. Permissions go into AppAccessController's shared
 * map once for the class. Each test sets the current principal through SecurityContext, and the
 * principal is cleared after every test.
 */
package pt.elsanor.ci.zas.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import pt.elsanor.ci.app.AppAccessController;
import pt.elsanor.ci.app.Batch;
import pt.elsanor.ci.app.Ledger;
import pt.elsanor.ci.app.Vault;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;

/**
 * Calls into the tests' application, woven with AppAccessController.
 */
public class AccessControlTest {

	/**
	 * Built with the unannotated constructor, so creating it needs no principal.
	 */
	private final Vault vault = new Vault();

	@BeforeClass
	public static void grantPermissions() {
		// alice holds close()'s full signature as a permission, which is what close's bare
		// annotation asks for.
		AppAccessController.PERMISSIONS.put("alice", Set.of("open", "read", "write", "audit", "pt.elsanor.ci.app.Vault.close()"));
		// bob holds locked, so read && !locked fails for him even though he holds read.
		AppAccessController.PERMISSIONS.put("bob", Set.of("read", "locked", "audit"));
		AppAccessController.PERMISSIONS.put("carol", Set.of("outer"));
		AppAccessController.PERMISSIONS.put("dave", Set.of("ledger"));
	}

	@After
	public void clearPrincipal() {
		SecurityContext.setCurrentPrincipal(null);
	}

	private static void as(String principal) {
		SecurityContext.setCurrentPrincipal(principal);
	}

	@Test
	public void grantsThePermissionHolderAndDeniesOthers() {
		as("alice");
		vault.deposit();
		new Vault(7);
		as("bob");
		assertThrows(AuthorizationException.class, () -> vault.deposit());
		assertThrows(AuthorizationException.class, () -> new Vault(7));
		as(null);
		// With no principal, the permission set is empty, so balance is denied.
		assertThrows(AuthorizationException.class, () -> vault.balance());
	}

	@Test
	public void evaluatesTheRequirementExpression() {
		as("alice");
		assertEquals(0, vault.balance());
		as("bob");
		assertThrows(AuthorizationException.class, () -> vault.balance());
	}

	@Test
	public void checksFieldReadsAndWrites() {
		as("alice");
		vault.owner = "alice";
		assertEquals("alice", vault.owner);
		as("bob");
		assertEquals("alice", vault.owner);
		// bob passes the audit check on reads but lacks write, which audit && write needs for
		// setting the field.
		assertThrows(AuthorizationException.class, () -> vault.owner = "bob");
		as("carol");
		// carol lacks audit, so even reading owner fails.
		assertThrows(AuthorizationException.class, () -> vault.owner.length());
	}

	@Test
	public void privilegedTypesAndMethodsSkipChecks() {
		as("bob");
		// bob lacks write, yet the deposit through privileged Batch and the call to
		// privilegedBalance both pass.
		new Batch().run(vault);
		assertEquals(0, vault.privilegedBalance());
	}

	@Test
	public void resourceSignatureIsThePermissionWhenNoneIsGiven() {
		as("alice");
		vault.close();
		as("bob");
		assertThrows(AuthorizationException.class, () -> vault.close());
	}

	@Test
	public void shallowDepthChecksNestedCallsAgainstTheOuterRequirement() {
		as("carol");
		// carol holds only outer: the nested deposit passes under shallowTransfer, but under
		// deepTransfer it is checked for write and fails.
		vault.shallowTransfer();
		assertThrows(AuthorizationException.class, () -> vault.deepTransfer());
	}

	@Test
	public void inheritedRequirementsComeFromTheType() {
		as("dave");
		new Ledger().entries();
		as("alice");
		assertThrows(AuthorizationException.class, () -> new Ledger().entries());
	}

	@Test
	public void membersAreFoundWhateverTheirAccessAndParameterTypes() {
		as("alice");
		// store reaches the package-private stash, which is checked for write.
		vault.store();
		vault.file(new int[0][], new Vault.Key());
		as("bob");
		assertThrows(AuthorizationException.class, () -> vault.store());
		assertThrows(AuthorizationException.class, () -> vault.file(new int[0][], new Vault.Key()));
	}

	@Test
	public void staticNestedVerifierClassDecides() {
		as("alice");
		vault.seal();
		as("bob");
		assertThrows(AuthorizationException.class, () -> vault.seal());
	}
}
