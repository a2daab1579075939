package pt.elsanor.ci.common.pointcuts;

import org.aspectj.lang.annotation.Pointcut;

/**
 * Pointcuts shared by the aspects.
 */
public class CommonPointcuts {

	/** Matches no join point. */
	@Pointcut("if(false)")
	public static boolean none() {
		return false;
	}
}
