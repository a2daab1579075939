/*
 * Builds an XML permission policy by reading advised-joinpoints.txt line by line and adding one
 * resource element per new signature and kind to a DOM document. main loads the policy through
 * AccessControlRequirementProcessor; processDocument then takes the loaded document, or a fresh
 * one with a zas root when none is loaded, and hands each parsed line to processLine. processLine
 * picks the method, constructor or field path. That path uses reflection to read the
 * access-control annotations and copies their values into child elements, or, when no annotation
 * is present, uses the signature itself as the permission requirement. After each line that
 * succeeds, the whole document is written to test.xml.
 */
package pt.elsanor.ci.zas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pt.elsanor.ci.zas.authorization.AccessControlled;
import pt.elsanor.ci.zas.authorization.AccessControlledForModifying;
import pt.elsanor.ci.zas.authorization.AccessControlledForQuerying;
import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;
import pt.elsanor.ci.zas.authorization.xml.AccessControlRequirementElement;
import pt.elsanor.ci.zas.authorization.xml.AccessControlRequirementProcessor;
import pt.elsanor.ci.zas.utils.Util;

/**
 * PolicyBuilder class implementation used to build the Security Policy document from the join points listed in the
 * "advised-joinpoints.txt" file, starting from the loaded "zas-permissions.xml" policy when one is available.
 * 
 *
 */
public class PolicyBuilder {

	/**
	 * Output file, resolved against the working directory; it is rewritten in full after each
	 * successfully processed line.
	 */
	private static final String TEST_XML = "test.xml";
	private static final String ZAS = "zas";
	private static final String HTTP_WWW_W3_ORG_2001_XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String ZAS_PERMISSIONS_SCHEMA_XSD = "zas-permissions-schema.xsd";
	private static final String XML_VERSION = "1.0";
	private static final String XSI_NO_NAMESPACE_SCHEMA_LOCATION = "xsi:noNamespaceSchemaLocation";
	private static final String XMLNS_XSI = "xmlns:xsi";
	/**
	 * Policy file loaded when main gets no argument.
	 */
	private static final String ZAS_PERMISSIONS_XML = "zas-permissions.xml";
	/**
	 * Input listing, read from the working directory; each line is expected to hold a signature,
	 * an equals sign, then the resource kind text.
	 */
	private static final String ADVISED_JOINPOINTS_TXT = "advised-joinpoints.txt";
	
	/**
	 * Only direct children of the root named "resource" are checked. A match needs the
	 * name attribute to equal the signature and the type attribute to convert to the same kind.
	 * Each resource element is expected to carry both name and type attributes.
	 */
	private static boolean isResourcePresent(Document doc, ProtectedResourceKind type, String signature){
		
		// Walks only the root's direct children in document order; text and whitespace nodes fail
		// the name test and are skipped. The scan runs again on every lookup, so its cost grows
		// with the number of resources already in the document.
		for(Node resource = doc.getDocumentElement().getFirstChild();resource != null; resource = resource.getNextSibling() ){
			// The node name, as elements built here by createElement have no local name.
			if(resource.getNodeName().equals("resource")){
				if(resource.getAttributes() != null){
					String localResourceName = resource.getAttributes().getNamedItem("name").getNodeValue();
					ProtectedResourceKind localType = ProtectedResourceKind.convertToEnum(resource.getAttributes().getNamedItem("type").getNodeValue());

					// Both parts must match, so the same signature stored once as FIELD_GET and
					// once as FIELD_SET counts as two separate resources.
					if(localResourceName.equals(signature) && localType == type)
						return true;
				}
			}
		}
		// Also reached when the root has no children, as in a freshly built document.
		return false;
	}
	
