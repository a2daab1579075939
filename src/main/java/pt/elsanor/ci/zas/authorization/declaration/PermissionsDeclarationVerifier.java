/*
 * Checks, as an AspectJ aspect, that every permission token used in an access-control requirement
 * expression has been declared through @DeclarePermission. Declared permissions build up in one
 * shared set. The subclass's declarator class seeds it at construction, types listed in
 * @ImportPermissionsDeclaration add theirs at static initialization, and each checked join point
 * adds its own type's declaration. Requirement strings returned by getPermissionsRequirements are
 * stored per join point and taken when hasAccess runs, so recording must come before checking. The
 * declare-error and declare-annotation members add compile-time rules around the declarator type.
 */
package pt.elsanor.ci.zas.authorization.declaration;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.internal.lang.annotation.ajcDeclareAnnotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.DeclareError;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

import pt.elsanor.ci.logical.ExpressionParser;
import pt.elsanor.ci.zas.authorization.AccessControlRequirements;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;
import pt.elsanor.ci.zas.authorization.NotAccessControlled;
import pt.elsanor.ci.zas.authorization.declaration.exception.NotDeclaredPermissionException;
import pt.elsanor.ci.zas.authorization.declaration.exception.PackageNamePatternNotAllowedException;

@Aspect
public abstract class PermissionsDeclarationVerifier<DefaultPermissionDeclarator> {

	/**
	 * Matches dotted names made of two or more letters-only segments, such as "get.x" or "a.b.c";
	 * "getX", "#" and "get.x1" do not match.
	 */
	private static final String PACKAGE_PATTERN = "[a-zA-Z]{1,}(\\.[a-zA-Z]{1,}){1,}";

	private static final String SPACE = " ";
	private static final String DOT = ".";
	private static final String OR_OPERATOR = "|";
	private static final String AND_OPERATOR = "&";
	private static final String OPEN_PARENTHESIS_OPERATOR = "(";
	private static final String CLOSE_PARENTHESIS_OPERATOR = ")";
	private static final String NOT_OPERATOR = "!";

	/**
	 * Holds the single-character operators that are stripped from requirement expressions before
	 * the remaining tokens are checked; it is filled only after init() has run.
	 */
	private Set<String> operatorsFirstChar;

	/**
	 * Holds one requirement string per join point: recordJoinPointRequirements writes it and
	 * checkAccessPermissions removes it, and Hashtable synchronizes each access.
	 */
	private Map<JoinPoint, String> joinPointRequirements;

	/**
	 * Holds every permission loaded so far, from any type, and nothing here removes entries, so a
	 * token declared by one type is later accepted for every other type. The concurrent set lets
	 * advice on several threads add and iterate at once.
	 */
	private Set<DeclaredPermission> declaredPermissions;

	static Class declarationClass;

	protected PermissionsDeclarationVerifier() {
		operatorsFirstChar = new HashSet<>();
		joinPointRequirements = new Hashtable<>();
		declaredPermissions = ConcurrentHashMap.newKeySet();

		// init() needs only declaredPermissions, so it can run before the operator set is filled.
		// It calls the subclass's getPermissionDeclaratorClass() before the subclass constructor
		// body has run.
		init();

		operatorsFirstChar.add(OR_OPERATOR);
		operatorsFirstChar.add(AND_OPERATOR);
		operatorsFirstChar.add(OPEN_PARENTHESIS_OPERATOR);
		operatorsFirstChar.add(CLOSE_PARENTHESIS_OPERATOR);
		operatorsFirstChar.add(NOT_OPERATOR);
	}

	@Pointcut("within(@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission *)")
	public void typesWithDeclaredPermission() {

	}

	private void loadCurrentDeclaredPermissions(Class<? extends Object> targetClass) {

		DeclarePermission declarePermission = targetClass
				.getAnnotation(DeclarePermission.class);
		// A type without the annotation, such as an imported class that declares nothing, adds
		// nothing.
		if (declarePermission == null) {
			return;
		}

		String[] declaredPermissionsOnType = targetClass.getAnnotation(
				DeclarePermission.class).value();

		for (String declaredPermissionOnType : declaredPermissionsOnType) {
			// Each token is stored under its plain name and also under the canonical class name
			// joined with a dot, so "getX" on a.b.Foo is also stored as "a.b.Foo.getX".
			addDeclaredPermission(new DeclaredPermission(
					declaredPermissionOnType, targetClass.getCanonicalName()
							+ DOT + declaredPermissionOnType, targetClass));
		}
	}

	private void addDeclaredPermission(DeclaredPermission declaredPermission) {
		// Dotted letters-only names are rejected so that a declared token cannot look like a
		// package name; the check runs before insertion, so a rejected token leaves the set
		// unchanged.
		if (declaredPermission.getSimpleName().matches(
				PermissionsDeclarationVerifier.PACKAGE_PATTERN)) {
			throw new PackageNamePatternNotAllowedException();
		}

		this.declaredPermissions.add(declaredPermission);
	}

