/*
 * Declares an access-control contract whose implementers supply the current principal and its
 * permission names, together with a nested singleton aspect whose static methods hold the default
 * body of each declared operation. Each static method receives the controller as ref and reaches
 * its state only through the accessor methods declared here. That state is a requirements map
 * keyed by resource signature patterns, a Hashtable of verifiers cached per join point long
 * string, and a debug flag. loadAccessControlRequirementsFromXml fills the requirements map, which
 * findRequirements and mergeCodeWithExternalRequirements then search.
 * mergeResourceWithTypeRequirements fills defaults from the accessed member's type, and
 * accessVerifierClass returns a cached verifier or builds and caches a new one. Matching finds
 * nothing until requirements have been added, because findRequirements only scans that map.
 */
package pt.elsanor.ci.zas.authorization;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

import pt.elsanor.ci.logical.ExpressionParser;
import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.tracing.Level;
import pt.elsanor.ci.tracing.MessagePrinter;
import pt.elsanor.ci.zas.authorization.exceptions.AuthorizationException;
import pt.elsanor.ci.zas.authorization.exceptions.NotAccessControlledResourceWithRequirementsException;
import pt.elsanor.ci.zas.authorization.xml.AccessControlRequirementProcessor;
import pt.elsanor.ci.zas.utils.Util;

/**
 * Contract for a type that guards its resources by access control. Implementers supply the current
 * principal and that principal's permissions. AccessControllerImpl below holds the default
 * behaviour, which AccessController runs on the state it holds.
 */
public interface IAccessController<CurrentPrincipal> {

	//-----Inter-Type Declarations---------------------
	
	static final String RESOURCE_SIGNATURE = "#";
	
	
	/**
	 * Reads the map of resource signature patterns to AccessControlRequirements. The default
	 * methods below reach this state only through this getter and its setter, so whatever map an
	 * implementer returns here is the one that lookups and additions work on.
	 */
	Map/*<String, AccessControlRequirements>*/ ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements();
	void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(Map/*<String, AccessControlRequirements>*/ permissionsRequirements);
	
	
	/**
	 * Abstract with no default body in the nested class, so each implementer must supply the
	 * permission set and the principal itself.
	 */
	Set<String> currentPrincipalPermissions();
	CurrentPrincipal currentPrincipal();
	