	/**
	 * Process a line of advised-joinpoints.txt file lines.
	 * @param doc org.w3c.dom.Document object instance the DOM document itself to be updated and later persisted on file
	 * @param signature java.lang.String the method or field signature
	 * @param resourceName java.lang.String method or field name to be introspected
	 * @param argTypesNames java.lang.String used to define the method's arguments
	 * @param protectedResourceKind instance of <code>ProtectedResourceKind</code> enum class keeping the line ProtectedResourceKind value (METHOD_EXECUTION, FIELD_SET or FIELD_GET)
	 * @param isConstructorSignature boolean value representing a flag for constructor signatures
	 */
	public static void processLine(Document doc, String signature, String className, String resourceName, String argTypesNames, ProtectedResourceKind protectedResourceKind, boolean isConstructorSignature) {

		// The listed reflection and transform failures are printed and swallowed, so the caller
		// goes on to the next line. Reflection fails before any element is added, so for such a
		// line the document is unchanged and the file is not rewritten; other unchecked exceptions
		// are not caught and propagate.
		try {
			// A null argument list marks a field join point; any non-null value marks a method or
			// constructor, and the constructor flag chooses between those two.
			if(argTypesNames != null){
				if(!isConstructorSignature)
					processMethodRequirements(doc, signature, className, resourceName, argTypesNames);
				else
					processConstructorRequirements(doc, signature, className, resourceName, argTypesNames);
			}
			else {
				// protectedResourceKind is consulted only on this path; the method and constructor
				// paths always record METHOD_EXECUTION.
				processFieldRequirements(doc, signature, className, resourceName, protectedResourceKind);
			}

			// write the content into xml file
			Source source = new DOMSource(doc);
			
			// The file is overwritten, not appended, so after the last line it holds the complete
			// document with every resource added so far, including those from the loaded policy.
			File file = new File(TEST_XML);
			
			Result result = new StreamResult(file);
			// A transformer created without a stylesheet is an identity transform, so the DOM is
			// serialized as it is.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);			
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	private static void processFieldRequirements(Document doc, String signature, String className, String resourceName, ProtectedResourceKind protectedResourceKind) throws NoSuchFieldException, ClassNotFoundException{
		// getDeclaredField finds fields of any visibility declared directly in that class, but not
		// inherited ones, so a field reached through a subclass name raises NoSuchFieldException.
		// Class.forName also initializes the class.
		Field field = Class.forName( className ).getDeclaredField( resourceName );
		
		// Both annotations are read whatever the kind; each is null when the field does not carry
		// it.
		AccessControlledForQuerying acfQ = field.getAnnotation( AccessControlledForQuerying.class );
		AccessControlledForModifying acfM = field.getAnnotation( AccessControlledForModifying.class );

		Element root = doc.getDocumentElement();
		// At most one of these two calls adds anything, since each checks for its own kind; any
		// other kind, including METHOD_EXECUTION, adds nothing.
		processFieldRequirementsForQuerying(doc, signature, acfQ, protectedResourceKind, root);
		processFieldRequirementsForModifying(doc, signature, acfM, protectedResourceKind, root);
	}

	private static void processFieldRequirementsForQuerying(Document doc, String signature, AccessControlledForQuerying acfQ, ProtectedResourceKind protectedResourceKind, Element root) {
		// Only FIELD_GET join points are recorded here; for other kinds the field's querying
		// annotation is ignored.
		if (protectedResourceKind == ProtectedResourceKind.FIELD_GET){
			if(acfQ != null){
				if(!isResourcePresent(doc, ProtectedResourceKind.FIELD_GET, signature)){ //Only proceed if current resoure was not already processed
					Element resource = doc.createElement( "resource" );
					resource.setAttribute( "name", signature);
					resource.setAttribute( "type", ProtectedResourceKind.FIELD_GET.toString());

					// Child order follows these appends: permission requirements, access verifier
					// class, optional trusts, inherited, suspicious. Field resources carry no
					// depth element.
					Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
					// Surrounding whitespace in the annotation value is trimmed before it is
					// stored.
					permissionRequirement.setTextContent(acfQ.value().trim());
					resource.appendChild(permissionRequirement);
					
					Element accessVerifierClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.ACCESS_VERIFIER_CLASS) );
					accessVerifierClass.setTextContent(acfQ.accessVerifierClass().getName());
					resource.appendChild(accessVerifierClass);
					
					// The trusts wrapper is added only when at least one class is trusted; an
					// empty array leaves it out entirely.
					if(acfQ.trusts().length != 0){
						Element trusts = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTS) );

						for(Class c : acfQ.trusts()){
							Element trustedClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTED_CLASS) );
							// Each trusted class is written by its binary name as Class.getName
							// returns it, so a nested class appears as Outer$Inner.
							trustedClass.setTextContent(c.getName());
							trusts.appendChild(trustedClass);
						}
					
						resource.appendChild(trusts);					
					}
					
