/*
 * Declares that any aspect of type pt.elsanor.ci.tracing.Logger or its subtypes takes precedence
 * over every other aspect, and holds the one instance of this aspect.
 */
package pt.elsanor.ci.zas;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;

/**
 * Used to declare aspect precedence.
 * 
 * Per-singleton aspect.
 */
@Aspect
//Declare that pt.elsanor.ci.tracing.Logger has higher precedence than all other aspects (*)
@DeclarePrecedence("pt.elsanor.ci.tracing.Logger+, *")
public class PrecedenceManager {
	
	private static Throwable ajc$initFailureCause;
	public static PrecedenceManager ajc$perSingletonInstance;

	static {
		// A failure while creating the instance is kept so aspectOf can report it as the cause.
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}
	
	public static PrecedenceManager aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_elsanor_ci_zas_PrecedenceManager", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new PrecedenceManager();
	}
}
