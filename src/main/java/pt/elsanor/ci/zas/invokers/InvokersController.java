/*
 * Enforces invoker rules at runtime: before a call to an @Invokers method or constructor, a write
 * to an @InvokersForModifying field, or a read of an @InvokersForQuerying field, the matching
 * advice checks that the code doing the access is one of the allowed invoker methods, and throws
 * NotAllowedInvokerException if it is not. Each advice turns its annotation and join point kind
 * into an InvokersRequirements. It passes that, with the accessed signature and the enclosing
 * signature, to isInvokerInRequirements. That method reloads the XML permissions on every check,
 * and an XML entry for the accessed signature takes precedence over the annotation's list.
 */
package pt.elsanor.ci.zas.invokers;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint.EnclosingStaticPart;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;
import pt.elsanor.ci.zas.authorization.xml.AccessControlRequirementProcessor;
import pt.elsanor.ci.zas.invokers.exceptions.MethodNotFoundException;
import pt.elsanor.ci.zas.invokers.exceptions.NotAllowedInvokerException;
import pt.elsanor.ci.zas.utils.Util;

@Aspect
public abstract class InvokersController {

	/**
	 * Keyed by accessed signature in the form passed to isInvokerInRequirements, with invoker
	 * signatures as values; each load reassigns the field rather than merging into it.
	 */
	private Map<String, Set<String>> externalInvokersSpecification = new LinkedHashMap<>();
	/**
	 * Every load uses this name until captureXmlFilename stores the one returned by
	 * IAccessController.getXmlFilename().
	 */
	private String xmlFilename = "zas-permissions.xml";

	/**************** POINTCUTS ****************/
	@Pointcut("call(@pt.elsanor.ci.zas.invokers.Invokers * *..*.*(..))")
	private void callsToMethodsWithDeclaredInvokers() {}

	@Pointcut("call(@pt.elsanor.ci.zas.invokers.Invokers *..*.new(..))")
	private void callsToConstructorsWithDeclaredInvokers() {}

	/**
	 * Writes are matched through the modifying annotation and reads through the querying one, so a
	 * field's write and read invoker lists are separate.
	 */
	@Pointcut("set(@pt.elsanor.ci.zas.invokers.InvokersForModifying * *..*.*)")
	private void setsToFieldsWithDeclaredInvokers() {}
	
	@Pointcut("get(@pt.elsanor.ci.zas.invokers.InvokersForQuerying * *..*.*)")
	private void getsToFieldsWithDeclaredInvokers() {}

	@Pointcut("setsToFieldsWithDeclaredInvokers()")
	private final void accessToResourcesWithDeclaredInvokersForModifying() {}
	
	@Pointcut("getsToFieldsWithDeclaredInvokers()")
	private final void accessToResourcesWithDeclaredInvokersForQuerying() {}
	
	@Pointcut("(callsToMethodsWithDeclaredInvokers() || callsToConstructorsWithDeclaredInvokers())")
	private final void accessToResourcesWithDeclaredInvokers() {}

	/**
	 * A public union of the three access kinds; each advice below uses a narrower pointcut so it
	 * can bind its own annotation type.
	 */
	@Pointcut("(accessToResourcesWithDeclaredInvokersForModifying() || "
			+ "accessToResourcesWithDeclaredInvokersForQuerying() || "
			+ "accessToResourcesWithDeclaredInvokers())")
	public void accessToResourcesWithSetOfInvokers() {}

	/**
	 * checkGeneralAccess applies this to join points without any invokers annotation, so what it
	 * selects is whatever CommonPointcuts.none() matches.
	 */
	@Pointcut("pt.elsanor.ci.common.pointcuts.CommonPointcuts.none()")
	public void invokersResourcesSpecification() {}
	
	/**************** ADVICE ****************/
	
	@AfterReturning(pointcut = "execution(public String pt.elsanor.ci.zas.authorization.IAccessController.getXmlFilename())", returning = "getXmlFilename", argNames = "getXmlFilename")
	public void captureXmlFilename(String getXmlFilename) {
		// Any check made after this advice runs loads permissions from the returned name.
		this.xmlFilename = getXmlFilename;
	}
	
	@SuppressAjWarnings({ "adviceDidNotMatch" })
	@Before(value = "(accessToResourcesWithDeclaredInvokersForModifying() && @annotation(invokers))", argNames = "invokers")
	public void checkModifyingAccess(InvokersForModifying invokers, StaticPart joinPointStaticPart, EnclosingStaticPart enclosingJoinPointStaticPart) {
		
		// The accessed field's signature and the enclosing signature are compared in the form
		// produced by Util.discardReturnTypeFromSignature; throwing in before advice stops the
		// write, so the field keeps its old value.
		if (!isInvokerInRequirements(
				Util.discardReturnTypeFromSignature(joinPointStaticPart.getSignature().toLongString()), 
				InvokersRequirements.buildFrom(invokers, ProtectedResourceKind.convertToEnum(joinPointStaticPart.getKind())), 
				enclosingJoinPointStaticPart)) {
			
			throw new NotAllowedInvokerException();
		}
	}
	
	@SuppressAjWarnings({ "adviceDidNotMatch" })
	@Before(value = "(accessToResourcesWithDeclaredInvokersForQuerying() && @annotation(invokers))", argNames = "invokers")
	public void checkQueryingAccess(InvokersForQuerying invokers, StaticPart joinPointStaticPart, EnclosingStaticPart enclosingJoinPointStaticPart) {
		
		// This is the same check as for writes, but it uses the querying annotation's list, and
		// throwing here stops the read.
		if (!isInvokerInRequirements(
				Util.discardReturnTypeFromSignature(joinPointStaticPart.getSignature().toLongString()),
				InvokersRequirements.buildFrom(invokers, ProtectedResourceKind.convertToEnum(joinPointStaticPart.getKind())), 
				enclosingJoinPointStaticPart)) {
			
			throw new NotAllowedInvokerException();
		}
	}

