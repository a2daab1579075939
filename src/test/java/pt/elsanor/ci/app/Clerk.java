/*
 * Calls each controlled member of Registry from one of its own methods, so the invoker rules see
 * these Clerk methods as the callers.
 */
package pt.elsanor.ci.app;

import java.io.IOException;

/** Invokers of the Registry's controlled members. */
public class Clerk {

	private final Registry registry = new Registry();

	public String file() {
		registry.record();
		registry.entry = "filed";
		return registry.entry;
	}

	public void record() {
		registry.record();
	}

	public String peek() {
		return registry.entry;
	}

	public void export() throws IOException {
		registry.export();
	}

	public void archive() {
		registry.archive();
	}
}
