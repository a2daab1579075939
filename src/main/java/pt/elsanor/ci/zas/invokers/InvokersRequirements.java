/*
 * Holds the invoker list and protected resource kind for one access check. Each annotation factory
 * copies that annotation's value() array, so every annotation type yields the same shape, while
 * the kind-only factory leaves the list null.
 */
package pt.elsanor.ci.zas.invokers;

import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;

public class InvokersRequirements {
	private String[] invokers;
	private ProtectedResourceKind joinPointType;
	
	private InvokersRequirements(String[] invokers, ProtectedResourceKind joinPointType) {
		super();
		this.invokers = invokers;
		this.joinPointType = joinPointType;
	}
	
	public static InvokersRequirements buildFrom(Invokers invokers, ProtectedResourceKind protectedResourceKind){
		// With the annotation's default, the array holds a single empty string.
		return new InvokersRequirements(invokers.value(), protectedResourceKind);
	}

	public static InvokersRequirements buildFrom(InvokersForModifying invokersForModifying, ProtectedResourceKind protectedResourceKind){
		return new InvokersRequirements(invokersForModifying.value(), protectedResourceKind);
	}

	public static InvokersRequirements buildFrom(InvokersForQuerying invokersForQuerying, ProtectedResourceKind protectedResourceKind){
		return new InvokersRequirements(invokersForQuerying.value(), protectedResourceKind);
	}

	/**
	 * With a null list, a check can succeed only through an XML entry for the accessed signature.
	 */
	public static InvokersRequirements buildFrom(ProtectedResourceKind protectedResourceKind){
		return new InvokersRequirements(null, protectedResourceKind);
	}

	
	public String[] getInvokers() {
		return invokers;
	}
	public void setInvokers(String[] invokers) {
		this.invokers = invokers;
	}
	public ProtectedResourceKind getJoinPointType() {
		return joinPointType;
	}
	public void setJoinPointType(ProtectedResourceKind joinPointType) {
		this.joinPointType = joinPointType;
	}
	
	
}
