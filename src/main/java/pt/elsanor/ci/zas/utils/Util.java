package pt.elsanor.ci.zas.utils;

import java.lang.annotation.Annotation;

import org.aspectj.lang.Signature;

import pt.elsanor.ci.zas.authorization.AccessControlRequirements;
import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;
import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;
import pt.elsanor.ci.zas.authorization.exceptions.NotAnnotatedTypeException;

public final class Util {

	public static String RESOURCE_SIGNATURE = "#";
	
	private final static String END_ARRAY_TYPE_PATTERN = ";";
	
	private final static String BEGIN_ARRAY_TYPE_PATTERN = "[L";
	
	private final static String OPEN_ARRAY_PATTERN = "[";
	
	private final static String ARRAY_PATTERN = "[]";
	
	private final static String DOLLAR = "$";
	
	private final static String INIT = "<init>";
	
	private final static String COMMA = ",";
	
	private final static String CLOSE_PARENTHESIS = ")";
	
	private final static String DOT = ".";
	
	private final static String SPACE = " ";
	
	private final static String OPEN_PARENTHESIS = "(";
	
	/**
	 * Primitive types defined in the language.
	 *
	 */
	public static enum PrimitiveType {
		
		/**
		 * getPrimitive matches against toString, which lower-cases these names, so only the Java
		 * keyword spellings are recognised.
		 */
		BOOLEAN, BYTE, INT, FLOAT, DOUBLE, SHORT, LONG, CHAR;
		
		private boolean isArrayType;
		
		private PrimitiveType() {
			this(true);
		}
		
		private PrimitiveType(boolean isArrayType) {
		}
		
		/**
		 * Matching is case-sensitive. Any non-primitive name, including class names, returns null.
		 */
		public static PrimitiveType getPrimitive(String type) {

			for (PrimitiveType primitiveType : values()) {
				if(type.equals(primitiveType.toString()))
						return primitiveType;
			}
			return null;
		}

		/**
		 * The result depends on the array flag, so setArrayType must be called first.
		 */
		public Class getPrimitiveTypeClass() {
			switch (this) {
				case BOOLEAN:
					return isArrayType()? boolean[].class : boolean.class;
				case BYTE:
					return isArrayType()? byte[].class : byte.class;
				case INT:
					return isArrayType()? int[].class : int.class;
				case FLOAT:
					return isArrayType()? float[].class : float.class;
				case DOUBLE:
					return isArrayType()? double[].class : double.class;
				case SHORT:
					return isArrayType()? short[].class : short.class;
				case LONG:
					return isArrayType()? long[].class : long.class;
				case CHAR:
					return isArrayType()? char[].class : char.class;
				default:
					throw new RuntimeException("There is no class for this primitive type: "+this);
			}
		}
		
		@Override
		public String toString() {
			switch (this) {
				case BOOLEAN:
				case BYTE:
				case INT:
				case FLOAT:
				case DOUBLE:
				case SHORT:
				case LONG:
				case CHAR:
					// The lower-cased name is the form getPrimitive compares against, such as
					// "int".
					return name().toLowerCase();
				default:
					return "";
			}
		}

		private boolean isArrayType() {
			return isArrayType;
		}

		private void setArrayType(boolean isArrayType) {
			this.isArrayType = isArrayType;
		}
	};

	/**
	 * Discards the return type of the signature of a protected resource.
	 * 
	 * @param signature - The signature extracted during the aspect processing.
	 * @return The signature without return type.
	 */
	public static String discardReturnTypeFromSignature(String signature) {
		/* The return type is between the identifiers
		 * of the signature and the character '(', if the 
		 * protected resource is a method.
		 */
		String signatureWOReturnType = signature;
		
		int indexOfOpenParenthesis = signature.indexOf(Util.OPEN_PARENTHESIS);
		// A field signature has no parentheses and keeps only what follows the last space, so "int
		// pkg.Foo.x" becomes "pkg.Foo.x".
		if(indexOfOpenParenthesis == -1) // It is a Field
			return signature.substring(signature.lastIndexOf(SPACE)+1);
		
		/*  Otherwise the protected resource is 
		 * a method or a constructor so we have to 
		 * discard the return type */

		int indexOfSpace = signature.indexOf(SPACE);
		/*
		 * Note that the method may contain a space 
		 * before the parameter list
		 */
		if(indexOfSpace > indexOfOpenParenthesis || indexOfSpace == -1)
			return signatureWOReturnType;
	
		// This strips every space-separated token before '(', covering modifiers and the return
		// type. So "public static void pkg.A.m(int)" becomes "pkg.A.m(int)".
		while (indexOfSpace < indexOfOpenParenthesis && indexOfSpace != -1) {
			signatureWOReturnType = signatureWOReturnType.substring(indexOfSpace+1);
			indexOfSpace = signatureWOReturnType.indexOf(SPACE);
			indexOfOpenParenthesis = signatureWOReturnType.indexOf(OPEN_PARENTHESIS);
		}
		return signatureWOReturnType;
	}
	
