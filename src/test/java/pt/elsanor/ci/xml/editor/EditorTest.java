/*
 * Covers the policy editor parts that need no window: saving and reading a password-encrypted
 * policy, validating policy bytes with faults listed by line, and building a tree from policy
 * text. All three tests use the same sample policy, a single method resource with a requirement
 * and DEEP depth.
 */
package pt.elsanor.ci.xml.editor;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.stream.Collectors;

import javax.swing.tree.TreeModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The headless parts of the policy editor.
 */
public class EditorTest {

	/**
	 * The ampersands are escaped as &amp; so the text stays well-formed XML. The tree test expects
	 * them back as plain &&.
	 */
	private static final String POLICY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<zas xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"zas-permissions-schema.xsd\">\n"
			+ "<resource name=\"demo.Account.balance()\" type=\"method\">\n"
			+ "<permission-requirements>read &amp;&amp; !locked</permission-requirements>\n"
			+ "<depth>DEEP</depth>\n"
			+ "</resource>\n"
			+ "</zas>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedPolicyReadsBackOnlyWithItsPassword() throws Exception {
		File file = folder.newFile("zas-permissions.xml");
		try (BufferedWriter writer = Writer.getCipherOut(file, "s3cret")) {
			writer.write(POLICY);
		}
		// Read as ISO-8859-1 so that every byte maps to a character. The word resource must not
		// appear in the encrypted bytes.
		assertThat(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1), not(containsString("resource")));
		try (BufferedReader reader = new BufferedReader(Reader.getCipherIn(file, "s3cret"))) {
			// lines() drops the line endings, so they are joined again with \n and a trailing \n
			// to match POLICY, which ends in one.
			assertEquals(POLICY, reader.lines().collect(Collectors.joining("\n", "", "\n")));
		}
		// With the wrong password, opening the stream itself throws, before anything is read.
		assertThrows(InvalidKeyException.class, () -> Reader.getCipherIn(file, "wrong"));
	}

	@Test
	public void validationListsEachFaultByLine() {
		ZasFileProcessTextAreaResult result = new ZasFileProcessTextAreaResult();
		result.refresh(POLICY.getBytes(StandardCharsets.UTF_8));
		// Valid input leaves the result text empty.
		assertEquals("", result.getText());
		result.refresh(POLICY.replace("<depth>DEEP</depth>", "<depth>WIDE</depth>").getBytes(StandardCharsets.UTF_8));
		assertThat(result.getText(), containsString("Line 5: ERROR: "));
		result.refresh(POLICY.replace("</resource>", "").getBytes(StandardCharsets.UTF_8));
		assertThat(result.getText(), containsString("Line 7: FATAL: "));
	}

	@Test
	public void treeFollowsTheElementsOfTheText() throws Exception {
		XTree tree = new XTree();
		tree.refresh(POLICY);
		TreeModel model = tree.getModel();
		Object root = model.getRoot();
		assertThat(root.toString(), containsString("zas"));
		Object resource = model.getChild(root, 0);
		assertEquals("resource name=\"demo.Account.balance()\" type=\"method\"", resource.toString());
		// The two children are permission-requirements and depth.
		assertEquals(2, model.getChildCount(resource));
		assertEquals("permission-requirements: read && !locked", model.getChild(resource, 0).toString());
		tree.refresh("<zas><resource");
		// Text that cannot be parsed leaves a model with no root.
		assertNull(tree.getModel().getRoot());
	}
}
