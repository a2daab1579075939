package shop;

import java.util.Set;

import org.aspectj.lang.JoinPoint;

import pt.elsanor.ci.pas.AccessVerifier;

/** An access verifier that a policy resource may name: it refuses every access. */
public class Refuse extends AccessVerifier<String> {

	@Override
	public boolean hasAccess(Set<String> permissions, String requirements, String principal, JoinPoint joinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		System.out.println("Refuse consulted");
		return false;
	}
}
