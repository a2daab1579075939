package app.jaas;

import pt.elsanor.ci.zas.authorization.SecurityContext;

/** Reads and writes the reports as each member named; prints what was granted and denied. */
public class Main {

	public static void main(String[] args) {
		for (String name : args) {
			SecurityContext.setCurrentPrincipal(new Member(name));
			attempt(name, "read", () -> new Reports().read());
			attempt(name, "write", () -> new Reports().write());
		}
	}

	private static void attempt(String name, String operation, Runnable call) {
		try {
			call.run();
			System.out.println(name + ": " + operation + " granted");
		} catch (RuntimeException e) {
			System.out.println(name + ": " + operation + " denied (" + e.getClass().getSimpleName() + ")");
		}
	}
}
