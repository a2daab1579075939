package pt.elsanor.ci.zas.authorization;

import org.aspectj.lang.annotation.Pointcut;

public interface IAccessControllerForQuerying {

    @Pointcut(value = "(accessToControlledFieldsGets() && @annotation(requirements))", argNames = "requirements")
    void accessToControlledResourcesForQuerying(AccessControlledForQuerying requirements);

    /**
     * Matches reads of annotated non-private fields only. PolicyEnforcer reports annotated private
     * fields.
     */
    @Pointcut(value = "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying  !private * *..*.*)")
    void accessToControlledFieldsGets();

    /**
     * Keeps only the outermost controlled read. A read in the control flow below another one is
     * not matched again.
     */
    @Pointcut(value = "accessToControlledResourcesForQuerying ( requirements ) && " +
            "! cflowbelow ( accessToControlledResourcesForQuerying ( AccessControlledForQuerying ) ) ",
            argNames = "requirements")
    void topLevelAccessToControlledResourcesForQuerying(AccessControlledForQuerying requirements);
}
