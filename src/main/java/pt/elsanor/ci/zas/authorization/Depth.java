package pt.elsanor.ci.zas.authorization;

/**
 * Defines the scope of the access control check to be performed
 */
public enum Depth {
    /**
     * DEEP is the default of AccessControlled and of the string-only builders.
     */
    DEEP,

    SHALLOW
}