	private boolean matchPermissions(
			Set<DeclaredPermission> declaredPermissions, String permission) {
		// Returns at the first declared permission whose simple or fully qualified name
		// ExpressionParser finds equivalent; an empty set gives false.
		for (DeclaredPermission declaredPermission : declaredPermissions) {
			if (this.matchPermission(declaredPermission.getSimpleName(),
					permission)) {
				return true;
			}

			if (this.matchPermission(
					declaredPermission.getFullyQualifiedName(), permission)) {
				return true;
			}
		}

		return false;
	}

	private boolean matchPermission(String permission1, String permission2) {
		return ExpressionParser.areExpressionsEquivalent(permission1,
				permission2);
	}

	/**
	 * Replaces every operator character by a space. "(a & !b) | c" becomes " a    b    c", and
	 * "a&b" becomes "a b".
	 */
	private String removeAllOperatorsFromExpression(String expression) {

		String newExpression = expression;
		// Each operator becomes a space rather than being deleted, so adjacent tokens such as
		// "a&b" still split into two.
		for (String operatorFirstChar : operatorsFirstChar) {
			newExpression = newExpression.replace(operatorFirstChar,
					PermissionsDeclarationVerifier.SPACE);
		}

		return newExpression;
	}

	public void init() {

		// The declarator class is mandatory; if it lacks the annotation, constructing the aspect
		// fails with a RuntimeException.
		Class permissionDeclaratorClass = this.getPermissionDeclaratorClass();
		if (permissionDeclaratorClass.getAnnotation(DeclarePermission.class) == null) {
			throw new RuntimeException("The type "
					+ permissionDeclaratorClass.getName()
					+ " must be annotated with the "
					+ DeclarePermission.class.getName());
		}

		DeclarePermission declarePermission = (DeclarePermission) permissionDeclaratorClass
				.getAnnotation(DeclarePermission.class);

		for (String declaredPermission : declarePermission.value()) {
			// Declarator tokens use the raw token for both names with no class prefix, unlike
			// those added by loadCurrentDeclaredPermissions.
			addDeclaredPermission(new DeclaredPermission(declaredPermission,
					declaredPermission, permissionDeclaratorClass));
		}
	}

	public abstract Class<DefaultPermissionDeclarator> getPermissionDeclaratorClass();

	@Before(value = "(staticinitialization(@pt.elsanor.ci.zas.authorization.declaration.ImportPermissionsDeclaration *) && @annotation(importPermissionsDeclaration))", argNames = "importPermissionsDeclaration")
	public void loadImportedPermissions(
			ImportPermissionsDeclaration importPermissionsDeclaration) {

		Class<?>[] classes = importPermissionsDeclaration.value();
		for (Class<?> c : classes) {
			this.loadCurrentDeclaredPermissions(c);
		}
	}

	/**
	 * Only calls made from within AccessController subtypes are recorded. Entries are kept per
	 * JoinPoint until checkAccessPermissions takes them. Hashtable throws NullPointerException for
	 * a null permissions string.
	 */
	@AfterReturning(pointcut = "(call(public String pt.elsanor.ci.pas.AccessVerifier+.getPermissionsRequirements(..)) && (args(currentPrincipal, requirements, joinPoint, enclosingStaticPart, permissionsRequirements) && within(pt.elsanor.ci.zas.authorization.AccessController+)))", returning = "permissions", argNames = "currentPrincipal,requirements,joinPoint,enclosingStaticPart,permissionsRequirements,permissions")
	public void recordJoinPointRequirements(Object currentPrincipal,
			AccessControlRequirements requirements, JoinPoint joinPoint,
			StaticPart enclosingStaticPart,
			Map<String, AccessControlRequirements> permissionsRequirements,
			String permissions) {

		joinPointRequirements.put(joinPoint, permissions);
	}

	@Before(value = "(execution(public boolean pt.elsanor.ci.pas.AccessVerifier+.hasAccess(Set, String, Object, JoinPoint, JoinPoint.StaticPart)) && args(currentPrincipalPermissions, permissions, currentPrincipal, joinpoint, enclosingStaticPart))", argNames = "currentPrincipalPermissions,permissions,currentPrincipal,joinpoint,enclosingStaticPart")
	public void checkAccessPermissions(Set<String> currentPrincipalPermissions,
			String permissions, Object currentPrincipal, JoinPoint joinpoint,
			StaticPart enclosingStaticPart) {

		// The declaring type of the intercepted signature adds its own declared tokens before the
		// check, so a type's own declaration always counts for its own join points.
		this.loadCurrentDeclaredPermissions(joinpoint.getSignature()
				.getDeclaringType());

		// Requires recordJoinPointRequirements to have run for this join point first. Otherwise
		// remove() returns null and stripping the operators throws NullPointerException.
		String accessControlledRequirementExpressionWithNoOperators = removeAllOperatorsFromExpression(joinPointRequirements
				.remove(joinpoint));

		// For "(a & !b) | c", splitting " a    b    c" on single spaces yields empty strings
		// between runs of spaces; these are skipped, and only a, b and c are matched.
		String[] accessControlledResourcePermissions = accessControlledRequirementExpressionWithNoOperators
				.split(SPACE);
		for (String accessControlledResourcePermission : accessControlledResourcePermissions) {

			if (accessControlledResourcePermission.trim().length() == 0) {
				continue;
			}

			if (!matchPermissions(this.declaredPermissions,
					accessControlledResourcePermission.trim())) {
				// The first undeclared token stops the loop, and the exception carries that token
				// untrimmed.
				throw new NotDeclaredPermissionException(
						accessControlledResourcePermission);
			}
		}
	}

