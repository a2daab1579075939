/*
 * Each access runs in its own attempt with a fresh object, so one denial does not stop the rest.
 * attempt prints granted when the call returns, and denied with the exception's simple name on any
 * RuntimeException.
 */
package app.catalog;

/** Runs the accesses in order and prints which passed the declaration check. */
public class Main {

	public static void main(String[] args) {
		attempt("stall browse", () -> new Stall().browse());
		attempt("shelf browse", () -> new Shelf().browse());
		attempt("catalog list", () -> new Catalog().list());
		attempt("catalog tally", () -> new Catalog().tally());
		attempt("catalog leak", () -> new Catalog().leak());
		// A field write, so it is the modifying side of count that is exercised.
		attempt("catalog count", () -> new Catalog().count = 1);
		attempt("bazaar trade", () -> new Bazaar().trade());
	}

	private static void attempt(String operation, Runnable call) {
		try {
			call.run();
			System.out.println(operation + " granted");
		} catch (RuntimeException e) {
			System.out.println(operation + " denied (" + e.getClass().getSimpleName() + ")");
		}
	}
}
