/*
 * Runtime-visible annotation for fields, or whole types, whose reads are access controlled; it has
 * no depth, so requirements built from it carry a null depth.
 */
package pt.elsanor.ci.zas.authorization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pt.elsanor.ci.pas.AccessVerifier;

/**
 * Specifies the access control requirements for a concrete field for querying
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
@Inherited
public @interface AccessControlledForQuerying {

    String value() default "#";

    Class<? extends AccessVerifier> accessVerifierClass() default AccessVerifier.class;

    Class[] trusts() default {};

    boolean inherited() default false;

    boolean suspicious() default false;
}
