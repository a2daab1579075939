/*
 * Builds and runs the catalog application once and keeps what it printed. Each test then looks for
 * the granted or denied line of particular calls.
 */
package pt.elsanor.ci.zas.authorization.declaration;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.elsanor.ci.WovenApps;

/**
 * The catalog application (src/test/apps/declaration), whose DeclarationsVerifier declares "view".
 */
public class DeclarationTest {

	private static String output;

	@BeforeClass
	public static void runCatalog() throws Exception {
		// The build's output folder is the only folder ahead of the AspectJ jars on the classpath.
		output = WovenApps.run(new File("."), List.of(WovenApps.build("declaration")), "app.catalog.Main");
	}

	@Test
	public void permissionsDeclaredByTheDeclaratorOrTheTypePass() {
		assertThat(output, containsString("catalog list granted"));
		assertThat(output, containsString("catalog tally granted"));
	}

	@Test
	public void undeclaredPermissionsFail() {
		assertThat(output, containsString("catalog leak denied (NotDeclaredPermissionException)"));
		// count fails with a plain RuntimeException, unlike leak, which fails with
		// NotDeclaredPermissionException.
		assertThat(output, containsString("catalog count denied (RuntimeException)"));
	}

	@Test
	public void importedDeclarationsAndTheNoConstraintPermissionPass() {
		assertThat(output, containsString("stall browse denied (NotDeclaredPermissionException)"));
		assertThat(output, containsString("shelf browse granted"));
		assertThat(output, containsString("bazaar trade granted"));
	}
}
