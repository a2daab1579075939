package pt.elsanor.ci.zas.jaas.integration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.security.Permission;

/**
 * Runtime retention is needed so the annotation can be read reflectively when the method runs.
 * Only methods can carry it.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface JAASAccessControlled {
	
	/**
	 * The Permission type corresponding to the 
	 * protected resource.
	 */
	public abstract Class<? extends Permission> permissionClass();

	/**
	 * The name of the protected resource
	 */
	public abstract String name();
	
	/**
	 * The actions of the permission required for the protected resource.
	 */
	public abstract String actions();
}
