package pt.elsanor.ci.zas.authorization;

/**
 * Marks an aspect as providing implementation for the authorization system.
 */
public @interface AccessControllerAdvice {
}
