/*
 * Enforces annotation-based access control as an AspectJ aspect. Before advice intercepts calls to
 * constructors and methods marked AccessControlled, and reads and writes of fields marked
 * AccessControlledForQuerying or AccessControlledForModifying. Join points in the control flow of
 * Privileged code, marked NotAccessControlled, or matched by InvokersController are excluded. Each
 * advice turns the bound or reflected annotation into AccessControlRequirements and passes it to
 * checkAuthorization. That method loads XML requirements, merges them, obtains an AccessVerifier
 * and asks it whether the principal's permissions cover the resource, calling
 * handleSituationWhenAccessNotGranted otherwise. Outermost calls get a full check, while calls
 * nested below them may be checked shallowly against the enclosing method, and the
 * declare-annotation members spread the markers from annotated types to their subtypes' members.
 */
package pt.elsanor.ci.zas.authorization;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.aspectj.internal.lang.annotation.ajcDeclareAnnotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.MethodSignature;

import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.tracing.Level;
import pt.elsanor.ci.tracing.MessagePrinter;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;
import pt.elsanor.ci.zas.authorization.exceptions.NotAccessControlledAndAccessControlledResourceAtTheSameTimeException;
import pt.elsanor.ci.zas.utils.Util;

import static pt.elsanor.ci.zas.authorization.IAccessController.AccessControllerImpl.*;

/**
 * 
 * Abstract core class from which every concrete authorization mechanism will inherit from.
 * Its sole purpose is to define each major step of the authorization mechanism, thus constituting an abstract layer between
 * the ZAS access control concerns and the specific authorization mechanism (in the broad sense) employed by 
 * the applications here treated.
 *
 */
@Aspect 
public abstract class AccessController<CurrentPrincipal> extends MessagePrinter implements IAccessController<CurrentPrincipal>, IAccessControllerForQuerying, IAccessControllerForModifying {
	
	/** Part of the join point kinds that denote constructors, as used by {@link Util}. */
	private static final String CONSTRUCTOR = "constructor-";
	
	/** The state that IAccessController declares, behind its accessor pairs. */
	private Map permissionsRequirements;
	/**
	 * Raw map handed to a verifier per resource; like the other two fields, it is read or written
	 * directly only by its long-named accessor pair below.
	 */
	private Map accessesPerResource;
	/**
	 * Debug flag whose starting value is fixed by the constructor, not by the field initializer.
	 */
	private boolean isDebugActive;

	/**
	 * The three field initializers run first and setDebugActive(false) runs after them, so debug
	 * always starts off whatever the initializer for isDebugActive assigned.
	 */
	public AccessController() {
		super();
		ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(this);
		ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(this);
		ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(this);
		setDebugActive(false);
	}

	/**
	 * Each long-named get and set pair is a plain read or write of one private field, named for
	 * the matching member of AccessControllerImpl; no other member here touches the three fields
	 * directly.
	 */
	public Map ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements() {
		return permissionsRequirements;
	}

	public void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(Map permissionsRequirements) {
		this.permissionsRequirements = permissionsRequirements;
	}

	public Map ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource() {
		return accessesPerResource;
	}

	public void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(Map accessesPerResource) {
		this.accessesPerResource = accessesPerResource;
	}

	public boolean ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive() {
		return isDebugActive;
	}

	public void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(boolean isDebugActive) {
		this.isDebugActive = isDebugActive;
	}

	// The IAccessController members, run by the bodies that AccessControllerImpl holds.

	public final Class[] getArgumentsTypesFromMethodSignature(String signature) {
		// Final, so subclasses cannot change how a signature string becomes parameter classes; the
		// work happens in the AccessControllerImpl body that receives this instance.
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getArgumentsTypesFromMethodSignature(this, signature);
	}