	@SuppressAjWarnings({ "adviceDidNotMatch" })
	@Before(value = "(accessToResourcesWithDeclaredInvokers() && @annotation(invokers))", argNames = "invokers")
	public void checkInvokersAccess(Invokers invokers, StaticPart joinPointStaticPart, EnclosingStaticPart enclosingJoinPointStaticPart) {
		
		// For a call, the enclosing static part is the code containing the call, so the caller's
		// signature must be listed; on refusal the target is never entered.
		if (!isInvokerInRequirements(
				Util.discardReturnTypeFromSignature(joinPointStaticPart.getSignature().toLongString()), 
				InvokersRequirements.buildFrom(invokers, ProtectedResourceKind.convertToEnum(joinPointStaticPart.getKind())), 
				enclosingJoinPointStaticPart)) {
			
			throw new NotAllowedInvokerException();
		}
	}

	@SuppressAjWarnings({ "adviceDidNotMatch" })
	@Before(value = "(invokersResourcesSpecification() && (!(callsToMethodsWithDeclaredInvokers() || callsToConstructorsWithDeclaredInvokers())"
			+ " && (!getsToFieldsWithDeclaredInvokers() && !setsToFieldsWithDeclaredInvokers())))")
	public void checkGeneralAccess(StaticPart joinPointStaticPart, EnclosingStaticPart enclosingJoinPointStaticPart) {
		
		// There is no annotation here, so the requirements carry no invoker list and the XML entry
		// for the signature decides access.
		if (!isInvokerInRequirements(
				Util.discardReturnTypeFromSignature(joinPointStaticPart.getSignature().toLongString()), 
				InvokersRequirements.buildFrom(ProtectedResourceKind.convertToEnum(joinPointStaticPart.getKind())), 
				enclosingJoinPointStaticPart)) {
			
			throw new NotAllowedInvokerException();
		}
	}

	/**************** AUXILIARY METHODS ****************/

	private void loadInvokersFromXml() {
		// Runs on every access check, using whatever name xmlFilename holds at that moment.
		AccessControlRequirementProcessor.load(xmlFilename);
		externalInvokersSpecification = AccessControlRequirementProcessor.getExternalInvokersSpecification();
	}

	private final boolean isInvokerInRequirements(String joinPointSignatureWithoutReturnType, InvokersRequirements invokersRequirements, StaticPart enclosingStaticPart) {
		
		loadInvokersFromXml();
		
		// The caller's identity is the signature of the method or constructor whose code performs
		// the access.
		String signatureWithoutReturnType = Util.discardReturnTypeFromSignature(enclosingStaticPart.getSignature().toLongString());
		
		// Example: if the XML maps "a.B.m(int)" to {"a.C.run()"}, that set replaces the
		// annotation's list for calls to m, even when the annotation names other invokers.
		Set<String> xmlSpecifiedInvokers = externalInvokersSpecification.get(joinPointSignatureWithoutReturnType); 
		
		return (xmlSpecifiedInvokers != null ? 
				isInvokerInRequirementsAux(xmlSpecifiedInvokers.toArray(new String[xmlSpecifiedInvokers.size()]), signatureWithoutReturnType)
				: isInvokerInRequirementsAux(invokersRequirements.getInvokers(), signatureWithoutReturnType));
	}

	private boolean isInvokerInRequirementsAux(String[] invokers, String signatureWithoutReturnType) {
		
		// Entries are validated in list order before they are compared. An entry that names no
		// declared method throws MethodNotFoundException if it comes before the match, and entries
		// after the first match are never validated.
		for (String invoker : invokers) {
			if (!isInvokerAMethod(invoker))
				throw new MethodNotFoundException("Invoker " + invoker + " is not a method");
			else if(invoker.equals(signatureWithoutReturnType)) {
				return true;
			}
		}
		
		// Reached when the list is empty or no entry equals the caller's signature, which makes
		// the advice throw NotAllowedInvokerException.
		return false;
	}

	private boolean isInvokerAMethod(String invoker) {
		
		// The class name is everything before the last dot ahead of the argument list. For
		// example, "a.b.C.m(a.D)" gives "a.b.C".
		String invokerName = invoker.contains("(") ? invoker.substring(0, invoker.indexOf("(")) : invoker;
		String invokerClassSignature = invokerName.substring(0, invokerName.lastIndexOf("."));
		Class<?>  invokerClass;
		try {
			// Loading by name also runs the invoker class's static initialization if it has not
			// run yet.
			invokerClass = Class.forName(invokerClassSignature);
			
			//search methods in the given class
			for (Method declaredMethod : invokerClass.getDeclaredMethods()) {
				// Only methods declared in that exact class are searched, not inherited ones. The
				// full text, including parameter types, must match, so an invoker written without
				// its parameter list is reported as not a method.
				if(getMethodSignatureWithoutAnyReturnValues(declaredMethod).equals(invoker)){
					return true;
				}
			}
			
		} catch (ClassNotFoundException e) {
			// An unknown class also counts as not a method, so the caller throws
			// MethodNotFoundException.
			return false;
		}
		
		return false;
	}
	
	private String getMethodSignatureWithoutAnyReturnValues(Method declaredMethod){
		// Keeps the text after the last space of Method.toString once its throws clause is cut.
		// For example, "public void a.B.m(int) throws java.io.IOException" gives "a.B.m(int)".
		String withoutThrows = declaredMethod.toString().substring(0, declaredMethod.toString().indexOf(")") + 1);
		return withoutThrows.substring(withoutThrows.lastIndexOf(" ") +1);
	}
		
}