	/**
	 * Accessors for the per-resource verifier cache and the debug flag. Like the requirements map,
	 * the default logic touches these values only through these calls.
	 */
	Map/*<String, AccessVerifier>*/ ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource();
	void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(Map/*<String, AccessVerifier>*/ accessesPerResource);
	boolean ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive();
	void ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(boolean isDebugActive);
	
	
	/**
	 * The final flag means an implementer cannot override this one.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getArgumentsTypesFromMethodSignature", modifiers = Modifier.PUBLIC | Modifier.FINAL)
	public Class[] getArgumentsTypesFromMethodSignature(String signature);
	/**
	 * Default body returns the verifier cached for the event's long string, or instantiates the
	 * class named by the requirements (AccessVerifier itself when they are null) and caches it.
	 * The reflective exceptions listed come from that instantiation.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "accessVerifierClass", modifiers = Modifier.PUBLIC)
	public AccessVerifier accessVerifierClass(AccessControlRequirements requirements, JoinPoint accessEvent) 
						throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException;	
	
	/**
	 * Default body loads the file named by getXmlFilename and registers every resource found there
	 * through addAccessControl.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "loadAccessControlRequirementsFromXml", modifiers = Modifier.PUBLIC)
	public void loadAccessControlRequirementsFromXml();
	/**
	 * Default body returns the requirements of the first stored pattern that ExpressionParser
	 * judges equivalent to the given signature, or null when none matches.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "findRequirements", modifiers = Modifier.PUBLIC)
	public AccessControlRequirements findRequirements(String signatureWithoutReturnType);
	/**
	 * Default body replaces the given requirements with externally registered ones when a match
	 * exists for the event's signature, and otherwise returns them unchanged, null included.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeCodeWithExternalRequirements", modifiers = Modifier.PUBLIC)
	public AccessControlRequirements mergeCodeWithExternalRequirements(JoinPoint accessEvent, AccessControlRequirements requirements);
	/**
	 * Default body fills, in place, each value the given requirements leave at its default with
	 * the value declared for the accessed member's type, but only when they are marked inherited.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeResourceWithTypeRequirements", modifiers = Modifier.PUBLIC)
	public void mergeResourceWithTypeRequirements(JoinPoint accessEvent, AccessControlRequirements classRequirements);
	/**
	 * Default body rejects a pattern that is not access controlled, then stores the requirements
	 * under it, replacing any earlier entry with the same key.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addAccessControl", modifiers = Modifier.PUBLIC)
	public void addAccessControl(String joinpoint, AccessControlRequirements permissionSpecification);
	/**
	 * Default body returns a fixed name, so an implementer overrides this to load requirements
	 * from a different file.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getXmlFilename", modifiers = Modifier.PUBLIC)
	String getXmlFilename();

	/**
	 * Default body returns the cached verifier for the join point string, or null when none has
	 * been cached.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessVerifierPerResource", modifiers = Modifier.PUBLIC)
	AccessVerifier getAccessVerifierPerResource(String jp);
	/**
	 * Default body never returns normally, because it always throws AuthorizationException
	 * carrying the static join point's text.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "handleSituationWhenAccessNotGranted", modifiers = Modifier.PUBLIC)
	void handleSituationWhenAccessNotGranted(JoinPoint.StaticPart enclosingStaticJP);
	/**
	 * Plain getter and setter pair over the verifier cache, so replacing the map discards every
	 * cached verifier at once.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessesPerResource", modifiers = Modifier.PUBLIC)
	Map getAccessesPerResource();
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setAccessesPerResource", modifiers = Modifier.PUBLIC)
	void setAccessesPerResource(Map accessesPerResource);
	/**
	 * Default body puts the verifier into the cache, overwriting any verifier already stored for
	 * the same string.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addNewAccessPerResource", modifiers = Modifier.PUBLIC)
	void addNewAccessPerResource(String joinPoint, AccessVerifier accessVerifier);
	/**
	 * The nested class's instantiation dispatch calls this member, so whichever body an
	 * implementer supplies performs the instantiation, including the recursive step that builds
	 * enclosing instances.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "instantiateAccessVerifierClass", modifiers = Modifier.PRIVATE)
	Object ajc$interMethodDispatch2$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(Class accessVerifierClass) throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException;
	/**
	 * Replacing the requirements map swaps out everything that was loaded or added before; later
	 * lookups see only the new map.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setPermissionsRequirements", modifiers = Modifier.PUBLIC)
	void setPermissionsRequirements(Map permissionsRequirements);
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getPermissionsRequirements", modifiers = Modifier.PUBLIC)
	Map getPermissionsRequirements();
	/**
	 * Guards the error message printed when an argument type name cannot be resolved; it has no
	 * other effect in the shown logic.
	 */
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "isDebugActive", modifiers = Modifier.PUBLIC)
	boolean isDebugActive();
	@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setDebugActive", modifiers = Modifier.PUBLIC)
	void setDebugActive(boolean val);

	
	/**
	 * Singleton aspect holding the default bodies. For each operation there is a body method that
	 * does the work on ref and a dispatch method that calls back through ref, so that an
	 * implementer's override of any step is honoured wherever another default method depends on
	 * it.
	 */
	@Aspect
	class AccessControllerImpl extends MessagePrinter{
		/**
		 * Holds any throwable raised while creating the singleton, so aspectOf can attach it as
		 * the cause when no instance exists.
		 */
		private static Throwable ajc$initFailureCause;
		/**
		 * Set once in the static initialiser. It stays null only if construction failed, which
		 * hasAspect and aspectOf both test.
		 */
		public static AccessControllerImpl ajc$perSingletonInstance;
		
		// the singleton aspect instance is created when the class is initialised
		static {
			try {
				ajc$postClinit();
			} catch (Throwable e) {
				// The error is swallowed here rather than failing class loading; the failure
				// surfaces later as the cause of NoAspectBoundException from aspectOf.
				ajc$initFailureCause = e;
			}
		}
		
		//-----Inter-Type Declarations---------------------
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "permissionsRequirements", modifiers = Modifier.PUBLIC)
		public static void ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(IAccessController ref){
			// A LinkedHashMap keeps keys in insertion order, so findRequirements scans patterns in
			// the order they were added and the earliest equivalent pattern wins. Re-putting an
			// existing key replaces its value but keeps its original position.
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(new LinkedHashMap<String, AccessControlRequirements>());
		}
		
		/**
		 * Field access helpers for the requirements map; they only forward to the interface
		 * accessors on ref.
		 */
		public static Map ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(IAccessController ref) {
			return ref.ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements();
		}
		
		public static void ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(IAccessController ref, Map f){
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(f);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "accessesPerResource", modifiers = Modifier.PRIVATE)
		public static void ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(IAccessController ref){
			// A Hashtable rejects null keys and null values with NullPointerException, so a null
			// verifier or a null join point string can never be cached. Its methods are
			// synchronized individually, not as a check-then-put pair.
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(new Hashtable<String, AccessVerifier>());
		}
		
		public static Map ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(IAccessController ref) {
			return ref.ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource();
		}
		
		public static void ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(IAccessController ref, Map f){
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(f);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "isDebugActive", modifiers = Modifier.PRIVATE)
		public static void ajc$interFieldInit$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(IAccessController ref) {
			// Debug output starts disabled; setDebugActive is the only way the shown code turns it
			// on.
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(false);
		}
		
		public static boolean ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(IAccessController ref) {
			return ref.ajc$interFieldGet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive();
		}
		
		public static void ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(IAccessController ref, boolean f){
			ref.ajc$interFieldSet$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(f);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getPermissionsRequirements", modifiers = Modifier.PUBLIC)
		public static Map/*<String, AccessControlRequirements>*/ ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getPermissionsRequirements(IAccessController ref){ 
			// Returns the live map, not a copy, so callers that modify it change what
			// findRequirements sees.
			return ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(ref);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getPermissionsRequirements", modifiers = Modifier.PUBLIC)
		public static Map/*<String, AccessControlRequirements>*/ ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getPermissionsRequirements(IAccessController ref){ 
			// Calls through ref, so findRequirements picks up an implementer's own
			// getPermissionsRequirements when one is supplied.
			return ref.getPermissionsRequirements();
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setPermissionsRequirements", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setPermissionsRequirements(IAccessController ref, Map permissionsRequirements) {
			ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(ref, permissionsRequirements);
		}

		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setPermissionsRequirements", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setPermissionsRequirements(IAccessController ref, Map permissionsRequirements) {
			ref.setPermissionsRequirements(permissionsRequirements);
		}

		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addAccessControl", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addAccessControl(IAccessController ref, String joinpoint, AccessControlRequirements permissionSpecification){
			// A pattern that AdvisedJoinpointsLoader does not report as access controlled throws
			// before anything is stored, so the map only ever gains entries for controlled
			// resources.
			if(!AdvisedJoinpointsLoader.isSignaturePatternAccessControlled(joinpoint)){
				throw new NotAccessControlledResourceWithRequirementsException("Resource " + joinpoint + " is not access controlled. It should not have access control requirements.");
			}
			
			// Same-key registrations overwrite each other: adding requirements A and then B for
			// one pattern leaves only B.
			ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$permissionsRequirements(ref).put(joinpoint, permissionSpecification);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addAccessControl", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addAccessControl(IAccessController ref, String joinpoint, AccessControlRequirements permissionSpecification){
			ref.addAccessControl(joinpoint,permissionSpecification);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getXmlFilename", modifiers = Modifier.PUBLIC)
		public static String ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getXmlFilename(IAccessController ref) {
			// Fixed resource name used by loadAccessControlRequirementsFromXml through the
			// dispatch below, so an override of getXmlFilename redirects loading.
			return "zas-permissions.xml";
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getXmlFilename", modifiers = Modifier.PUBLIC)
		public static String ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getXmlFilename(IAccessController ref) {
			return ref.getXmlFilename();
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessesPerResource", modifiers = Modifier.PUBLIC)
		public static Map/*<String, AccessVerifier>*/ ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessesPerResource(IAccessController ref){ 
			// Returns the cache map itself, which accessVerifierClass checks with containsKey
			// before reading.
			return ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(ref);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessesPerResource", modifiers = Modifier.PUBLIC)
		public static Map/*<String, AccessVerifier>*/ ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessesPerResource(IAccessController ref){ 
			return ref.getAccessesPerResource();
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setAccessesPerResource", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setAccessesPerResource(IAccessController ref, Map accessesPerResource) {
			ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(ref, accessesPerResource);
		}

		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setAccessesPerResource", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setAccessesPerResource(IAccessController ref, Map accessesPerResource) {
			ref.setAccessesPerResource(accessesPerResource);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addNewAccessPerResource", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addNewAccessPerResource(IAccessController ref, String joinPoint, AccessVerifier accessVerifier){
			// Put on the Hashtable; a second verifier for the same join point string replaces the
			// first.
			ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(ref).put(joinPoint, accessVerifier);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "addNewAccessPerResource", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addNewAccessPerResource(IAccessController ref, String joinPoint, AccessVerifier accessVerifier){
			ref.addNewAccessPerResource(joinPoint, accessVerifier);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessVerifierPerResource", modifiers = Modifier.PUBLIC)
		public static AccessVerifier ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessVerifierPerResource(IAccessController ref, String joinPoint){
			// A null return means nothing has been cached for this string, because the Hashtable
			// cannot hold null values.
			return (AccessVerifier) ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessesPerResource(ref).get(joinPoint);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getAccessVerifierPerResource", modifiers = Modifier.PUBLIC)
		public static AccessVerifier ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessVerifierPerResource(IAccessController ref, String joinPoint){
			return ref.getAccessVerifierPerResource(joinPoint);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "handleSituationWhenAccessNotGranted", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$handleSituationWhenAccessNotGranted(IAccessController ref, JoinPoint.StaticPart enclosingStaticJP){
			// Denial always surfaces as an exception whose message is the static part's text, so
			// no caller of the default body continues past a refusal.
			throw new AuthorizationException(enclosingStaticJP.toString());
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "handleSituationWhenAccessNotGranted", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$handleSituationWhenAccessNotGranted(IAccessController ref, JoinPoint.StaticPart enclosingStaticJP){
			ref.handleSituationWhenAccessNotGranted(enclosingStaticJP);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "isDebugActive", modifiers = Modifier.PUBLIC)
		public static boolean ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(IAccessController ref) {
			return ajc$interFieldGetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(ref);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "isDebugActive", modifiers = Modifier.PUBLIC)
		public static boolean ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(IAccessController ref) {
			return ref.isDebugActive();
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setDebugActive", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setDebugActive(IAccessController ref, boolean val) {
			ajc$interFieldSetDispatch$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(ref, val);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "setDebugActive", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$setDebugActive(IAccessController ref, boolean val) {
			ref.setDebugActive(val);
		}

		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getArgumentsTypesFromMethodSignature", modifiers = Modifier.PUBLIC | Modifier.FINAL)
		public static Class[] ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getArgumentsTypesFromMethodSignature(IAccessController ref,String signature){
			// Takes the text between the first "(" and the first ")". For
			// "pkg.A.m(java.lang.String, java.lang.Integer)" this gives "java.lang.String,
			// java.lang.Integer". A signature with no ")" makes the end index -1, and substring
			// then throws StringIndexOutOfBoundsException.
			String arguments = signature.substring(signature.indexOf("(")+1, signature.indexOf(")"));
			
			// An empty argument list returns null rather than an empty array, so callers must
			// check for null before using the result.
			if(arguments.length() == 0)
				return null;
			
			List<Class> listOfArgumentsTypes = new ArrayList<Class>();
			
			// Consumes one comma-separated name per pass. In the example above the first pass
			// takes "java.lang.String" and leaves "java.lang.Integer" after trimming, and the
			// second pass takes the rest and empties the string, which ends the loop.
			while(arguments.length() != 0){
				String arg = "";
				int indexOfComma = arguments.indexOf(",");	
				if(indexOfComma != -1){
					arg = arguments.substring(0,indexOfComma);
					arguments = arguments.substring(indexOfComma + 1).trim();
				}else{
					// Only the final name is trimmed here; names before a comma are taken as cut,
					// with only the leading space of the remainder removed by the trim above.
					arg = arguments.trim();
					arguments = "";
				}
				
				try {
					// Class.forName resolves each name through the class loader. A name that does
					// not resolve is skipped, so the array can be shorter than the argument list,
					// and the positions of the later types shift.
					listOfArgumentsTypes.add(Class.forName(arg));
				} catch (ClassNotFoundException e) {
					// The failure is reported only while debug is active; otherwise it is dropped
					// silently.
					if (ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$isDebugActive(ref)){
						printMessageToStream(Level.ERROR, "ClassNotFoundException in getArgumentsTypesFromMethodSignature(): " + e);
					}
				}
			}
			
			return listOfArgumentsTypes.toArray(new Class[listOfArgumentsTypes.size()]);
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "getArgumentsTypesFromMethodSignature", modifiers = Modifier.PUBLIC | Modifier.FINAL)
		public static Class[] ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getArgumentsTypesFromMethodSignature(IAccessController ref,String signature){
			return ref.getArgumentsTypesFromMethodSignature(signature);
		}
				
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "accessVerifierClass", modifiers = Modifier.PUBLIC)
		public static AccessVerifier ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessVerifierClass(IAccessController ref,AccessControlRequirements requirements, JoinPoint accessEvent) 
			throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException{				
			// The cache is keyed by the event's long string, so a cache hit returns the stored
			// verifier whatever requirements are passed this time. A verifier class given on a
			// later call for the same join point is ignored.
			if(ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessesPerResource(ref).containsKey(accessEvent.toLongString())){
				return ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getAccessVerifierPerResource(ref, accessEvent.toLongString());
			}else{
			// Null requirements fall back to the base AccessVerifier class, which is also the
			// value mergeResourceWithTypeRequirements treats as unset.
			Class accessVerifierClass = requirements == null ? AccessVerifier.class : requirements.getAccessVerifierClass();
				
			// Instantiation goes through the dispatch so an implementer's body is used; any
			// reflective exception propagates, and then nothing is cached.
			AccessVerifier accessVerifier = (AccessVerifier) ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(ref, accessVerifierClass);
			
			// Cached only after a successful construction, so the next event with the same long
			// string takes the branch above.
			ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addNewAccessPerResource(ref, accessEvent.toLongString(), accessVerifier);
			
			return accessVerifier;
			}
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "accessVerifierClass", modifiers = Modifier.PUBLIC)
		public static AccessVerifier ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$accessVerifierClass(IAccessController ref,AccessControlRequirements requirements, JoinPoint accessEvent) 
		throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException{	return ref.accessVerifierClass(requirements,accessEvent);}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "instantiateAccessVerifierClass", modifiers = Modifier.PRIVATE)
		public static Object ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(IAccessController ref,Class accessVerifierClass) 
				throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException{
			// An inner class needs an instance of its enclosing class, which is passed as the
			// constructor's first parameter. The enclosing class is built by the same method, so
			// nesting of any depth is resolved recursively from the outside in.
			if(accessVerifierClass.isMemberClass() && !Modifier.isStatic(accessVerifierClass.getModifiers())){
				// Each level of nesting adds one recursive call. A verifier class Outer.Inner,
				// with Inner not static, first builds Outer through this same method and then
				// passes it to Inner's constructor.
				Class enclosingClass = accessVerifierClass.getEnclosingClass();	
				Object enclosingClassInstance = ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(ref, enclosingClass);
				
				// getConstructor finds only public constructors, so the inner verifier must expose
				// a public constructor whose single declared parameter is its enclosing class.
				Constructor accessVerifierCtor = accessVerifierClass.getConstructor(enclosingClass);
				return accessVerifierCtor.newInstance(enclosingClassInstance);
			}else{
				// Top-level and static nested classes need an accessible no-argument constructor. Class.newInstance
				// passes on any exception that constructor throws.
				return accessVerifierClass.newInstance();
			}		
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "instantiateAccessVerifierClass", modifiers = Modifier.PRIVATE)
		public static Object ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(IAccessController ref,Class accessVerifierClass) 
		throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException{ return ref.ajc$interMethodDispatch2$pt_elsanor_ci_zas_authorization_IAccessController$instantiateAccessVerifierClass(accessVerifierClass);}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "loadAccessControlRequirementsFromXml", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$loadAccessControlRequirementsFromXml(IAccessController ref){
			// The processor is loaded with the file name before its specification is read, so the
			// map fetched next reflects that file.
			AccessControlRequirementProcessor.load(ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getXmlFilename(ref));
			
			Map externalRequirementsSpecification = AccessControlRequirementProcessor.getExternalRequirementsSpecification();
			Set externalResources = externalRequirementsSpecification.keySet();
			
			// Registers every external resource in turn; addAccessControl throws for one that is
			// not access controlled, which stops the loop and keeps only the entries already
			// added.
			for(Iterator resourcesIt = externalResources.iterator(); resourcesIt.hasNext();){
				String resource = (String) resourcesIt.next();
				ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$addAccessControl(ref, resource, (AccessControlRequirements)externalRequirementsSpecification.get(resource));
			}
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "loadAccessControlRequirementsFromXml", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$loadAccessControlRequirementsFromXml(IAccessController ref) {ref.loadAccessControlRequirementsFromXml();}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "findRequirements", modifiers = Modifier.PUBLIC)
		public static AccessControlRequirements ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$findRequirements(IAccessController ref,String signatureWithoutReturnType){
			// Fetched through the dispatch, so an implementer's getPermissionsRequirements decides
			// which map is searched.
			Map/*<String, AccessControlRequirements>*/ requirements = ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$getPermissionsRequirements(ref);
			
			Set keys = requirements.keySet();
			
			// Linear scan in the map's iteration order; with the default LinkedHashMap the first
			// pattern added that is equivalent to the signature is returned, even if later
			// patterns also match.
			for(Iterator keysIt = keys.iterator(); keysIt.hasNext();){
				String key = (String) keysIt.next();
				
				if(ExpressionParser.areExpressionsEquivalent(key,signatureWithoutReturnType)){
					return (AccessControlRequirements)requirements.get(key);
				}
			}
			// Null signals no match, and mergeCodeWithExternalRequirements uses it to keep the
			// requirements it was given.
			return null;
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "findRequirements", modifiers = Modifier.PUBLIC)
		public static AccessControlRequirements ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$findRequirements(IAccessController ref,String signatureWithoutReturnType){ return ref.findRequirements(signatureWithoutReturnType);}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeResourceWithTypeRequirements", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeResourceWithTypeRequirements(IAccessController ref, JoinPoint accessEvent, AccessControlRequirements classRequirements){
			// Nothing happens for null requirements or for requirements not marked inherited.
			// Otherwise each value that classRequirements leaves at its default is taken, in
			// place, from the requirements declared on the accessed member's type.
			if(classRequirements != null && classRequirements.isInherited()){
				// Looks up the requirements declared for the member's type from the event
				// signature and kind. Each check below reads reqs only when classRequirements
				// still holds the default for that value.
				AccessControlRequirements reqs = Util.getClassAccessControlRequirementsFor(accessEvent.getSignature(), (ProtectedResourceKind.convertToEnum(accessEvent.getKind())));
				
				// RESOURCE_SIGNATURE is the marker for requirements left unset on the resource.
				// With requirements "#" and a type declaring some expression E, the resource ends
				// up with E, while any other string is kept unchanged.
				if(classRequirements.getRequirements().equals(RESOURCE_SIGNATURE)){
					classRequirements.setRequirements(reqs.getRequirements());
				}
				
				// The base AccessVerifier class counts as unset, so only a resource with no
				// verifier class of its own takes the type's class.
				if(classRequirements.getAccessVerifierClass() == AccessVerifier.class){
					classRequirements.setAccessVerifierClass(reqs.getAccessVerifierClass());
				}
				
				// DEEP is treated as the default depth, so a resource that states DEEP explicitly
				// also takes the type's depth.
				if(classRequirements.getDepth() == Depth.DEEP){
					classRequirements.setDepth(reqs.getDepth());
				}
				
				// The type's trusts are used only when the resource names none; the two sets are
				// not combined.
				if(classRequirements.getTrusts().isEmpty()){
					classRequirements.setTrusts(reqs.getTrusts());
				}
				
				// A resource already marked suspicious stays suspicious, and one that is not takes
				// the type's flag, so the result is suspicious when either side is.
				if(!classRequirements.isSuspicious()){
					classRequirements.setSuspicious(reqs.isSuspicious());
				}
			}
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeResourceWithTypeRequirements", modifiers = Modifier.PUBLIC)
		public static void ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeResourceWithTypeRequirements(IAccessController ref, JoinPoint accessEvent, AccessControlRequirements classRequirements) {ref.mergeResourceWithTypeRequirements(accessEvent,classRequirements);}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeCodeWithExternalRequirements", modifiers = Modifier.PUBLIC)
		public static AccessControlRequirements ajc$interMethod$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeCodeWithExternalRequirements(IAccessController ref, JoinPoint accessEvent, AccessControlRequirements requirements){
			AccessControlRequirements foundRequirements = null;
			
			// The return type is removed from the long signature before matching, so stored
			// patterns are written without it. A found entry replaces the given requirements
			// entirely rather than merging values.
			if ((foundRequirements = ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$findRequirements(ref, Util.discardReturnTypeFromSignature(accessEvent.getSignature().toLongString()))) != null){
				requirements = foundRequirements;
			}
			// Without a match the caller's requirements come back unchanged, including null, which
			// accessVerifierClass turns into the base verifier class.
			return requirements;
		}
		
		@ajcITD(targetType = "pt.elsanor.ci.zas.authorization.IAccessController", name = "mergeCodeWithExternalRequirements", modifiers = Modifier.PUBLIC)
		public static AccessControlRequirements ajc$interMethodDispatch1$pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl$pt_elsanor_ci_zas_authorization_IAccessController$mergeCodeWithExternalRequirements(IAccessController ref, JoinPoint accessEvent, AccessControlRequirements requirements) {return ref.mergeCodeWithExternalRequirements(accessEvent, requirements);}
		
		/**
		 * Throws when the static initialiser failed to create the instance, with the recorded
		 * failure as the cause.
		 */
		public static AccessControllerImpl aspectOf() {
			if (ajc$perSingletonInstance == null) {
				throw new NoAspectBoundException("pt_elsanor_ci_zas_authorization_IAccessController$AccessControllerImpl", ajc$initFailureCause);
			}
			return ajc$perSingletonInstance;
		}
		
		/**
		 * Lets callers test for the singleton without catching the exception that aspectOf would
		 * throw.
		 */
		public static boolean hasAspect() {
			return ajc$perSingletonInstance != null;
		}
		
		/**
		 * Called only from the static initialiser, so the singleton is created at most once per
		 * class load.
		 */
		private static void ajc$postClinit() {
			ajc$perSingletonInstance = new AccessControllerImpl();
		}
	}
}
