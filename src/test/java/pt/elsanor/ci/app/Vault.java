/*
 * Members that cover each kind of requirement: a field with separate read and write expressions, a
 * guarded constructor, a boolean expression, a bare annotation, shallow and deep nesting, a
 * privileged method, a package-private method reached through a public one, parameters that are
 * arrays or nested classes, and a nested custom verifier.
 */
package pt.elsanor.ci.app;

import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;
import pt.elsanor.ci.zas.authorization.Depth;
import pt.elsanor.ci.zas.authorization.Privileged;

public class Vault {

	@AccessControlledForQuerying("audit")
	@AccessControlledForModifying("audit && write")
	public String owner;

	public Vault() {
	}

	@AccessControlled("open")
	public Vault(int code) {
	}

	@AccessControlled("read && !locked")
	public int balance() {
		return 0;
	}

	@AccessControlled("write")
	public void deposit() {
	}

	/** Requires the permission named by its own signature. */
	@AccessControlled
	public void close() {
	}

	/**
	 * deposit needs "write", not "outer", so a holder of only "outer" passes here but fails
	 * through deepTransfer.
	 */
	@AccessControlled(value = "outer", depth = Depth.SHALLOW)
	public void shallowTransfer() {
		deposit();
	}

	@AccessControlled("outer")
	public void deepTransfer() {
		deposit();
	}

	@Privileged
	public int privilegedBalance() {
		return balance();
	}

	@AccessControlled("write")
	void stash() {
	}

	public void store() {
		stash();
	}

	@AccessControlled("write")
	public void file(int[][] grid, Key key) {
	}

	@AccessControlled(value = "write", accessVerifierClass = Strict.class)
	public void seal() {
	}

	public static class Key {
	}

	/** A verifier that is a static nested class. */
	public static class Strict extends AccessVerifier<Object> {
	}
}