	/**
	 * Extracts the fully qualified type name of a type declaring a protected resource.
	 * @param signature - The signature extracted during the aspect processing..
	 * @param isConstructorSignature - A flag indicating if the signature belong to a constructor 
	 * @return A string with the fully qualified type name.
	 */
	public static String getClassNameFromSignatureWithoutReturnType(String signature, boolean isConstructorSignature) {
		String signatureWOReturnType = discardReturnTypeFromSignature(signature);
		/* Discard the arguments of the signature if exists */
		if(signatureWOReturnType.contains(OPEN_PARENTHESIS))
			signatureWOReturnType = 
					signatureWOReturnType.substring(0, 
							signatureWOReturnType.indexOf(OPEN_PARENTHESIS));
		
		/*  The class name is what is after the return type and before
		 * the last dot if the signature is a Field or a Method. 
		 * Or is what is after the return type and 
		 * before the first '<init>' if it is a constructor */
		if(isConstructorSignature) {
			// "pkg.Foo.<init>" is cut at its last dot to give "pkg.Foo". A constructor signature
			// without "<init>", like "pkg.Foo(int)", already is the class name once its arguments
			// are dropped.
			if(signature.contains(INIT))
				return signatureWOReturnType.substring(0, 
						signatureWOReturnType.lastIndexOf(DOT)); 
			else
				return signatureWOReturnType;
		} else {
			// "pkg.Foo.bar" gives "pkg.Foo". The name must contain a dot, otherwise the substring
			// call throws.
			signatureWOReturnType = 
					signatureWOReturnType.substring(0, 
							signatureWOReturnType.lastIndexOf(DOT));
			return signatureWOReturnType;
		}		
	}
	
	/**
	 * Extracts the argument types names of the constructor or method.
	 * If it is a attribute returns null.
	 * @param signature - The signature extracted during the aspect processing.
	 * @return A string containing the arguments of the protected resource or null if
	 * the signature corresponds to an attribute of a class.
	 */
	public static String getArgumentTypesNames(String signature) {
		if(!signature.contains(OPEN_PARENTHESIS))
			return null;
		// Only the text between the first '(' and the first ')' is taken, so "m(int, long)" gives
		// "int, long" and "m()" gives "".
		return signature.substring(signature.
				indexOf(OPEN_PARENTHESIS) + 1, signature
				.indexOf(CLOSE_PARENTHESIS));
	}
	
	/**
	 * Extracts the method or attribute name of a protected resource.
	 * @param signature - The signature extracted during the aspect processing..
	 * @param isConstructorSignature - A flag indicating if the signature belong to a constructor
	 * @return A String with the name.
	 */
	public static String getMethodOrAttributeName(String signature, boolean isConstructorSignature) {
		// "void pkg.Foo.bar(int)" gives "bar". A constructor signature containing "<init>" is cut
		// just before it, then at the last dot.
		String signatureWOReturnType = discardReturnTypeFromSignature(signature);
		/* The method name is what is between the return type and the character '(' 
		 * if the signature is related with a method. */
		if(signatureWOReturnType.contains(OPEN_PARENTHESIS)) {
			/* A constructor signature is cut at '<init>', 
			 * any other signature at the character '(' */
			if(isConstructorSignature && signature.contains(INIT))
				signatureWOReturnType = signatureWOReturnType
						.substring(0, signatureWOReturnType.indexOf(INIT));
			else
				signatureWOReturnType = signatureWOReturnType
						.substring(0, signatureWOReturnType.indexOf(OPEN_PARENTHESIS));
		}
		signatureWOReturnType = signatureWOReturnType
				.substring(signatureWOReturnType.lastIndexOf(DOT)+1);
		return signatureWOReturnType;
	}
	
