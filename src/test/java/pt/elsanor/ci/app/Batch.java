/*
 * A privileged type whose run deposits into the vault it is given.
 */
package pt.elsanor.ci.app;

import pt.elsanor.ci.zas.authorization.Privileged;

@Privileged
public class Batch {

	public void run(Vault vault) {
		vault.deposit();
	}
}
