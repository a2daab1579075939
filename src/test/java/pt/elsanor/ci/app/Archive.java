/*
 * One method whose access is decided by the JAAS verifier, which asks for read permission on a
 * single file path.
 */
package pt.elsanor.ci.app;

import java.io.FilePermission;

import pt.elsanor.ci.pas.jaas.integration.JAASAccessVerifier;
import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.jaas.integration.JAASAccessControlled;

public class Archive {

	@AccessControlled(accessVerifierClass = JAASAccessVerifier.class)
	@JAASAccessControlled(permissionClass = FilePermission.class, name = "/tmp/archive", actions = "read")
	public void read() {
	}
}
