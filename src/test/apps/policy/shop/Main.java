/*
 * For each named user, this makes one new Shop. If the constructor throws AuthorizationException,
 * the rest of that user's round is skipped. Otherwise pay, a read of total, checkout and restock
 * each run through attempt.
 */
package shop;

import pt.elsanor.ci.zas.authorization.SecurityContext;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;

/** Runs the shop's operations as each user named and prints what was granted and denied. */
public class Main {

	public static void main(String[] args) {
		for (String user : args) {
			SecurityContext.setCurrentPrincipal(user);
			Shop shop;
			try {
				shop = new Shop();
			} catch (AuthorizationException e) {
				System.out.println(user + ": new denied");
				continue;
			}
			attempt(user, "pay", () -> shop.pay());
			attempt(user, "total", () -> System.out.print(shop.total + " "));
			attempt(user, "checkout", () -> checkout(shop));
			attempt(user, "restock", () -> restock(shop));
		}
	}

	static void checkout(Shop shop) {
		shop.ship();
	}

	static void restock(Shop shop) {
		shop.restock();
	}

	private static void attempt(String user, String operation, Runnable call) {
		try {
			call.run();
			System.out.println(user + ": " + operation + " granted");
		} catch (RuntimeException e) {
			System.out.println(user + ": " + operation + " denied (" + e.getClass().getSimpleName() + ")");
		}
	}
}
