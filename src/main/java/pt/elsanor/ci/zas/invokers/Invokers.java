package pt.elsanor.ci.zas.invokers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for controlling the access to Application logic.
 * 
 * This annotation's visibility is the runtime (can be used/ introspected at runtime).
 * 
 * This annotation's target is methods and constructors. 
 * 
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface Invokers {
	
	/**
	 * Returns the names of the authorized invoker methods that are allowed to access the target. 
	 * 
	 * More than one invoker can be specified in order to model a security requirement that involves several invokers.
	 * 
	 */
	public String[] value() default "";
	
}
