package pt.elsanor.ci.zas;

import org.aspectj.internal.lang.annotation.ajcDeclarePrecedence;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * Used to declare aspect precedence.
 * 
 * Per-singleton aspect.
 */
@Aspect
public class PrecedenceManager {
	
	private static Throwable ajc$initFailureCause;
	public static PrecedenceManager ajc$perSingletonInstance;

	static {
		// A failure while creating the singleton is stored instead of thrown, so loading the class
		// still succeeds and aspectOf can report the cause.
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}
	
	//Declare that pt.elsanor.ci.tracing.Logger has higher precedence than all other aspects (*)
	@ajcDeclarePrecedence("(pt.elsanor.ci.tracing.Logger, *)")
	void ajc$declare_precedence_1() {}

	/**
	 * Throws NoAspectBoundException, carrying the stored cause, when the singleton was never
	 * created.
	 */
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