	/**
	 * Chooses the AccessVerifier for the given requirements and join point; the four reflective
	 * exceptions it declares are exactly those that checkAuthorization catches, logs and turns
	 * into a refusal.
	 */
	public AccessVerifier accessVerifierClass(AccessControlRequirements requirements, JoinPoint accessEvent)
			throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessVerifierClass(this, requirements, accessEvent);
	}

	/**
	 * Builds an object from a verifier class through the AccessControllerImpl body; it declares
	 * the exceptions that creating an instance by reflection can raise.
	 */
	public Object ajc$interMethodDispatch2$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(Class accessVerifierClass)
			throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(this, accessVerifierClass);
	}

	/**
	 * Called at the start of every checkAuthorization, before the code requirements are merged
	 * with the external ones.
	 */
	public void loadAccessControlRequirementsFromXml() {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$loadAccessControlRequirementsFromXml(this);
	}

	public AccessControlRequirements findRequirements(String signatureWithoutReturnType) {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$findRequirements(this, signatureWithoutReturnType);
	}

	/**
	 * Its result replaces the requirements that checkAuthorization holds, so the merged value is
	 * what the verifier sees.
	 */
	public AccessControlRequirements mergeCodeWithExternalRequirements(JoinPoint accessEvent, AccessControlRequirements requirements) {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeCodeWithExternalRequirements(this, accessEvent, requirements);
	}

	public void mergeResourceWithTypeRequirements(JoinPoint accessEvent, AccessControlRequirements classRequirements) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeResourceWithTypeRequirements(this, accessEvent, classRequirements);
	}

	public void addAccessControl(String joinpoint, AccessControlRequirements permissionSpecification) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addAccessControl(this, joinpoint, permissionSpecification);
	}

	public String getXmlFilename() {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getXmlFilename(this);
	}

	public AccessVerifier getAccessVerifierPerResource(String jp) {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessVerifierPerResource(this, jp);
	}

	/**
	 * Every refusal and every reflective failure in this class ends here, always with the accessed
	 * join point's static part rather than the enclosing one.
	 */
	public void handleSituationWhenAccessNotGranted(JoinPoint.StaticPart enclosingStaticJP) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$handleSituationWhenAccessNotGranted(this, enclosingStaticJP);
	}

	public Map getAccessesPerResource() {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessesPerResource(this);
	}

	public void setAccessesPerResource(Map accessesPerResource) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setAccessesPerResource(this, accessesPerResource);
	}

	public void addNewAccessPerResource(String joinPoint, AccessVerifier accessVerifier) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addNewAccessPerResource(this, joinPoint, accessVerifier);
	}

	/**
	 * The map set here is what checkAuthorization passes whole to each verifier's
	 * getPermissionsRequirements.
	 */
	public void setPermissionsRequirements(Map permissionsRequirements) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setPermissionsRequirements(this, permissionsRequirements);
	}

	public Map getPermissionsRequirements() {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getPermissionsRequirements(this);
	}

	public boolean isDebugActive() {
		return ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(this);
	}

	/**
	 * The constructor calls this with false after the field initializers.
	 */
	public void setDebugActive(boolean val) {
		ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setDebugActive(this, val);
	}

	/**
	 * The base version returns null instead of a map; it is not final, so a concrete controller
	 * can override it to supply requirements keyed by String.
	 */
	public Map<String,AccessControlRequirements> getPermissionsFromOutside() throws IOException {
		return null;
	}
	
	/**
	 * Always throws, so the access does not proceed; AuthorizationException is raised without a
	 * throws clause, so it is unchecked, and subclasses can override this for other handling.
	 */
	protected void handleSituationWhenWrongInvokerTriesAccess(JoinPoint joinPoint) {
		Signature signature = joinPoint.getSignature();
		throw new AuthorizationException("Wrong invoker for " + signature);
	}
	
	/**
	 * Enum identity comparison; a null level gives false rather than an error.
	 */
	private synchronized boolean isLevelShallow(Depth level) {
		return level == Depth.SHALLOW;
	}
	
	/**
	 * The friend class's toString and the caller's class text both pass through
	 * Util.discardReturnTypeFromSignature, so they are compared in the same form and without
	 * regard to case; an empty list gives false.
	 */
	private synchronized boolean isFriendClass(String classSignature, List<Class> friendClasses) {
		for (Class friendClass : friendClasses)
			if (Util.discardReturnTypeFromSignature(friendClass.toString()).equalsIgnoreCase(classSignature))
				return true;
		return false;
	}
	
	/**
	 * Chooses between a shallow and a full check of a nested call. When the outer requirements are
	 * inherited, depth and trusted classes come from the class-level requirements that Util finds
	 * for the accessed signature; otherwise depth comes from the outer requirements and trusted
	 * classes from the local ones. Either a SHALLOW depth or a trusted current object suffices,
	 * and in static code, where getThis is null, only the depth test can succeed.
	 */
	private synchronized boolean shouldBeShallowlyVerified(AccessControlRequirements localRequirements, AccessControlRequirements highLevelRequirements, JoinPoint joinPoint) {
		if (highLevelRequirements.isInherited()) {
			AccessControlRequirements classAccessControlRequirements = Util.getClassAccessControlRequirementsFor(joinPoint.getSignature(), ProtectedResourceKind.convertToEnum(joinPoint.getKind()));
			if (isLevelShallow(classAccessControlRequirements.getDepth()))
				return true;
			// The runtime class of the executing object is used, so a subclass of a trusted class
			// is compared under its own name and only matches if it is listed itself.
			if (joinPoint.getThis() != null && isFriendClass(Util.discardReturnTypeFromSignature(joinPoint.getThis().getClass().toString()), classAccessControlRequirements.getTrusts()))
				return true;
		} else {
			if (isLevelShallow(highLevelRequirements.getDepth()))
				return true;
			if (joinPoint.getThis() != null && isFriendClass(Util.discardReturnTypeFromSignature(joinPoint.getThis().getClass().toString()), localRequirements.getTrusts()))
				return true;
		}
		return false;
	}
	
	/**
	 * Shallow check: unless the local requirements are suspicious, the enclosing method's own
	 * AccessControlled annotation, or failing that the outer requirements, stands in for the local
	 * ones. The resource checked then becomes the enclosing signature.
	 */
	private void checkAuthorizationShallowly(AccessControlRequirements localRequirements, AccessControlRequirements highLevelRequirements, JoinPoint joinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		if (!localRequirements.isSuspicious()) {
			Signature enclosingPoint = enclosingStaticPart.getSignature();
			// The enclosing method is found by comparing each declared method's toString with the
			// signature's long string; only methods declared in that very type are scanned, and
			// the first equal one wins.
			for (Method m : enclosingPoint.getDeclaringType().getDeclaredMethods())
				if (m.toString().equals(enclosingPoint.toLongString())) {
					AccessControlled requireEnclosingPoint = m.getAnnotation(AccessControlled.class);
					// The enclosing method's annotation is converted with the accessed join
					// point's kind, not the enclosing one's.
					if (requireEnclosingPoint != null)
						 checkAuthorization(AccessControlRequirements.buildFrom(requireEnclosingPoint, ProtectedResourceKind.convertToEnum(joinPoint.getKind())), joinPoint, enclosingStaticPart, true, true);
					else
						checkAuthorization(highLevelRequirements, joinPoint, enclosingStaticPart, true, true);
					// Returning after the first match keeps the fallback below from running a
					// second check.
					return;
				}
			// A constructor or an initializer encloses the access: no method matched it.
			checkAuthorization(highLevelRequirements, joinPoint, enclosingStaticPart, true, true);
		} else {
			// Suspicious local requirements get a full check: isShallow is false, so the accessed
			// resource's own signature is kept.
			checkAuthorization(localRequirements, joinPoint, enclosingStaticPart, false, true);
		}
	}
	
	/**
	 * Single path every check in this class runs through. Only checkAuthorizationShallowly passes
	 * true for both flags, and only then does the enclosing signature replace the accessed one.
	 * That swap matters only when the verifier's permission string equals RESOURCE_SIGNATURE; for
	 * example, a shallow call to B.m() made inside A.n() is checked against A.n() without its
	 * return type.
	 */
	private void checkAuthorization(AccessControlRequirements requirements, JoinPoint joinPoint, JoinPoint.StaticPart enclosingStaticPart, boolean isShallow, boolean inCflowOfAccessControl) {
		loadAccessControlRequirementsFromXml();
		// The merged requirements replace the parameter, so the verifier lookup and the permission
		// string both use them.
		requirements = mergeCodeWithExternalRequirements(joinPoint, requirements);
		AccessVerifier accessVerifier;
		try {
			accessVerifier = accessVerifierClass(requirements, joinPoint);
			// The principal is fetched once and given both to the permission lookup and to
			// hasAccess, so both judge the same principal.
			Object currentPrincipal = currentPrincipal();
			// The verifier derives the permission string from the principal, the requirements,
			// both join points and the whole requirements map.
			String permissions = accessVerifier.getPermissionsRequirements(currentPrincipal, requirements, joinPoint, enclosingStaticPart, getPermissionsRequirements());
			String resourceSignature = Util.discardReturnTypeFromSignature(joinPoint.getSignature().toString());
			if ((isShallow) && (inCflowOfAccessControl))
				resourceSignature = Util.discardReturnTypeFromSignature(enclosingStaticPart.getSignature().toString());
			// "#" means the resource signature itself is the required permission
			if (permissions.equals(RESOURCE_SIGNATURE)) {
				// hasAccess receives currentPrincipalPermissions() and either the resource
				// signature or the permission string; a false result goes to
				// handleSituationWhenAccessNotGranted.
				if (!accessVerifier.hasAccess(currentPrincipalPermissions(), resourceSignature, currentPrincipal, joinPoint, enclosingStaticPart))
					handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
			} else if (!accessVerifier.hasAccess(currentPrincipalPermissions(), permissions, currentPrincipal, joinPoint, enclosingStaticPart)) 
				handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (IllegalAccessException e) {
			// Each reflective failure while obtaining the verifier is logged at ERROR and then
			// takes the same path as a refusal.
			printMessageToStream(Level.ERROR,"IllegalAccessException in AccessController.checkAuthorization(): " + e);
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (InstantiationException e) {
			printMessageToStream(Level.ERROR,"InstantiationException in AccessController.checkAuthorization(): " + e);
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (NoSuchMethodException e) {
			printMessageToStream(Level.ERROR,"NoSuchMethodException in AccessController.checkAuthorization(): " + e);
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (InvocationTargetException e) {
			printMessageToStream(Level.ERROR,"InvocationTargetException in AccessController.checkAuthorization(): " + e);
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		}
	}
	
	
	/**
	 * Reads the AccessControlled annotation actually on the accessed constructor or method, which
	 * can differ from the one the pointcut bound; returns null when the member has none.
	 * ClassNotFoundException can come from rebuilding parameter classes from the signature's type
	 * names, and NoSuchMethodException from the lookup by name.
	 */
	private AccessControlled buildResourceRequirements(JoinPoint joinPoint) throws ClassNotFoundException, NoSuchMethodException {
		String longSignature = joinPoint.getSignature().toLongString();
		String argumentTypesNames = Util.getArgumentTypesNames(longSignature);
		// Kinds such as constructor-call contain CONSTRUCTOR, which changes how the name is cut
		// from the long signature.
		String resourceName = Util.getMethodOrAttributeName(longSignature, joinPoint.getKind().contains(CONSTRUCTOR));
		// getTarget is null for static members and constructor calls, so the declaring type stands
		// in for the runtime class.
		Class targetClass = (joinPoint.getTarget() != null) ?  joinPoint.getTarget().getClass() :  joinPoint.getSignature().getDeclaringType();
		// A constructor is the declaring type's own; a public method is looked up in the target's
		// class, any other one in the type that declares it.
		AccessControlled methodRequirements = 
			(joinPoint.getKind().contains(CONSTRUCTOR)) ?	// Constructor?
				getAccessControlledDeclaredAnnotation(((ConstructorSignature) joinPoint.getSignature()).getConstructor().getDeclaredAnnotations()) :
				getAccessControlledDeclaredAnnotation((Modifier.isPublic(joinPoint.getSignature().getModifiers()) ?
						targetClass.getMethod(resourceName, Util.buildParameterTypesFrom(argumentTypesNames)) : ((MethodSignature) joinPoint.getSignature()).getMethod()).getDeclaredAnnotations());
		return methodRequirements;
	}
	
	/**
	 * Linear scan returning the first AccessControlled found, or null for an empty array or when
	 * none is present.
	 */
	private AccessControlled getAccessControlledDeclaredAnnotation(Annotation[] annotations) {
		for (Annotation annotation : annotations)
			if (annotation instanceof AccessControlled)
				return (AccessControlled) annotation;
		return null;
	}
	
	/**
	 * Checks accesses to controlled resources made within the control flow of another controlled access,
	 * shallowly when the depth or the trusted classes of the requirements call for it.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(nonTopLevelAccessToControlledResources(localRequirement, highLevelRequirement) && " + 
		"(!cflow(privilegedTypes()) && " + 
		"(!cflow(privilegedOps()) && " +
		"(!notAccessControlledResourcesForExecution() && " +
		"!pt.elsanor.ci.zas.invokers.InvokersController.accessToResourcesWithSetOfInvokers()))))", argNames="localRequirement,highLevelRequirement")
	@AccessControllerAdvice
	public void adviceNonTopLevelAccess(AccessControlled localRequirement, AccessControlled highLevelRequirement, JoinPoint joinPoint, JoinPoint.EnclosingStaticPart enclosingStaticPart) {
		try {
			AccessControlled localMethodRequirements = buildResourceRequirements(joinPoint);
			AccessControlRequirements localAccessControlRequirements = AccessControlRequirements.buildFrom(localRequirement, ProtectedResourceKind.convertToEnum(joinPoint.getKind()));
			// The outer requirements take their kind from the enclosing static part, while the
			// local ones use the accessed join point's kind.
			AccessControlRequirements highLevelAccessControlRequirements = AccessControlRequirements.buildFrom(highLevelRequirement, ProtectedResourceKind.convertToEnum(enclosingStaticPart.getKind()));
			// A member with no AccessControlled of its own at runtime gets no check from this
			// advice.
			if (localMethodRequirements != null) {					
				// When the bound and reflected annotations are equal, the bound one is used;
				// otherwise the full check uses the reflected annotation, while the shallow
				// decision still uses the bound one.
				if (localMethodRequirements.equals(localRequirement)) {
					if (shouldBeShallowlyVerified(localAccessControlRequirements, highLevelAccessControlRequirements, joinPoint))
						checkAuthorizationShallowly(localAccessControlRequirements, highLevelAccessControlRequirements, joinPoint, enclosingStaticPart);
					else
						checkAuthorization(localAccessControlRequirements, joinPoint, enclosingStaticPart, false, true);
				} else {
					if (shouldBeShallowlyVerified(localAccessControlRequirements, highLevelAccessControlRequirements, joinPoint))
						checkAuthorizationShallowly(localAccessControlRequirements, highLevelAccessControlRequirements, joinPoint, enclosingStaticPart);
					else
						checkAuthorization(AccessControlRequirements.buildFrom(localMethodRequirements, ProtectedResourceKind.convertToEnum(joinPoint.getKind())), joinPoint, enclosingStaticPart, false, true);
				}
			}
		} catch (ClassNotFoundException e) {
			// Each lookup failure prints its stack trace and is treated as a refusal of the
			// accessed join point.
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (SecurityException e) {
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		}
	}
	
	
	/**
	 * Before advice for outermost controlled constructor and method calls outside privileged
	 * control flow. Both flags passed to checkAuthorization are false, so the accessed signature
	 * itself is checked.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(topLevelAccessToControlledResources(requirements) && " + 
	"(!cflow(privilegedTypes()) && " + 
	"(!cflow(privilegedOps()) && " +
	"(!notAccessControlledResourcesForExecution() && " +
	"!pt.elsanor.ci.zas.invokers.InvokersController.accessToResourcesWithSetOfInvokers()))))", argNames="requirements")
	@AccessControllerAdvice
	public void adviceTopLevelAccess(AccessControlled requirements, JoinPoint joinPoint, JoinPoint.EnclosingStaticPart thisEnclosingJoinPointStaticPart) {
		try {
			AccessControlled methodRequirements = buildResourceRequirements(joinPoint);
			if (methodRequirements != null) {
				// Equal annotations use the bound one; otherwise the reflected one wins, as when a
				// public method found in the target's runtime class carries a different
				// annotation.
				if (methodRequirements.equals(requirements))
					checkAuthorization(AccessControlRequirements.buildFrom(requirements, ProtectedResourceKind.convertToEnum(joinPoint.getKind())), joinPoint, thisEnclosingJoinPointStaticPart, false, false);
				else
					checkAuthorization(AccessControlRequirements.buildFrom(methodRequirements, ProtectedResourceKind.convertToEnum(joinPoint.getKind())), joinPoint, thisEnclosingJoinPointStaticPart, false, false);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			handleSituationWhenAccessNotGranted(joinPoint.getStaticPart());
		}
	}
	
	/**
	 * Field reads are checked straight from the bound annotation with no reflective lookup; the
	 * outermost-only rule comes from topLevelAccessToControlledResourcesForQuerying.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(topLevelAccessToControlledResourcesForQuerying(requirements) && " + 
		"(!cflow(privilegedTypes()) && " + 
		"(!cflow(privilegedOps()) && " +
		"(!notAccessControlledResourcesForQuerying() && " +
		"!pt.elsanor.ci.zas.invokers.InvokersController.accessToResourcesWithSetOfInvokers()))))", argNames="requirements")
	@AccessControllerAdvice
	public void adviceTopLevelQuerying(AccessControlledForQuerying requirements, JoinPoint thisJoinPoint, JoinPoint.EnclosingStaticPart thisEnclosingJoinPointStaticPart) {
		checkAuthorization(AccessControlRequirements.buildFrom(requirements, ProtectedResourceKind.convertToEnum(thisJoinPoint.getKind())), thisJoinPoint, thisEnclosingJoinPointStaticPart, false, false);
	}
	
	/**
	 * Same as the querying advice, but for writes to controlled fields.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(topLevelAccessToControlledResourcesForModifying(requirements) && " + 
		"(!cflow(privilegedTypes()) && " + 
		"(!cflow(privilegedOps()) && " +
		"(!notAccessControlledResourcesForModifying() && " +
		"!pt.elsanor.ci.zas.invokers.InvokersController.accessToResourcesWithSetOfInvokers()))))", argNames="requirements")
	@AccessControllerAdvice
	public void adviceTopLevelModifying(AccessControlledForModifying requirements, JoinPoint thisJoinPoint, JoinPoint.EnclosingStaticPart thisEnclosingJoinPointStaticPart) {
		checkAuthorization(AccessControlRequirements.buildFrom(requirements, ProtectedResourceKind.convertToEnum(thisJoinPoint.getKind())), thisJoinPoint, thisEnclosingJoinPointStaticPart, false, false);
	}
	
	/**
	 * Its pointcut joins accessToControlledResources with the negation of each of its three parts,
	 * plus the same privileged and NotAccessControlled exclusions the other advice use.
	 */
	@SuppressAjWarnings("adviceDidNotMatch")
	@Before(value = "(accessToControlledResources() && " + 
		"(!accessToControlledResourcesForExecution(AccessControlled) && " + 
		"(!accessToControlledResourcesForModifying(AccessControlledForModifying) && " + 
		"(!accessToControlledResourcesForQuerying(AccessControlledForQuerying) && " + 
		"(!cflow(privilegedTypes()) && " + 
		"(!cflow(privilegedOps()) && " +
		"(!notAccessControlledResourcesForExecution() && " +
		"(!notAccessControlledResourcesForQuerying() && " +
		"(!notAccessControlledResourcesForModifying() && " +
		"!pt.elsanor.ci.zas.invokers.InvokersController.accessToResourcesWithSetOfInvokers())))))))))", argNames="")
	@AccessControllerAdvice
	public void adviceAccessWithoutSpecificKind(JoinPoint joinPoint, JoinPoint.EnclosingStaticPart thisEnclosingJoinPointStaticPart) {
		// Class name, argument types and member name are all cut from the long signature, and the
		// class is then loaded by name through Class.forName.
		String longSignature = joinPoint.getSignature().toLongString();
		String className = Util.getClassNameFromSignatureWithoutReturnType(longSignature, joinPoint.getKind().contains(CONSTRUCTOR));						
		String argumentTypesNames = Util.getArgumentTypesNames(longSignature);
		String resourceName = Util.getMethodOrAttributeName(longSignature, joinPoint.getKind().contains(CONSTRUCTOR));
		try {
			// Method executions look up a declared method; every other kind is treated as a field
			// that is read or written.
			if (ProtectedResourceKind.convertToEnum(joinPoint.getKind()) == ProtectedResourceKind.METHOD_EXECUTION) {
				Method method = 
					(Class.forName(className)).getDeclaredMethod(resourceName, Util.buildParameterTypesFrom(argumentTypesNames));
				// A member found carrying NotAccessControlled here is rejected with an exception
				// before any check runs.
				if (method.getAnnotation(NotAccessControlled.class) != null) 
					throw new NotAccessControlledAndAccessControlledResourceAtTheSameTimeException();
				AccessControlled accessControlled = method.getAnnotation(AccessControlled.class);
				// With no AccessControlled annotation, null requirements go on to
				// checkAuthorization, which first merges them with the external ones.
				if (accessControlled == null)
					checkAuthorization(null, joinPoint, thisEnclosingJoinPointStaticPart, false, false);
				else 
					checkAuthorization(AccessControlRequirements.buildFrom(accessControlled, ProtectedResourceKind.METHOD_EXECUTION), joinPoint, thisEnclosingJoinPointStaticPart, false, false);
			} else {
				Field field = Class.forName(className).getDeclaredField(resourceName);
				if (field.getAnnotation(NotAccessControlled.class) != null) 
					throw new NotAccessControlledAndAccessControlledResourceAtTheSameTimeException();
				// FIELD_GET uses the querying annotation; any other field kind uses the modifying
				// one and FIELD_SET.
				if (ProtectedResourceKind.convertToEnum(joinPoint.getKind()) == ProtectedResourceKind.FIELD_GET) {
					AccessControlledForQuerying accessControlledForQuerying = field.getAnnotation(AccessControlledForQuerying.class);
					if (accessControlledForQuerying == null)
						checkAuthorization(null, joinPoint, thisEnclosingJoinPointStaticPart, false, false);
					else 
						checkAuthorization(AccessControlRequirements.buildFrom(accessControlledForQuerying, ProtectedResourceKind.FIELD_GET), joinPoint, thisEnclosingJoinPointStaticPart, false, false);
				} else {
					AccessControlledForModifying accessControlledForModifying = field.getAnnotation(AccessControlledForModifying.class);
					if (accessControlledForModifying == null)
						checkAuthorization(null, joinPoint, thisEnclosingJoinPointStaticPart, false, false);
					else 
						checkAuthorization(AccessControlRequirements.buildFrom(accessControlledForModifying, ProtectedResourceKind.FIELD_SET), joinPoint, thisEnclosingJoinPointStaticPart, false, false);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches calls to non-private constructors annotated AccessControlled. These are call join
	 * points, so checks run at the call site, not inside the constructor. Private constructors are
	 * never matched.
	 */
	@Pointcut("call(@pt.elsanor.ci.zas.authorization.AccessControlled  !private *..*.new(..))")
	public void accessToControlledConstructors() {}
	
	/**
	 * Same as the constructor pointcut but for non-private annotated methods of any return type,
	 * again matched at the call site.
	 */
	@Pointcut("call(@pt.elsanor.ci.zas.authorization.AccessControlled  !private * *..*.*(..))")
	public void accessToControlledMethods() {}
	
	/**
	 * Matches the execution, not the call, of methods annotated Privileged. These are kept
	 * separate from the call pointcuts so the two can be combined with cflow-style conditions
	 * without clashing.
	 */
	@Pointcut("execution(@pt.elsanor.ci.zas.authorization.Privileged * *..*.*(..))")
	public void privilegedOps() {}

	/**
	 * Execution of any method or constructor marked NotAccessControlled. Both forms are needed
	 * because a method pattern never matches a constructor.
	 */
	@Pointcut("(execution(@pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*.*(..))"
			+ " || execution(@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*.new(..)))"
	)
	public void notAccessControlledResourcesForExecution() {}

	/**
	 * Reads of fields marked NotAccessControlled.
	 */
	@Pointcut("get(@pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*.*)")	
	public void notAccessControlledResourcesForQuerying() {}

	/**
	 * Writes to fields marked NotAccessControlled. These are kept apart from reads so that each
	 * direction can be handled on its own.
	 */
	@Pointcut("set(@pt.elsanor.ci.zas.authorization.NotAccessControlled * *..*.*)")	
	public void notAccessControlledResourcesForModifying() {}

	/**
	 * Matches every method executed in a type annotated Privileged, whatever annotations the
	 * method itself carries.
	 */
	@Pointcut("execution(* (@pt.elsanor.ci.zas.authorization.Privileged *..*).*(..))")
	public void privilegedTypes() {}
	
	/**
	 * Binds the querying annotation of the read field, so the advice receives its values as the
	 * requirements argument.
	 */
	@Pointcut(value = "(accessToControlledFieldsGets() && @annotation(requirements))", argNames = "requirements")
	public void accessToControlledResourcesForQuerying(AccessControlledForQuerying requirements) {}

	/**
	 * Matches reads of annotated non-private fields only. PolicyEnforcer reports annotated private
	 * fields.
	 */
	@Pointcut(value = "get(@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying  !private * *..*.*)")
	public void accessToControlledFieldsGets() {}

	/**
	 * Keeps only the outermost controlled read. A read in the control flow below another one is
	 * not matched again.
	 */
	@Pointcut(value = "accessToControlledResourcesForQuerying ( requirements ) && " +
	        "! cflowbelow ( accessToControlledResourcesForQuerying ( AccessControlledForQuerying ) ) ",
	        argNames = "requirements")
	public void topLevelAccessToControlledResourcesForQuerying(AccessControlledForQuerying requirements) {}

	/**
	 * Binds the modifying annotation of the written field in the same way as the querying
	 * pointcut.
	 */
	@Pointcut(value = "(accessToControlledFieldsSets() && @annotation(requirements))", argNames = "requirements")
	public void accessToControlledResourcesForModifying(AccessControlledForModifying requirements) {}

	/**
	 * Matches writes to annotated non-private fields only. PolicyEnforcer reports annotated
	 * private fields.
	 */
	@Pointcut(value = "set(@pt.elsanor.ci.zas.authorization.AccessControlledForModifying  !private * *..*.*)")
	public void accessToControlledFieldsSets() {}

	/**
	 * Keeps only the outermost controlled write. A write in the control flow below another one is
	 * not matched again.
	 */
	@Pointcut(value = "accessToControlledResourcesForModifying ( requirements ) && " +
	        "! cflowbelow ( accessToControlledResourcesForModifying ( AccessControlledForModifying ) ) ",
	        argNames = "requirements")
	public void topLevelAccessToControlledResourcesForModifying(AccessControlledForModifying requirements) {}

	/**
	 * Union of the three controlled kinds with nothing bound; the annotation types in parentheses
	 * only give the argument types.
	 */
	@Pointcut(value = "(accessToControlledResourcesForExecution(pt.elsanor.ci.zas.authorization.AccessControlled) || " +
					"(accessToControlledResourcesForModifying(pt.elsanor.ci.zas.authorization.AccessControlledForModifying) || " +
					"accessToControlledResourcesForQuerying(pt.elsanor.ci.zas.authorization.AccessControlledForQuerying)))", argNames="")
	public void accessToControlledResources() {}
	
	/**
	 * Matches join points outside the control flow of any constructor execution.
	 */
	@Pointcut(value = "!cflow(execution(new(..)))", argNames="")
	private void notCflowOfConstructingTypeExecution() {}
	
	/**
	 * Combines controlled constructor and method calls and binds their AccessControlled
	 * annotation.
	 */
	@Pointcut(value = "((accessToControlledConstructors() || accessToControlledMethods()) && @annotation(requirements))", argNames="requirements")
	public void accessToControlledResourcesForExecution(AccessControlled requirements) {}
	
	/**
	 * A call is top level when no controlled call is active below it in the control flow; if a.x()
	 * calls b.y() and both are controlled, only a.x() matches.
	 */
	@Pointcut(value = "accessToControlledResourcesForExecution ( requirements ) && " + 
			"! cflowbelow ( accessToControlledResourcesForExecution ( AccessControlled ) ) ", argNames="requirements")
	public final void topLevelAccessToControlledResources(AccessControlled requirements) {};
	
	/**
	 * Binds the inner annotation first and the outer one second, in the order
	 * adviceNonTopLevelAccess takes them; in the a.x() and b.y() case, b.y() matches with the
	 * annotation of x as topLevelRequirements.
	 */
	@Pointcut(value = "accessToControlledResourcesForExecution ( requirements ) && " + 
			"cflowbelow ( topLevelAccessToControlledResources ( topLevelRequirements ) ) ", argNames="requirements,topLevelRequirements")
	public final void nonTopLevelAccessToControlledResources(AccessControlled requirements, AccessControlled topLevelRequirements) {}
	
	
	/**
	 * Gives non-private constructors of subtypes of AccessControlled types the annotation with
	 * inherited=true, unless they already carry AccessControlled or NotAccessControlled; that
	 * value sets them apart from members annotated directly.
	 */
	@AccessControlled(inherited=true)
	@ajcDeclareAnnotation(kind = "at_constructor", annotation = "@AccessControlled(inherited = true)",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlled"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled "	// Here we also suppose that these annotations can't be redeclared in subclasses! 
				+ " !private"
				+ " (@pt.elsanor.ci.zas.authorization.AccessControlled *..*.*+).new(..)")
	void declareAccessControlledAtConstructor() {}
	
	/**
	 * Same rule for non-private methods of any return type in subtypes of AccessControlled types.
	 */
	@AccessControlled(inherited=true)
	@ajcDeclareAnnotation(kind = "at_method", annotation = "@AccessControlled(inherited = true)",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlled"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled "	// Here we also suppose that these annotations can't be redeclared in subclasses!
				+ " !private"
				+ " * (@pt.elsanor.ci.zas.authorization.AccessControlled *..*+).*(..)")
	void declareAccessControlledAtMethod() {}
	
	/**
	 * Spreads AccessControlledForQuerying with inherited=true to non-private fields of subtypes of
	 * types carrying it, unless a field is already marked.
	 */
	@ajcDeclareAnnotation(kind = "at_field", annotation = "@AccessControlledForQuerying(inherited = true)",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled "	// Here we also suppose that these annotations can't be redeclared in subclasses! 
				+ " !private"
				+ " * (@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying *..*+).*")
	void declareAccessControlledForQueryingAtField() {}
	
	/**
	 * Spreads AccessControlledForModifying with inherited=true to non-private fields of subtypes
	 * of types carrying it, unless a field is already marked.
	 */
	@ajcDeclareAnnotation(kind = "at_field", annotation = "@AccessControlledForModifying(inherited = true)",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlledForModifying"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled "	// Here we also suppose that these annotations can't be redeclared in subclasses! 
				+ " !private"
				+ " * (@pt.elsanor.ci.zas.authorization.AccessControlledForModifying *..*+).*")
	void declareAccessControlledForModifyingAtField() {}
	
	/**
	 * Spreads NotAccessControlled to constructors of subtypes of NotAccessControlled types; there
	 * is no !private term, so private ones are included.
	 */
	@NotAccessControlled
	@ajcDeclareAnnotation(kind = "at_constructor", annotation = "@NotAccessControlled",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlled"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled"
				+ " (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*.*+).new(..)")
	void declareNotAccessControlledAtConstructor() {}
	
	/**
	 * Same rule for methods of subtypes of NotAccessControlled types, private ones included.
	 */
	@NotAccessControlled
	@ajcDeclareAnnotation(kind = "at_method", annotation = "@NotAccessControlled",
		pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlled"
			+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled"
			+ " * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*+).*(..)")
	void declareNotAccessControlledAtMethod() {}
	
	/**
	 * Spreads NotAccessControlled to fields of subtypes of NotAccessControlled types that carry
	 * neither AccessControlledForQuerying nor NotAccessControlled.
	 */
	@NotAccessControlled
	@ajcDeclareAnnotation(kind = "at_field", annotation = "@NotAccessControlled",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlledForQuerying"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled"
				+ " * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*+).*")
	void declareNotAccessControlledForQueryingAtField() {}
	
	/**
	 * Same as the previous field rule, with AccessControlledForModifying as the annotation that
	 * blocks it.
	 */
	@NotAccessControlled
	@ajcDeclareAnnotation(kind = "at_field", annotation = "@NotAccessControlled",
			pattern = "!@pt.elsanor.ci.zas.authorization.AccessControlledForModifying"
				+ " !@pt.elsanor.ci.zas.authorization.NotAccessControlled"
				+ " * (@pt.elsanor.ci.zas.authorization.NotAccessControlled *..*+).*")
	void declareNotAccessControlledForModifyingAtField() {}

	/** Tells whether the join point's signature is declared outside the type in which the join point lies. */
	public static final boolean isDeclaredOutsideWithinType(JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Compares the two Class objects by reference: a call in class A to a method declared in B
		// gives true, a call from A to its own method gives false, and a call inside subclass C to
		// a method declared in its superclass B also gives true.
		if (thisJoinPointStaticPart.getSignature().getDeclaringType() != thisJoinPointStaticPart.getSourceLocation().getWithinType())
			return true;
		return false;
	}

}
