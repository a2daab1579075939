package demo;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;

/**
 * A bank account whose operations and owner field are access controlled.
 */
public class Account {

	@AccessControlledForQuerying("audit")
	@AccessControlledForModifying("audit && write")
	public String owner;

	private int balance;

	@AccessControlled("open")
	public Account() {
	}

	@AccessControlled("read && !locked")
	public int balance() {
		return balance;
	}

	@AccessControlled("deposit || admin")
	public void deposit(int amount) {
		balance += amount;
	}

	/** Requires the permission named by its own signature, demo.Account.close(). */
	@AccessControlled
	public void close() {
		balance = 0;
	}
}
