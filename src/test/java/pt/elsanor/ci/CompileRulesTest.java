/*
 * Compiles the rules application once, with errors not failing the build, and checks the
 * compiler's errors and warnings for the text that each rule emits. Each kind of message is
 * collected into a set of strings. Each assertion then only needs the expected texts to be
 * present, in any order and alongside any others.
 */
package pt.elsanor.ci;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.HashSet;
import java.util.Set;

import org.aspectj.bridge.IMessage;
import org.aspectj.bridge.MessageHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The compile-time rules, fired by an iajc build of src/test/apps/rules, which breaks them.
 */
public class CompileRulesTest {

	/**
	 * Filled once by compileRuleBreakers and only read by the tests after that.
	 */
	private static MessageHandler messages;

	@BeforeClass
	public static void compileRuleBreakers() {
		messages = WovenApps.compile("rules");
	}

	private static Set<String> texts(IMessage.Kind kind) {
		Set<String> texts = new HashSet<>();
		// With false, only messages of exactly this kind are returned, not that kind and worse, so
		// errors and warnings stay in separate sets.
		for (IMessage message : messages.getMessages(kind, false)) {
			texts.add(message.getMessage());
		}
		return texts;
	}

	@Test
	public void invokersPolicyEnforcerRejectsAResourceWithInvokersAndAccessControl() {
		// The expected texts keep their surrounding double quotes, because the compiler messages
		// carry them.
		assertThat(texts(IMessage.ERROR), hasItems(
				"\"You cannot mark a resource as being access controlled and having a set of allowed invokers at the same time\""));
	}

	@Test
	public void authorizationPolicyEnforcerWarnsByDefaultAndRejectsContradictions() {
		assertThat(texts(IMessage.WARNING), hasItems(
				"\"This method should not be called here.\"",
				"\"You should not make this type privileged.\"",
				"\"Private methods and fields should not be annotated as points requiring authorization.\""));
		assertThat(texts(IMessage.ERROR), hasItems(
				"\"You cannot specify the same point as requiring and not requiring authorization.\"",
				"\"You cannot specify a type as requiring and not requiring authorization.\"",
				"\"You cannot set resources to be access controlled in types annotated as non requiring authorization.\""));
	}

	@Test
	public void permissionDeclarationRulesRejectMisusedDeclarations() {
		assertThat(texts(IMessage.ERROR), hasItems(
				"\"This type must be annotated with @DeclarePermission\"",
				"\"The default permission declarator cannot be extended\"",
				"\"The @DeclarePermission cannot be used in a type not under access control.\""));
	}
}
