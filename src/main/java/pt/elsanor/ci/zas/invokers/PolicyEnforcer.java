/*
 * Reports a weave-time error for any member marked with both an invokers annotation and the
 * matching access-control annotation, and provides the aspect's static singleton accessors. The
 * error covers methods carrying @Invokers with @AccessControlled, and fields carrying either field
 * annotation pair. The single instance is built in the static initializer; if that fails, the
 * cause is kept and aspectOf reports it.
 */
package pt.elsanor.ci.zas.invokers;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareError;

@Aspect
public class PolicyEnforcer {
	
	
	/**
	 * Each field pairing is listed for both set and get, so a doubly marked field is reported
	 * wherever it is written or read.
	 */
	@DeclareError("(execution(@pt.elsanor.ci.zas.invokers.Invokers @pt.elsanor.ci.zas.authorization.AccessControlled * *..*.*(..))" + 
                  " || "
			+ "set(@pt.elsanor.ci.zas.invokers.InvokersForQuerying @pt.elsanor.ci.zas.authorization.AccessControlledForQuerying * *..*.*)" + 
			      " || "
			+ "get(@pt.elsanor.ci.zas.invokers.InvokersForQuerying @pt.elsanor.ci.zas.authorization.AccessControlledForQuerying * *..*.*)" + 
			      " || "
			+ "set(@pt.elsanor.ci.zas.invokers.InvokersForModifying @pt.elsanor.ci.zas.authorization.AccessControlledForModifying * *..*.*)" + 
			      " || "
			+ "get(@pt.elsanor.ci.zas.invokers.InvokersForModifying @pt.elsanor.ci.zas.authorization.AccessControlledForModifying * *..*.*)" +
			")")
	static final String declareErrorOnMixedMarking =
			"You cannot mark a resource as being access controlled and having a set of allowed invokers at the same time";

	/****************Singleton behavior****************/
	
	private static Throwable initFailureCause;	

	/**
	 * Stays null if construction failed in the static initializer; hasAspect then returns false
	 * and aspectOf throws.
	 */
	public static PolicyEnforcer singletonInstance;
	
    public static PolicyEnforcer aspectOf() {
        if (singletonInstance == null) {
            throw new NoAspectBoundException("pt_elsanor_ci_zas_invokers_PolicyEnforcer",
            		                          initFailureCause);
        }
        return singletonInstance;
    }
    
    public static boolean hasAspect() {
        return singletonInstance != null;
    }
    
    private static void createSingletonInstance() {
    	singletonInstance = new PolicyEnforcer();
    }
    
    static {
        // Catching Throwable keeps class initialization from failing, and the error resurfaces as
        // the cause of the NoAspectBoundException thrown by aspectOf.
        try {
            createSingletonInstance();
        } catch (Throwable e) {
        	initFailureCause = e;
        }
    }

}
