/*
 * Holds the access control requirements of one protected join point: a requirements string, the
 * verifier class, a depth, the trusted classes, the inherited and suspicious flags, and the
 * resource kind. Because the constructor is private, instances come from the static buildFrom
 * factories. Some factories read one of the three annotations, and the others take the values
 * directly and supply defaults for the rest. Every field has a setter, so a built instance can
 * still be changed, and toString prints each field on its own line.
 */
package pt.elsanor.ci.zas.authorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.elsanor.ci.pas.AccessVerifier;

/**
 * Stores the access control requirements for a join point
 */
public final class AccessControlRequirements {

    private String requirements;
    private Class<? extends AccessVerifier> accessVerifierClass;
    /**
     * Stays null when built from AccessControlledForModifying or AccessControlledForQuerying,
     * because those annotations declare no depth element.
     */
    private Depth depth;
    private List<Class> trusts;
    private boolean inherited;
    private boolean suspicious;
    private ProtectedResourceKind joinPointType;

    private AccessControlRequirements(String requirements, Class<? extends AccessVerifier> accessVerifierClass, Depth depth, List<Class> trusts, boolean inherited, boolean suspicious, ProtectedResourceKind joinPointType) {        this.requirements = requirements;
        this.accessVerifierClass = accessVerifierClass;
        this.depth = depth;
        // Trusts must not be null, or isEmpty throws NullPointerException. An empty list, such as
        // Arrays.asList of an annotation's default empty array, is swapped for a growable
        // ArrayList. A non-empty list is kept as the same object that was passed in.
        this.trusts = trusts.isEmpty() ? new ArrayList<>() : trusts;
        this.inherited = inherited;
        this.suspicious = suspicious;
        this.joinPointType = joinPointType;
    }

    /**
     * This is the only annotation-based factory that carries a depth from its source, because
     * AccessControlled is the only one of the three annotations that declares depth.
     */
    public static AccessControlRequirements buildFrom(AccessControlled accessControlled, ProtectedResourceKind joinPointType) {
        return new AccessControlRequirements(accessControlled.value(),
            accessControlled.accessVerifierClass(),
                accessControlled.depth(),
                 Arrays.asList(accessControlled.trusts()),
                accessControlled.inherited(),
                accessControlled.suspicious(),
                joinPointType
        );
    }

    /**
     * Depth is passed as null because the annotation has none; the other five values are taken
     * from the annotation one for one.
     */
    public static AccessControlRequirements buildFrom(AccessControlledForModifying accessControlledForModifying, ProtectedResourceKind joinPointType) {
        return new AccessControlRequirements(accessControlledForModifying.value(),
                accessControlledForModifying.accessVerifierClass(),
                null,
                Arrays.asList(accessControlledForModifying.trusts()),
                accessControlledForModifying.inherited(),
                accessControlledForModifying.suspicious(),
          joinPointType
        );
    }

    public static AccessControlRequirements buildFrom(AccessControlledForQuerying accessControlledForQuerying, ProtectedResourceKind joinPointType) {
        return new AccessControlRequirements(
                accessControlledForQuerying.value(),
                accessControlledForQuerying.accessVerifierClass(),
                null,
                Arrays.asList(accessControlledForQuerying.trusts()),
                accessControlledForQuerying.inherited(),
                accessControlledForQuerying.suspicious(),
                joinPointType
        );
    }

    /**
     * Every stored value is given by the caller, and trusts still goes through the constructor's
     * empty-list rule.
     */
    public static AccessControlRequirements buildFrom(String requirementsPattern,
                                                      String actionsCsvPattern,
                                                      Class<? extends AccessVerifier> accessVerifierClass,
                                                      Depth depth,
                                                      List<Class> trusts,
                                                      boolean inherited,
                                                      boolean suspicious,
                                                      ProtectedResourceKind joinPointType) {
        return new AccessControlRequirements(requirementsPattern, accessVerifierClass, depth, trusts, inherited, suspicious, joinPointType);
    }

    public static AccessControlRequirements buildFrom(String requirementsPattern,
                                                      Class<? extends AccessVerifier> accessVerifierClass, ProtectedResourceKind joinPointType) {
        // The defaults match the annotation defaults: DEEP, no trusts, and both flags false. Only
        // the requirements string and the verifier come from the caller.
        return new AccessControlRequirements(requirementsPattern, accessVerifierClass, Depth.DEEP, new ArrayList<>(), false, false, joinPointType);
    }

    public static AccessControlRequirements buildFrom(String requirementsPattern, ProtectedResourceKind joinPointType) {
        // The verifier is AccessVerifier.class, the same default the annotations use.
        return new AccessControlRequirements(requirementsPattern, AccessVerifier.class, Depth.DEEP, new ArrayList<>(), false, false, joinPointType);
    }

    public Class<? extends AccessVerifier> getAccessVerifierClass() {
        return accessVerifierClass;
    }

    public void setAccessVerifierClass(Class<? extends AccessVerifier> accessVerifierClass) {
        this.accessVerifierClass = accessVerifierClass;
    }

    public Depth getDepth() {
        return depth;
    }

    public void setDepth(Depth depth) {
        this.depth = depth;
    }

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public boolean isSuspicious() {
        return suspicious;
    }

    public void setSuspicious(boolean suspicious) {
        this.suspicious = suspicious;
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect this instance. A
     * non-empty list built from an annotation comes from Arrays.asList, so add or remove on it
     * throws UnsupportedOperationException.
     */
    public List<Class> getTrusts() {
        return trusts;
    }

    /**
     * Stores the list as given, even null or empty, so the constructor's empty-list replacement
     * does not apply here.
     */
    public void setTrusts(List<Class> trusts) {
        this.trusts = trusts;
    }

    public ProtectedResourceKind getJoinPointType() {
        return joinPointType;
    }

    public void setJoinPointType(ProtectedResourceKind joinPointType) {
        this.joinPointType = joinPointType;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Requirements=").append(requirements).append("\n");
        // Throws NullPointerException if the verifier class was set to null. The other fields
        // simply print as "null".
        builder.append("Verifier Class=").append(accessVerifierClass.getName()).append("\n");
        builder.append("Depth=").append(depth).append("\n");
        builder.append("Trusts=").append(trusts).append("\n");
        builder.append("Inherited=").append(inherited).append("\n");
        builder.append("Suspicious=").append(suspicious).append("\n");
        builder.append("Join Point Type=").append(joinPointType);

        return builder.toString();
    }
}
