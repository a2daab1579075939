/*
 * Builds the shop application once with the woven build, then runs it in new JVMs. Each run's
 * classpath puts a settings folder before the classes, so an encrypted zas-permissions.xml and
 * zas.properties found there decide whether the policy replaces the annotations. The shop prints
 * lines such as "ben: pay granted", and the tests check them. The last two tests run PolicyBuilder
 * on the build's advised-joinpoints.txt and parse the test.xml that it writes.
 */
package pt.elsanor.ci.zas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pt.elsanor.ci.WovenApps;
import pt.elsanor.ci.xml.editor.Writer;

/**
 * The shop application (src/test/apps/policy) run with and without an encrypted policy file.
 */
public class PolicyTest {

	/**
	 * Every policy file is encrypted with this password. A zas.properties that gives a different
	 * password, or none at all, leaves the annotations in force.
	 */
	private static final String PASSWORD = "s3cret";

	/**
	 * One folder for the whole class; each newFolder call gives a run its own directory.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Output folder of the woven build, holding the compiled shop and its advised-joinpoints.txt.
	 */
	private static File classes;

	@BeforeClass
	public static void buildShop() throws Exception {
		classes = WovenApps.build("policy");
	}

	private static String policy(String resources) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><zas xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:noNamespaceSchemaLocation=\"zas-permissions-schema.xsd\">" + resources + "</zas>";
	}

	/** A classpath folder with the policy encrypted by PASSWORD and, unless null, zas.properties. */
	private static File settings(String policy, String settingsPassword) throws Exception {
		return settings(policy, settingsPassword, "zas-permissions.xml");
	}

	private static File settings(String policy, String settingsPassword, String fileName) throws Exception {
		File resources = folder.newFolder();
		try (BufferedWriter writer = Writer.getCipherOut(new File(resources, fileName), PASSWORD)) {
			writer.write(policy);
		}
		// With null, no properties file is written, which is the missing-settings case.
		if (settingsPassword != null) {
			Files.writeString(resources.toPath().resolve("zas.properties"), "password=" + settingsPassword);
		}
		return resources;
	}

	private static String shop(File resources) throws Exception {
		// The settings folder comes first, so its files are found before anything in classes. ann
		// and ben are passed as the arguments to shop.Main.
		return WovenApps.run(new File("."), List.of(resources, classes), "shop.Main", "ann", "ben");
	}

	@Test
	public void advisedJoinPointsListEachAccessControlledJoinPoint() throws Exception {
		// Set.copyOf ignores line order. Each line pairs a signature with its kind of join point.
		assertEquals(Set.of("shop.Shop.<init>()=constructor-call", "shop.Shop.pay()=method-call", "shop.Shop.total=field-get"),
				Set.copyOf(Files.readAllLines(classes.toPath().resolve("advised-joinpoints.txt"))));
	}

	@Test
	public void policyRequirementReplacesTheAnnotation() throws Exception {
		// An empty folder means no policy, so the annotation alone denies ben.
		assertThat(shop(folder.newFolder()), containsString("ben: pay denied (AuthorizationException)"));
		String output = shop(settings(policy("<resource name=\"shop.Shop.pay()\" type=\"method\"><permission-requirements>pay</permission-requirements></resource>"), PASSWORD));
		// The policy only sets pay's requirement: pay is now granted to ben while total is still
		// denied.
		assertThat(output, containsString("ben: pay granted"));
		assertThat(output, containsString("ben: total denied (AuthorizationException)"));
	}

	@Test
	public void policyResourceReplacesAConstructorsRequirementAndNamesTheVerifierClass() throws Exception {
		// &lt;init&gt; escapes the angle brackets of the constructor's name. The second resource
		// also names shop.Refuse as its verifier.
		String output = shop(settings(policy(
				"<resource name=\"shop.Shop.&lt;init&gt;()\" type=\"method\"><permission-requirements>audit</permission-requirements></resource>"
				+ "<resource name=\"shop.Shop.pay()\" type=\"method\"><permission-requirements>pay</permission-requirements><access-verifier-class>shop.Refuse</access-verifier-class></resource>"), PASSWORD));
		assertThat(output, containsString("ben: new denied"));
		assertThat(output, containsString("Refuse consulted"));
		assertThat(output, containsString("ann: pay denied (AuthorizationException)"));
	}

	@Test
	public void wrongPasswordMissingSettingsOrAnInvalidPolicyLeaveTheAnnotationsInForce() throws Exception {
		String payForAll = policy("<resource name=\"shop.Shop.pay()\" type=\"method\"><permission-requirements>pay</permission-requirements></resource>");
		assertThat(shop(settings(payForAll, "wrong")), containsString("ben: pay denied (AuthorizationException)"));
		assertThat(shop(settings(payForAll, null)), containsString("ben: pay denied (AuthorizationException)"));
		// Putting depth ahead of permission-requirements makes this policy invalid, and the
		// annotation still decides.
		String outOfOrder = payForAll.replace("<permission-requirements>", "<depth>DEEP</depth><permission-requirements>");
		assertThat(shop(settings(outOfOrder, PASSWORD)), containsString("ben: pay denied (AuthorizationException)"));
	}

	@Test
	public void advisedJoinPointsAreReadFromAJarAndAPolicyInAJarIsLeftAside() throws Exception {
		File resources = settings(policy("<resource name=\"shop.Shop.pay()\" type=\"method\"><permission-requirements>pay</permission-requirements></resource>"), PASSWORD);
		// The jar holding advised-joinpoints.txt comes ahead of classes, so that copy is found
		// first, and the policy still takes effect.
		List<File> advisedInAJar = List.of(resources, jar(classes, "advised-joinpoints.txt"), classes);
		assertThat(WovenApps.run(new File("."), advisedInAJar, "shop.Main", "ann", "ben"), containsString("ben: pay granted"));
		// Here the jar with the encrypted policy comes first, and the grant is lost. A policy
		// found inside a jar is not used, even with the same file in the folder behind it.
		List<File> policyInAJar = List.of(jar(resources, "zas-permissions.xml"), resources, classes);
		assertThat(WovenApps.run(new File("."), policyInAJar, "shop.Main", "ann", "ben"), containsString("ben: pay denied (AuthorizationException)"));
	}

	/** A jar that holds the folder's file. */
	private static File jar(File from, String name) throws Exception {
		File jar = new File(folder.newFolder(), "resources.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The entry uses the file's bare name at the jar's root, where a classpath lookup by
			// that name finds it.
			out.putNextEntry(new JarEntry(name));
			out.write(Files.readAllBytes(from.toPath().resolve(name)));
		}
		return jar;
	}

	@Test
	public void requirementForAJoinPointThatIsNotAdvisedIsRefused() throws Exception {
		// close() is not among the advised join points, so the shop prints this exception naming
		// the resource.
		String output = shop(settings(policy("<resource name=\"shop.Shop.close()\" type=\"method\"><permission-requirements>pay</permission-requirements></resource>"), PASSWORD));
		assertThat(output, containsString("NotAccessControlledResourceWithRequirementsException: Resource shop.Shop.close()"));
	}

	@Test
	public void setOfInvokersInThePolicyReplacesTheAnnotationAndControlsUnannotatedCalls() throws Exception {
		assertThat(shop(folder.newFolder()), containsString("ann: checkout granted"));
		// The policy lists Main.restock(Shop) as the only invoker of both ship() and restock().
		// After that, ann's checkout is refused with NotAllowedInvokerException, while restock
		// still passes.
		String output = shop(settings(policy(
				"<resource name=\"shop.Shop.ship()\" type=\"method\"><set-of-invokers><invoker>shop.Main.restock(shop.Shop)</invoker></set-of-invokers></resource>"
				+ "<resource name=\"shop.Shop.restock()\" type=\"method\"><set-of-invokers><invoker>shop.Main.restock(shop.Shop)</invoker></set-of-invokers></resource>"), PASSWORD));
		assertThat(output, containsString("ann: checkout denied (NotAllowedInvokerException)"));
		assertThat(output, containsString("ann: restock granted"));
	}

	@Test
	public void policyBuilderAddsOneResourcePerAdvisedJoinPointFromItsAnnotation() throws Exception {
		File work = folder.newFolder();
		// The builder runs with work as its directory: it finds these copies there and writes
		// test.xml there.
		Files.copy(classes.toPath().resolve("advised-joinpoints.txt"), work.toPath().resolve("advised-joinpoints.txt"));
		Files.copy(Paths.get("zas-permissions-schema.xsd"), work.toPath().resolve("zas-permissions-schema.xsd"));
		assertThat(WovenApps.run(work, List.of(classes), "pt.elsanor.ci.zas.PolicyBuilder"), containsString("Policy builder process complete."));
		String built = Files.readString(work.toPath().resolve("test.xml"));
		// Each resource is flattened to name, type, requirement and depth. The field has no depth
		// element, hence its trailing space.
		assertEquals(Set.of("shop.Shop.<init>() method enter DEEP", "shop.Shop.pay() method pay && !blocked DEEP", "shop.Shop.total field-get audit "), resources(built));

		String invokers = "<resource name=\"shop.Shop.restock()\" type=\"method\"><set-of-invokers><invoker>shop.Main.restock(shop.Shop)</invoker></set-of-invokers></resource>";
		String loaded = built.replace("</zas>", invokers + "</zas>");
		// This time the policy's file name is passed as the argument, and the loaded policy, with
		// one extra invokers resource, sits on the classpath under that name.
		String rebuilt = WovenApps.run(work, List.of(settings(loaded, PASSWORD, "shop-permissions.xml"), classes), "pt.elsanor.ci.zas.PolicyBuilder", "shop-permissions.xml");
		assertThat(rebuilt, not(containsString("Exception")));
		String result = Files.readString(work.toPath().resolve("test.xml"));
		// Split with limit -1 keeps trailing empty parts, so the number of pieces minus one counts
		// "<resource " exactly: three from the join points plus the invokers one.
		assertEquals(4, result.split("<resource ", -1).length - 1);
		assertThat(result, containsString("shop.Main.restock(shop.Shop)"));
	}

	@Test
	public void policyBuilderWritesFieldsWithoutTheirKindsAnnotationOnceEach() throws Exception {
		File work = folder.newFolder();
		Files.writeString(work.toPath().resolve("advised-joinpoints.txt"), "shop.Shop.stock=field-get\nshop.Shop.total=field-set\nshop.Shop.stock=field-get\n");
		WovenApps.run(work, List.of(classes), "pt.elsanor.ci.zas.PolicyBuilder");
		String built = Files.readString(work.toPath().resolve("test.xml"));
		// Each field takes its own name as its requirement and gets no depth. The repeated stock
		// line yields a single resource, so there are two in all.
		assertEquals(Set.of("shop.Shop.stock field-get shop.Shop.stock ", "shop.Shop.total field-set shop.Shop.total "), resources(built));
		assertEquals(2, built.split("<resource ", -1).length - 1);
	}

	/**
	 * Flattens each resource element into one string, with an empty depth when there is none.
	 * Every resource must have a permission-requirements element, or item(0) is null. The TreeSet
	 * drops duplicates, so duplicates are counted separately with split.
	 */
	private static Set<String> resources(String xml) throws Exception {
		NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("resource");
		Set<String> result = new TreeSet<>();
		for (int i = 0; i < resources.getLength(); i++) {
			Element resource = (Element) resources.item(i);
			NodeList depth = resource.getElementsByTagName("depth");
			result.add(resource.getAttribute("name") + " " + resource.getAttribute("type") + " "
					+ resource.getElementsByTagName("permission-requirements").item(0).getTextContent() + " "
					+ (depth.getLength() > 0 ? depth.item(0).getTextContent() : ""));
		}
		return result;
	}
}
