/*
 * Decides whether a JAAS Subject may run an intercepted method by checking the permission
 * described by that method's JAASAccessControlled annotation. The nested aspect wraps executions
 * of hasAccess on this class or a subclass and reruns them inside Subject.doAsPrivileged for the
 * given subject. With a null context there, the AccessController check in hasAccess sees a context
 * built from that subject rather than from the callers. A denial comes back as false, while
 * reflective failures and checked exceptions from the wrapped call surface as
 * AuthorizationException.
 */
package pt.elsanor.ci.pas.jaas.integration;

import java.security.AccessControlException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;
import pt.elsanor.ci.zas.jaas.integration.JAASAccessControlled;

@SuppressWarnings("rawtypes")
public class JAASAccessVerifier extends AccessVerifier<Subject> {

	/**
	 * Runs as the current Subject (see the aspect below) and grants access when that Subject holds
	 * the permission that the accessed method's JAASAccessControlled describes.
	 */
	@Override
	public boolean hasAccess(Set<String> currentPrincipalPermissions,
			String permissions, Subject currentPrincipal,
			JoinPoint joinpoint, StaticPart enclosingStaticPart) {
		Signature signature = joinpoint.getSignature();
		// Only method join points carry an annotation to read here, so constructor or field join
		// points and unannotated methods yield null, which means a denial.
		JAASAccessControlled required = signature instanceof MethodSignature
				? ((MethodSignature) signature).getMethod().getAnnotation(JAASAccessControlled.class) : null;
		if (currentPrincipal == null || required == null) return false;
		try {
			// The permission class must have a public (String name, String actions) constructor,
			// as FilePermission does; for example, name "/tmp/x" with actions "read" builds the
			// permission that checkPermission tests.
			java.security.AccessController.checkPermission(required.permissionClass()
					.getConstructor(String.class, String.class).newInstance(required.name(), required.actions()));
			return true;
		} catch (AccessControlException e) {
			return false;
		} catch (ReflectiveOperationException e) {
			// A missing or failing constructor means the annotation is misconfigured rather than
			// the access being denied, so it is raised instead of returning false.
			throw new AuthorizationException(e);
		}
	}

	@Aspect
	public static class JAASAccessVerifierAspect {

		JAASAccessVerifierAspect() {
		}
		
		@SuppressWarnings("unchecked")
		@Pointcut(value = "execution(public boolean "
				+ "pt.elsanor.ci.pas.jaas.integration"
				+ ".JAASAccessVerifier+.hasAccess("
				+ "java.util.Set,String,javax.security.auth.Subject,"
				+ "org.aspectj.lang.JoinPoint,org.aspectj.lang.JoinPoint.StaticPart))"
				+ " && args(currentPrincipalPermissions, permissions, "
				+ "currentPrincipal, joinpoint, enclosingStaticPart)", argNames = "currentPrincipalPermissions,permissions,currentPrincipal,joinpoint,enclosingStaticPart")
		private void jaasAccessVerifierHasAccess(
				final Set<String> currentPrincipalPermissions,
				final String permissions, final Subject currentPrincipal, 
				final JoinPoint joinpoint, final StaticPart enclosingStaticPart) {
			}

		// Runs the advised access check with the current principal's subject.
		@Around(value = "jaasAccessVerifierHasAccess(currentPrincipalPermissions, "
				+ "permissions, currentPrincipal, joinpoint, enclosingStaticPart)", argNames = "currentPrincipalPermissions,permissions,currentPrincipal,joinpoint,enclosingStaticPart")
		public Object hasAccessAround(final ProceedingJoinPoint aroundClosure, final Set<String> currentPrincipalPermissions,
				final String permissions, final Subject currentPrincipal, 
				final JoinPoint joinpoint, final StaticPart enclosingStaticPart) {
			try {
				// Errors and runtime exceptions from the proceed call pass through doAsPrivileged
				// unchanged, and only checked ones arrive wrapped in PrivilegedActionException.
				return Subject.doAsPrivileged(currentPrincipal,
						new PrivilegedExceptionAction() {
							@Override
							public Object run() throws Exception {
								try {
									return proceedHasAccess(currentPrincipalPermissions, permissions, currentPrincipal, joinpoint, enclosingStaticPart, aroundClosure);
								} catch (Throwable thrown) {
									// rethrow never returns, and the leading throw only tells the
									// compiler that run ends here.
									throw rethrow(thrown);
								}
							}
						}, null);
			} catch (PrivilegedActionException e) {
				throw new AuthorizationException(e.getException());
			}
		}
		
		@SuppressWarnings("rawtypes")
		static Object proceedHasAccess(
				Set currentPrincipalPermissions,
				String permissions, 
				Subject currentPrincipal, 
				JoinPoint joinpoint, 
				StaticPart enclosingStaticPart, 
				ProceedingJoinPoint aroundClosure) throws Throwable {
			// Proceeds with the same five arguments the pointcut bound, in the declared order, so
			// the advised hasAccess sees its original inputs.
			return aroundClosure.proceed(new Object[] {currentPrincipalPermissions, permissions, currentPrincipal, joinpoint, enclosingStaticPart});
		}

		// Rethrows any throwable unchanged without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(
				Throwable thrown) throws T {
			// The cast to T is erased, so nothing is checked at runtime and the original throwable
			// propagates as it is.
			throw (T) thrown;
		}
	}

}
