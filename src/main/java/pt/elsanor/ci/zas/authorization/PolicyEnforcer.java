package pt.elsanor.ci.zas.authorization;

import org.aspectj.internal.lang.annotation.ajcDeclareEoW;
import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController;

/**
 * Enforces the mandatory requirements of the authorization system:
 *  Warns of direct calls of access verifiers outside access controllers.
 *  Reports privileged types, private protected members and conflicting annotations.
 */
@Aspect
abstract public class PolicyEnforcer extends DeclareErrorAndWarningScopeForAccessController {

    /**
     * Each scoped rule fires only where the matching scope pointcut of
     * DeclareErrorAndWarningScopeForAccessController matches. This lets the same rule be a warning
     * in one scope and an error in another. This one flags hasAccess calls on any AccessVerifier
     * subtype made outside IAccessController subtypes.
     */
    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScopeForAccessVerifierHasAccessCall() && " +
                    "(call(public boolean pt.elsanor.ci.pas.AccessVerifier+.hasAccess(..)) && !within(pt.elsanor.ci.zas.authorization.IAccessController+)))",
            message = "This method should not be called here.",
            isError = false)
    void declareEowWarningAccessVerifierHasAccessCall() {}

    /**
     * Same match as the warning above, but it fails the build in the error scope.
     */
    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScopeForAccessVerifierHasAccessCall() && " +
                    "(call(public boolean pt.elsanor.ci.pas.AccessVerifier+.hasAccess(..)) && !within(pt.elsanor.ci.zas.authorization.IAccessController+)))",
            message = "This method cannot be called here.",
            isError = true)
    void declareEowErrorAccessVerifierHasAccessCall() {}

    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScope() && " +
                    "(within(@pt.elsanor.ci.zas.authorization.Privileged *) && " +
                    "!within((@pt.elsanor.ci.zas.authorization.Privileged pt.elsanor.ci.pas.AccessVerifier+))))",
            message = "You should not make this type privileged.",
            isError = false)
    void declareEowWarningPrivilegedType() {}

    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScope() && " +
                    "(within(@pt.elsanor.ci.zas.authorization.Privileged *) && " +
                    "!within((@pt.elsanor.ci.zas.authorization.Privileged pt.elsanor.ci.pas.AccessVerifier+))))",
            message = "You cannot make this type privileged.",
            isError = true)
    void declareEowErrorPrivilegedType() {}

    /**
     * The field pointcuts in the controller interfaces exclude private fields, so these
     * annotations would not be enforced there. This warning and the matching error below differ
     * only in scope and isError.
     */
    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScope() && " +
                    "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled private * *..*.*(..)) || " +
                    "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying private * *..*.*) || " +
                    "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying private * *..*.*))))",
            message = "Private methods and fields should not be annotated as points requiring authorization.",
            isError = false)
    void declareEowWarningPrivateMembers() {}

    @ajcDeclareEoW(
            pointcut = "(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScope() && " +
                    "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled private * *..*.*(..)) || " +
                    "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying private * *..*.*) || " +
                    "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying private * *..*.*))))",
            message = "Private methods and fields should not be annotated as points requiring authorization.",
            isError = true)
    void declareEowErrorPrivateMembers() {}

    /**
     * This rule has no scope pointcut, so it is always an error wherever a member carries both
     * annotations.
     */
    @ajcDeclareEoW(
            pointcut = "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*.*(..)) || " +
                    "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*) || " +
                    "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*)))",
            message = "You cannot specify the same point as requiring and not requiring authorization.",
            isError = true)
    void declareEowErrorSamePointRequiredAndNotRequired() {}

    /**
     * Applies to all code within a type annotated both ways, with no scope pointcut.
     */
    @ajcDeclareEoW(
            pointcut = "within((@pt.elsanor.ci.zas.authorization.AccessControlled @pt.elsanor.ci.zas.authorization.NotAccessControlled *..*))",
            message = "You cannot specify a type as requiring and not requiring authorization.",
            isError = true)
    void declareEowErrorTypeRequiredAndNotRequired() {}

    /**
     * A member may not be access controlled while its declaring type is marked
     * NotAccessControlled. This is an error in every scope.
     */
    @ajcDeclareEoW(
            pointcut = "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*(..)) || " +
                    "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*) || " +
                    "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*)))",
            message = "You cannot set resources to be access controlled in types annotated as non requiring authorization.",
            isError = true)
    void declareEowErrorMembersInNotAccessControlledType() {}
}
