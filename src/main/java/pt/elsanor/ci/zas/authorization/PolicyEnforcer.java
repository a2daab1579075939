/*
 * Abstract AspectJ aspect made only of @DeclareWarning and @DeclareError constants, so the weaver
 * reports its checks while weaving, and none of them run at runtime. For most checks there is a
 * warning and an error with the same pointcut. Each one is gated by a different scope pointcut
 * inherited from DeclareErrorAndWarningScopeForAccessController, so those scopes decide which of
 * the pair is reported. The three conflict checks at the end have no scope pointcut and are
 * reported as errors wherever they match. The checks cover hasAccess calls, Privileged types,
 * annotated private members, and conflicting annotations.
 */
package pt.elsanor.ci.zas.authorization;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareError;
import org.aspectj.lang.annotation.DeclareWarning;

import pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController;

/**
 * Enforces the mandatory requirements of the authorization system:
 *  Warns of direct calls of access verifiers outside access controllers.
 *  Reports privileged types, private protected members and conflicting annotations.
 */
@Aspect
abstract public class PolicyEnforcer extends DeclareErrorAndWarningScopeForAccessController {

    /**
     * Matches calls to public boolean hasAccess on AccessVerifier or any subtype ("+"), except
     * calls written lexically inside IAccessController or one of its subtypes.
     */
    @DeclareWarning("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScopeForAccessVerifierHasAccessCall() && " +
            "(call(public boolean pt.elsanor.ci.pas.AccessVerifier+.hasAccess(..)) && !within(pt.elsanor.ci.zas.authorization.IAccessController+)))")
    static final String declareWarningAccessVerifierHasAccessCall =
            "This method should not be called here.";

    @DeclareError("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScopeForAccessVerifierHasAccessCall() && " +
            "(call(public boolean pt.elsanor.ci.pas.AccessVerifier+.hasAccess(..)) && !within(pt.elsanor.ci.zas.authorization.IAccessController+)))")
    static final String declareErrorAccessVerifierHasAccessCall =
            "This method cannot be called here.";

    /**
     * Matches join points inside types annotated Privileged, leaving out Privileged subtypes of
     * AccessVerifier, so verifiers may be privileged. Privileged on a single method is not matched
     * here, because within tests only the enclosing type.
     */
    @DeclareWarning("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScope() && " +
            "(within(@pt.elsanor.ci.zas.authorization.Privileged *) && " +
            "!within((@pt.elsanor.ci.zas.authorization.Privileged pt.elsanor.ci.pas.AccessVerifier+))))")
    static final String declareWarningPrivilegedType =
            "You should not make this type privileged.";

    @DeclareError("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScope() && " +
            "(within(@pt.elsanor.ci.zas.authorization.Privileged *) && " +
            "!within((@pt.elsanor.ci.zas.authorization.Privileged pt.elsanor.ci.pas.AccessVerifier+))))")
    static final String declareErrorPrivilegedType =
            "You cannot make this type privileged.";

    /**
     * The field pointcuts in the controller interfaces exclude private fields, so these
     * annotations would not be enforced there. This warning and the matching error below differ
     * only in scope and kind.
     */
    @DeclareWarning("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareWarningScope() && " +
            "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled private * *..*.*(..)) || " +
            "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying private * *..*.*) || " +
            "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying private * *..*.*))))")
    static final String declareWarningPrivateMembers =
            "Private methods and fields should not be annotated as points requiring authorization.";

    @DeclareError("(pt.elsanor.ci.idioms.knob.DeclareErrorAndWarningScopeForAccessController.declareErrorScope() && " +
            "(execution(@pt.elsanor.ci.zas.authorization.AccessControlled private * *..*.*(..)) || " +
            "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying private * *..*.*) || " +
            "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying private * *..*.*))))")
    static final String declareErrorPrivateMembers =
            "Private methods and fields should not be annotated as points requiring authorization.";

    /**
     * Reports a method that has both AccessControlled and NotAccessControlled. For fields, set and
     * get match where the field is written or read, so a conflicting field is reported only at
     * such an access and not at its declaration.
     */
    @DeclareError("(execution(@pt.elsanor.ci.zas.authorization.AccessControlled @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*.*(..)) || " +
            "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*) || " +
            "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying @pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*)))")
    static final String declareErrorSamePointRequiredAndNotRequired =
            "You cannot specify the same point as requiring and not requiring authorization.";

    /**
     * Reports a type that has both annotations. Because within matches every join point in the
     * type, the error is reported at each of them rather than once.
     */
    @DeclareError("within((@pt.elsanor.ci.zas.authorization.AccessControlled @pt.elsanor.ci.zas.authorization.NotAccessControlled *..*))")
    static final String declareErrorTypeRequiredAndNotRequired =
            "You cannot specify a type as requiring and not requiring authorization.";

    /**
     * Reports annotated methods and field accesses whose declaring type is annotated
     * NotAccessControlled.
     */
    @DeclareError("(execution(@pt.elsanor.ci.zas.authorization.AccessControlled * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*(..)) || " +
            "(set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*) || " +
            "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*).*)))")
    static final String declareErrorMembersInNotAccessControlledType =
            "You cannot set resources to be access controlled in types annotated as non requiring authorization.";
}
