/*
 * Runtime-visible annotation that puts methods, constructors and types under access control;
 * through @Inherited, a subclass inherits it when a superclass is annotated.
 * AccessControlRequirements.buildFrom copies each element into the matching requirement field.
 */
package pt.elsanor.ci.zas.authorization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.elsanor.ci.pas.AccessVerifier;

/**
 * Specifies the access control requirements for a concrete resource
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR})
@Inherited
public @interface AccessControlled {

    String value() default "#";

    Class<? extends AccessVerifier> accessVerifierClass() default AccessVerifier.class;

    Depth depth() default Depth.DEEP;

    // An empty trusts array makes the built requirements hold a fresh growable list.
    Class[] trusts() default {};

    boolean inherited() default false;

    boolean suspicious() default false;
}