	/**
	 * Builds an array to arguments types required for method 
	 * and constructor look up.
	 * @param argTypesNames - A string resulting from the invokation of the 
	 * method {@link Util#getArgumentTypesNames(String)}.
	 * @return The method arguments as server for look up methods and constructors. 
	 * @throws ClassNotFoundException - If the signature contains a type that cannot be
	 * found through its fully qualified name. 
	 * 
	 */
	public static Class[] buildParameterTypesFrom(String argTypesNames) throws ClassNotFoundException {
		// A null argument (a field) gives null, while an empty string (no arguments) gives an
		// empty array. Callers can tell the two apart.
		if(argTypesNames == null)
			return null;
		if(argTypesNames.length() == 0)
			return new Class[0];
		
		String[] argsTypesArray = argTypesNames.split(COMMA);
		Class[] result = new Class[argsTypesArray.length]; 
		for (int i = 0; i < argsTypesArray.length; i++) {
			// Trimming is needed because splitting "int, long" on the comma leaves " long".
			String argType = argsTypesArray[i].trim();
			try {
				boolean isArray = isArray(argType);
				// One '[' for each dimension after the first, so "int[][]" gives "[".
				String moreDimensions = isArray ? argType.substring(argType.indexOf(ARRAY_PATTERN) + ARRAY_PATTERN.length()).replace(ARRAY_PATTERN, OPEN_ARRAY_PATTERN) : "";
				if(isArray)
					argType = getTypeFromArray(argType);

				PrimitiveType primType = PrimitiveType
										.getPrimitive(argType);
				if(primType != null) {
					// The array flag must be set immediately before getPrimitiveTypeClass, because
					// the same enum constant answers both the scalar and the array lookup.
					synchronized (primType) {
						primType.setArrayType(isArray);
						result[i] = primType.getPrimitiveTypeClass();
					}
					if(moreDimensions.length() > 0)
						result[i] = Class.forName(moreDimensions + result[i].getName());
				} else {
					if(isArray)
						argType = moreDimensions+BEGIN_ARRAY_TYPE_PATTERN+argType+END_ARRAY_TYPE_PATTERN;
					result[i] = Class.forName(argType);
				}
			} catch (ClassNotFoundException e) {
				/* One of the arguments may be an inner class,
				 * so lets figure out what is the correct 
				 * form for inner classes. */
				result[i] = tryToInstantiateIfInnerClass(argType);
			}
		}
		return result;
	}
	
	private static boolean isArray(String argType) {
		if(argType.endsWith(ARRAY_PATTERN))
			return true;
		return false;
	}
	
	private static String getTypeFromArray(String argType) {
		return argType.substring(0, argType.indexOf(OPEN_ARRAY_PATTERN));
	}

	/**
	 * This replaces dots with '$' one at a time from the right, trying each form.
	 * "pkg.Outer.Inner" tries "pkg.Outer$Inner", then "pkg$Outer$Inner".
	 */
	private static Class tryToInstantiateIfInnerClass(String signature) 
																throws ClassNotFoundException {	
		int indexOfLastDot;
		String signatureWOReturnType = signature;
		
		while(signatureWOReturnType.lastIndexOf(DOT) != -1) {
			indexOfLastDot = signatureWOReturnType.lastIndexOf(DOT);
			signatureWOReturnType = signatureWOReturnType.substring(0, 
						indexOfLastDot)+DOLLAR+signatureWOReturnType.substring(indexOfLastDot+1);
			try {
				return Class.forName(signatureWOReturnType);
			} catch (ClassNotFoundException e) {
				// Not found at this nesting level, try the next one
			}
		}
		throw new ClassNotFoundException(signature);
	}
	
	/**
	 * Builds the access control requirements for a protected 
	 * resource corresponding to a class member.
	 * @param signature - The resource signature.
	 * @return The set of defined permissions.
	 */
	public static AccessControlRequirements 
								getClassAccessControlRequirementsFor(Signature signature, 
										ProtectedResourceKind protectedResourceKind) {
		// The annotation is read from the declaring type, not the member. METHOD_EXECUTION uses
		// AccessControlled, FIELD_SET uses AccessControlledForModifying, and every other kind uses
		// AccessControlledForQuerying.
		if(protectedResourceKind == ProtectedResourceKind.METHOD_EXECUTION) {
			AccessControlled classAccessControlled = 
					(AccessControlled) signature.getDeclaringType().
							getAnnotation(AccessControlled.class);
			checkIfAnnotationIsNull(classAccessControlled);
			return AccessControlRequirements.buildFrom(
					classAccessControlled, protectedResourceKind);
		} else if(protectedResourceKind == ProtectedResourceKind.FIELD_SET) {
			AccessControlledForModifying classAccessControlled = 
					(AccessControlledForModifying) signature.getDeclaringType().
							getAnnotation(AccessControlledForModifying.class);
			checkIfAnnotationIsNull(classAccessControlled);
			return AccessControlRequirements.buildFrom(
					classAccessControlled, protectedResourceKind);
		} else {
			AccessControlledForQuerying classAccessControlled = 
					(AccessControlledForQuerying) signature.getDeclaringType().
							getAnnotation(AccessControlledForQuerying.class);
			checkIfAnnotationIsNull(classAccessControlled);
			return AccessControlRequirements.buildFrom(
					classAccessControlled, protectedResourceKind);
		}
	}

	/**
	 * A missing class-level annotation raises NotAnnotatedTypeException rather than passing null
	 * on to buildFrom.
	 */
	private static void checkIfAnnotationIsNull(Annotation requirement) {
		if(requirement == null)
			throw new NotAnnotatedTypeException();
	}
	
}