	/**
	 * The annotation is bound here: ajc does not bind it through a parameterized reference to
	 * AccessController's accessToControlledResourcesForModifying.
	 */
	@SuppressAjWarnings(value = { "adviceDidNotMatch" })
	@Before(value = "pt.elsanor.ci.zas.authorization.AccessController<Object>.accessToControlledFieldsSets() && @annotation(accessControlledForModifying)", argNames = "accessControlledForModifying")
	public void checkModifyingResourcePermissions(
			AccessControlledForModifying accessControlledForModifying,
			JoinPoint thisJoinPoint) {

		// Uses the runtime class of the target object, so a subclass's own annotation is loaded,
		// or the superclass's annotation, since @DeclarePermission is @Inherited.
		this.loadCurrentDeclaredPermissions(thisJoinPoint.getTarget()
				.getClass());

		String accessControlledRequirementExpressionWithNoOperators = removeAllOperatorsFromExpression(accessControlledForModifying
				.value());

		String[] accessControlledResourcePermissions = accessControlledRequirementExpressionWithNoOperators
				.split(SPACE);

		for (String accessControlledResourcePermission : accessControlledResourcePermissions) {

			if (accessControlledResourcePermission.trim().length() == 0) {
				continue;
			}

			// Unlike checkAccessPermissions, an undeclared token here raises a plain
			// RuntimeException.
			if (!matchPermissions(this.declaredPermissions,
					accessControlledResourcePermission.trim())) {
				throw new RuntimeException("Permission "
						+ accessControlledResourcePermission
						+ " in controlled resource not declared");
			}
		}
	}

	/**
	 * Follows the same steps as the modifying check, driven by the querying annotation's
	 * expression at the join points of accessToControlledFieldsGets.
	 */
	@SuppressAjWarnings(value = { "adviceDidNotMatch" })
	@Before(value = "pt.elsanor.ci.zas.authorization.AccessController<Object>.accessToControlledFieldsGets() && @annotation(accessControlledForQuerying)", argNames = "accessControlledForQuerying")
	public void checkQueryingResourcePermissions(
			AccessControlledForQuerying accessControlledForQuerying,
			JoinPoint thisJoinPoint) {

		this.loadCurrentDeclaredPermissions(thisJoinPoint.getTarget()
				.getClass());

		String accessControlledRequirementExpressionWithNoOperators = removeAllOperatorsFromExpression(accessControlledForQuerying
				.value());

		String[] accessControlledResourcePermissions = accessControlledRequirementExpressionWithNoOperators
				.split(SPACE);

		for (String accessControlledResourcePermission : accessControlledResourcePermissions) {

			if (accessControlledResourcePermission.trim().length() == 0) {
				continue;
			}

			if (!matchPermissions(this.declaredPermissions,
					accessControlledResourcePermission.trim())) {
				throw new RuntimeException("Permission "
						+ accessControlledResourcePermission
						+ " in controlled resource not declared");
			}
		}
	}

	@DeclareError("within((!@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission DefaultPermissionDeclarator))")
	static final String requireDeclarePermissionOnType = "This type must be annotated with @DeclarePermission";

	@DeclareError("(within((@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission !DefaultPermissionDeclarator+)) && "
			+ "(within((@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission !@pt.elsanor.ci.zas.authorization.AccessControlled *..*.*)) && "
			+ "(within((@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission !@pt.elsanor.ci.zas.authorization.AccessControlledForModifying *..*.*)) && "
			+ "within((@pt.elsanor.ci.zas.authorization.declaration.DeclarePermission !@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying *..*.*)))))")
	static final String forbidDeclarePermissionOutsideAccessControl = "The @DeclarePermission cannot be used in a type not under access control.";

	/**
	 * Matches code in proper subtypes only, so DefaultPermissionDeclarator itself compiles while
	 * any subclass of it is an error.
	 */
	@DeclareError("(within(DefaultPermissionDeclarator+) && !within(DefaultPermissionDeclarator))")
	static final String forbidExtendingDefaultPermissionDeclarator = "The default permission declarator cannot be extended";

	@NotAccessControlled
	@ajcDeclareAnnotation(pattern = "DefaultPermissionDeclarator.new(..)", annotation = "@NotAccessControlled", kind = "at_constructor")
	void annotateConstructorsNotAccessControlled() {
	}

	@NotAccessControlled
	@ajcDeclareAnnotation(pattern = "* DefaultPermissionDeclarator.*(..)", annotation = "@NotAccessControlled", kind = "at_method")
	void annotateMethodsNotAccessControlled() {
	}

	@NotAccessControlled
	@ajcDeclareAnnotation(pattern = "* DefaultPermissionDeclarator.*", annotation = "@NotAccessControlled", kind = "at_field")
	void annotateFieldsNotAccessControlled() {
	}
}
