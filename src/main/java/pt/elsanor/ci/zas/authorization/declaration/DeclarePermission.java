package pt.elsanor.ci.zas.authorization.declaration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that all permissions that will be used in resources under access control in the scope of the
 * annotated type must be declared here.
 * Permissions must be indicated by one or several strings.
 * One can use the "#" permission to indicate
 * that there are no constraints in the permissions the current scope may use for access control.
 * If the "#" permission is not indicated as one of the permissions' publish-able,
 * only specific lists of permissions will be allowed.<br/>
 * For example,
 * @<tt>DeclarePermission({"#", "getXPermission"}) means that all permissions are allowed and we also
 * publish the "getXPermission" permission. If there are no restrictions regarding what kind of permissions
 * can be accepted, then only @<tt>DeclarePermission("#") is needed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
public @interface DeclarePermission {

	/**
	 * The fully-qualified or unique simple name of the publish-able permission tokens.
	 * This will be used in the permissions of resources accessed in the scope of the annotated type.
	 * @return an array of permission tokens
	 */
	String[] value() default { "#" };
}
