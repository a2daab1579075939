package pt.elsanor.ci.zas.invokers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for controlling the access to the fields of the Domain objects for querying them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface InvokersForQuerying {

	// Lists the invoker method signatures allowed to read the field. They are checked before each
	// read.
	public String[] value() default "";

}
