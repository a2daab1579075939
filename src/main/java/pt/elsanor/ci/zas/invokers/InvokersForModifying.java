package pt.elsanor.ci.zas.invokers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for controlling the access to the fields of the Domain objects for modifying them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InvokersForModifying {

	// Lists the invoker method signatures allowed to assign the field. They are checked before
	// each write.
	public String[] value() default "";

}
