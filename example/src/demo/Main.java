/*
 * For each user in turn, this sets the SecurityContext principal, makes a new Account and runs
 * deposit, a balance read, an owner write, an owner read and close, each through attempt. The
 * constructor call is outside attempt, so an exception there is not caught and ends main.
 */
package demo;

import pt.elsanor.ci.zas.authorization.SecurityContext;

/**
 * Runs the same calls as two users and prints what each was allowed and denied.
 */
public class Main {

	public static void main(String[] args) {
		for (String user : new String[] { "alice", "bob" }) {
			SecurityContext.setCurrentPrincipal(user);
			Account account = new Account();
			attempt(user, "deposit(50)", () -> account.deposit(50));
			attempt(user, "balance()", () -> System.out.print(account.balance() + " "));
			attempt(user, "owner = " + user, () -> account.owner = user);
			attempt(user, "owner", () -> System.out.print(account.owner + " "));
			attempt(user, "close()", () -> account.close());
		}
	}

	/**
	 * Prints granted when the call returns, or denied with the exception's simple name for any
	 * RuntimeException, so one denial does not stop the next operation.
	 */
	private static void attempt(String user, String operation, Runnable call) {
		try {
			call.run();
			System.out.println(user + ": " + operation + " granted");
		} catch (RuntimeException e) {
			System.out.println(user + ": " + operation + " denied (" + e.getClass().getSimpleName() + ")");
		}
	}
}
