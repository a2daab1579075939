/*
 * The requirements are file path names; write needs the read path as well as the write path.
 */
package app.jaas;

import pt.elsanor.ci.zas.authorization.AccessControlled;

public class Reports {

	@AccessControlled("/tmp/reports-read")
	public void read() {
	}

	@AccessControlled("/tmp/reports-read && /tmp/reports-write")
	public void write() {
	}
}