					Element inherited = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.INHERITED) );
					inherited.setTextContent(String.valueOf(acfQ.inherited()));
					resource.appendChild(inherited);
					
					Element suspicious = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.SUSPICIOUS) );
					suspicious.setTextContent(String.valueOf(acfQ.suspicious()));
					resource.appendChild(suspicious);
					
					root.appendChild( resource );
				}
			}
			else{ //acfQ is null
				// Without an annotation the resource is still recorded, with the signature itself
				// as its permission requirement and no other child elements.
				if(!isResourcePresent(doc, ProtectedResourceKind.FIELD_GET, signature)){ //Only proceed if current resoure was not already processed
					Element resource = doc.createElement( "resource" );
					resource.setAttribute( "name", signature);
					resource.setAttribute( "type", ProtectedResourceKind.FIELD_GET.toString());

					Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
					permissionRequirement.setTextContent(signature);
					resource.appendChild(permissionRequirement);
					
					root.appendChild( resource );
				}
			}
		}

	}

	private static void processFieldRequirementsForModifying(Document doc, String signature, AccessControlledForModifying acfM, ProtectedResourceKind protectedResourceKind, Element root) {
		// Mirrors the querying method for FIELD_SET and the modifying annotation; the two must be
		// changed together to keep the element layout the same.
		if (protectedResourceKind == ProtectedResourceKind.FIELD_SET){
			if(acfM != null){
				if(!isResourcePresent(doc, ProtectedResourceKind.FIELD_SET, signature)){ //Only proceed if current resoure was not already processed
					Element resource = doc.createElement( "resource" );
					resource.setAttribute( "name", signature);
					resource.setAttribute( "type", ProtectedResourceKind.FIELD_SET.toString());

					Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
					permissionRequirement.setTextContent(acfM.value().trim());
					resource.appendChild(permissionRequirement);
					
					Element accessVerifierClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.ACCESS_VERIFIER_CLASS) );
					accessVerifierClass.setTextContent(acfM.accessVerifierClass().getName());
					resource.appendChild(accessVerifierClass);
					
					if(acfM.trusts().length != 0){
						Element trusts = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTS) );

						for(Class c : acfM.trusts()){
							Element trustedClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTED_CLASS) );
							trustedClass.setTextContent(c.getName());
							trusts.appendChild(trustedClass);
						}
					
						resource.appendChild(trusts);					
					}
					
					Element inherited = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.INHERITED) );
					inherited.setTextContent(String.valueOf(acfM.inherited()));
					resource.appendChild(inherited);
					
					Element suspicious = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.SUSPICIOUS) );
					suspicious.setTextContent(String.valueOf(acfM.suspicious()));
					resource.appendChild(suspicious);
									
					root.appendChild( resource );
				}
			}
			else{//acfM is null
				if(!isResourcePresent(doc, ProtectedResourceKind.FIELD_SET, signature)){ //Only proceed if current resoure was not already processed
					Element resource = doc.createElement( "resource" );
					resource.setAttribute( "name", signature);
					resource.setAttribute( "type", ProtectedResourceKind.FIELD_SET.toString());

					Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
					permissionRequirement.setTextContent(signature);
					resource.appendChild(permissionRequirement);
					
					root.appendChild( resource );
				}
			}
		}
	}
	
	
	private static void processMethodRequirements(Document doc, String signature, String className, String resourceName, String argTypesNames) throws NoSuchMethodException, ClassNotFoundException{
		// getMethod finds only public methods, inherited ones included;
		// Util.buildParameterTypesFrom turns argTypesNames into the parameter type array, and a
		// type that does not match surfaces as NoSuchMethodException.
		Method method = Class.forName(className).getMethod(resourceName, Util.buildParameterTypesFrom(argTypesNames));
		AccessControlled ac = method.getAnnotation(AccessControlled.class);
		
		Element root = doc.getDocumentElement();

		if(ac != null){
			if(!isResourcePresent(doc, ProtectedResourceKind.METHOD_EXECUTION, signature)){ //Only proceed if current resoure was not already processed
				Element resource = doc.createElement( "resource" );
				resource.setAttribute( "name", signature);
				resource.setAttribute( "type", ProtectedResourceKind.METHOD_EXECUTION.toString());

				Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
				permissionRequirement.setTextContent(ac.value().trim());
				resource.appendChild(permissionRequirement);
				
				Element accessVerifierClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.ACCESS_VERIFIER_CLASS) );
				accessVerifierClass.setTextContent(ac.accessVerifierClass().getName());
				resource.appendChild(accessVerifierClass);
				
				if(ac.trusts().length != 0){
					Element trusts = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTS) );

					for(Class c : ac.trusts()){
						Element trustedClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTED_CLASS) );
						trustedClass.setTextContent(c.getName());
						trusts.appendChild(trustedClass);
					}
				
					resource.appendChild(trusts);					
				}
				
				Element inherited = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.INHERITED) );
				inherited.setTextContent(String.valueOf(ac.inherited()));
				resource.appendChild(inherited);
				
				// Method and constructor resources add a depth element between inherited and
				// suspicious, holding the constant name of ac.depth().
				Element depth = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.DEPTH) );
				depth.setTextContent(ac.depth().name());
				resource.appendChild(depth);
				
				Element suspicious = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.SUSPICIOUS) );
				suspicious.setTextContent(String.valueOf(ac.suspicious()));
				resource.appendChild(suspicious);
				
				root.appendChild( resource );
			}
		}
		else{
			// An unannotated method is recorded with its signature as the only requirement.
			if(!isResourcePresent(doc, ProtectedResourceKind.METHOD_EXECUTION, signature)){ //Only proceed if current resoure was not already processed
				Element resource = doc.createElement( "resource" );
				resource.setAttribute( "name", signature);
				resource.setAttribute( "type", ProtectedResourceKind.METHOD_EXECUTION.toString());

				Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
				permissionRequirement.setTextContent(signature);
				resource.appendChild(permissionRequirement);
				
				root.appendChild( resource );
			}
		}
	}

	private static void processConstructorRequirements(Document doc, String signature, String className, String resourceName, String argTypesNames) throws NoSuchMethodException, ClassNotFoundException{
		// getConstructor finds only public constructors; resourceName plays no part in the lookup,
		// only the class and the parameter types.
		Constructor<?> constructor = Class.forName(className).getConstructor(Util.buildParameterTypesFrom(argTypesNames));
		AccessControlled ac = constructor.getAnnotation(AccessControlled.class);
		
		Element root = doc.getDocumentElement();

		if(ac != null){
			// Constructors share the METHOD_EXECUTION kind with methods, so a constructor and a
			// method whose signature texts are equal would be treated as one resource.
			if(!isResourcePresent(doc, ProtectedResourceKind.METHOD_EXECUTION, signature)){ //Only proceed if current resoure was not already processed
				Element resource = doc.createElement( "resource" );
				resource.setAttribute( "name", signature);
				resource.setAttribute( "type", ProtectedResourceKind.METHOD_EXECUTION.toString());

				Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
				permissionRequirement.setTextContent(ac.value().trim());
				resource.appendChild(permissionRequirement);
				
				Element accessVerifierClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.ACCESS_VERIFIER_CLASS) );
				accessVerifierClass.setTextContent(ac.accessVerifierClass().getName());
				resource.appendChild(accessVerifierClass);
				
				if(ac.trusts().length != 0){
					Element trusts = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTS) );

					for(Class c : ac.trusts()){
						Element trustedClass = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.TRUSTED_CLASS) );
						trustedClass.setTextContent(c.getName());
						trusts.appendChild(trustedClass);
					}
				
					resource.appendChild(trusts);					
				}
				
				Element inherited = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.INHERITED) );
				inherited.setTextContent(String.valueOf(ac.inherited()));
				resource.appendChild(inherited);
				
				Element depth = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.DEPTH) );
				depth.setTextContent(ac.depth().name());
				resource.appendChild(depth);
				
				Element suspicious = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.SUSPICIOUS) );
				suspicious.setTextContent(String.valueOf(ac.suspicious()));
				resource.appendChild(suspicious);
				
				root.appendChild( resource );
			}
		}
		else{
			if(!isResourcePresent(doc, ProtectedResourceKind.METHOD_EXECUTION, signature)){ //Only proceed if current resoure was not already processed
				Element resource = doc.createElement( "resource" );
				resource.setAttribute( "name", signature);
				resource.setAttribute( "type", ProtectedResourceKind.METHOD_EXECUTION.toString());

				Element permissionRequirement = doc.createElement( AccessControlRequirementElement.getName(AccessControlRequirementElement.PERMISSION_REQUIREMENTS) );
				permissionRequirement.setTextContent(signature);
				resource.appendChild(permissionRequirement);
				
				root.appendChild( resource );
			}
		}
	}

	private static void processDocument() throws IOException{
		// Whatever load left in the processor is reused, so resources already in the loaded policy
		// are found by isResourcePresent and not added again.
		Document document = AccessControlRequirementProcessor.getDoc();

		// A null document means no policy was loaded; a new document holding only the zas root is
		// built instead.
		if(document == null)
			document = initDocument(document);

		File file = new File(ADVISED_JOINPOINTS_TXT);
		// try-with-resources closes the reader even when processLine throws an unchecked
		// exception; an empty file adds nothing and leaves test.xml unwritten.
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line = null;

			while((line = in.readLine()) != null){
				// A line counts as a constructor wherever the text constructor- appears in it.
				boolean isConstructorSignature = line.contains("constructor-");
				// The signature is everything before the first equals sign; in a line without one,
				// indexOf returns -1 and substring throws, which ends the whole run.
				String signature = line.substring(0, line.indexOf("="));
				String className = Util.getClassNameFromSignatureWithoutReturnType(signature, isConstructorSignature);
				String argumentTypesNames = Util.getArgumentTypesNames( line );
				String resourceName = Util.getMethodOrAttributeName( signature, isConstructorSignature);
				// The text after the first equals sign is the kind, so a line reading
				// sig=FIELD_GET gives signature sig and passes FIELD_GET to convertToEnum.
				ProtectedResourceKind protectedResourceKind = ProtectedResourceKind.convertToEnum(line.substring(line.indexOf("=") + 1));

				processLine(document, signature, className, resourceName, argumentTypesNames, protectedResourceKind, isConstructorSignature );
			}
		}
	}
	
	/**
	 * The parameter is only overwritten. If parser configuration fails, the error is printed and
	 * the value passed in is returned, which is null when called from processDocument.
	 */
	private static Document initDocument(Document document) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			document = factory.newDocumentBuilder().newDocument();
			
			document.setXmlVersion(XML_VERSION);
			
			// The root is a plain zas element with no namespace; the xsi attributes name the
			// schema file by a relative name.
			Element zas =   document.createElement(ZAS);
			zas.setAttribute(XMLNS_XSI, HTTP_WWW_W3_ORG_2001_XMLSCHEMA_INSTANCE);
			zas.setAttribute(XSI_NO_NAMESPACE_SCHEMA_LOCATION, ZAS_PERMISSIONS_SCHEMA_XSD);
			document.appendChild(zas);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * An optional first argument replaces the default policy path; any further arguments are
	 * ignored.
	 */
	public static void main( String[] args ) throws IOException {		
		if(args.length == 0){
			AccessControlRequirementProcessor.load(ZAS_PERMISSIONS_XML);
		}
		else{
			AccessControlRequirementProcessor.load(args[0]);
		}
		
		// An IOException from reading the join point listing, such as a missing file, propagates
		// out of main, and the completion message is not printed.
		processDocument();
		System.out.println("Policy builder process complete.");
		// Ends the JVM even if non-daemon threads are still running.
		System.exit(0);
	}
}
