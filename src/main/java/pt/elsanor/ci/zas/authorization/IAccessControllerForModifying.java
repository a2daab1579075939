package pt.elsanor.ci.zas.authorization;

import org.aspectj.lang.annotation.Pointcut;

public interface IAccessControllerForModifying {

    @Pointcut(value = "(accessToControlledFieldsSets() && @annotation(requirements))", argNames = "requirements")
    void accessToControlledResourcesForModifying(AccessControlledForModifying requirements);

    /**
     * Matches writes to annotated non-private fields only. PolicyEnforcer reports annotated
     * private fields.
     */
    @Pointcut(value = "set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying  !private * *..*.*)")
    void accessToControlledFieldsSets();

    /**
     * Keeps only the outermost controlled write. A write in the control flow below another one is
     * not matched again.
     */
    @Pointcut(value = "accessToControlledResourcesForModifying ( requirements ) && " +
            "! cflowbelow ( accessToControlledResourcesForModifying ( AccessControlledForModifying ) ) ",
            argNames = "requirements")
    void topLevelAccessToControlledResourcesForModifying(AccessControlledForModifying requirements);
}
