/*
 * Marks types or methods with string entries that remain readable through reflection at run time.
 */
package pt.elsanor.ci.pas;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.TYPE,ElementType.METHOD})
@Retention(value=RetentionPolicy.RUNTIME)

public @interface Privileges {

	// Defaults to the single entry "#", the symbol AccessVerifier reserves for no resource.
	public String[] value() default {"#"};
}
