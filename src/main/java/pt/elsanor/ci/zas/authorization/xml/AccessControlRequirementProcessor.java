/*
 * Reads an encrypted XML access policy from the classpath, decrypts it with a password taken from
 * a properties file, validates it against an XSD and fills two static maps keyed by resource name,
 * one holding access control requirements and one holding sets of invokers. load is the entry
 * point: it resolves the file, skips it when the timestamp is unchanged, decrypts it through
 * askForPassword and hands the text to parseDocument. parseDocument walks each resource element
 * and feeds every child to processEntryLine, which writes into static scratch fields shared by one
 * resource. After each resource, one of the add methods stores the result and
 * resetAccessControlRequirementsValues restores the defaults. All state is static and shared by
 * every call.
 */
package pt.elsanor.ci.zas.authorization.xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import pt.elsanor.ci.pas.AccessVerifier;
import pt.elsanor.ci.xml.editor.Reader;
import pt.elsanor.ci.zas.authorization.AccessControlRequirements;
import pt.elsanor.ci.zas.authorization.Depth;
import pt.elsanor.ci.zas.authorization.ProtectedResourceKind;

public class AccessControlRequirementProcessor {
	
	/* Get password */
	private static final String ZAS_PROPERTIES = "zas.properties";
	/**
	 * Key looked up in zas.properties to obtain the decryption password.
	 */
	private static final String PASSWORD = "password";

	/* XML block */
	public static final String RESOURCE = "resource";
	/**
	 * Attributes read from each resource element: NAME becomes the map key and TYPE is converted
	 * to a ProtectedResourceKind.
	 */
	public static final String NAME = "name";
	public static final String TYPE = "type";
	
	// Classes related with the policy file
	private static AccessControlRequirementProcessor instance = new AccessControlRequirementProcessor();
	/**
	 * Last modification time of the policy file seen by a load; 0 means no file has been processed
	 * yet, so the first load always parses.
	 */
	private static long lastModifiedDate = 0;
	/**
	 * Tree from the last successful parse, exposed through getDoc.
	 */
	private static Document doc;

	/* Resource + permissions to access resource */
	private static Map<String, AccessControlRequirements> externalRequirementsSpecification = new LinkedHashMap<>();
	/**
	 * Both maps keep document order; a repeated resource name keeps its first position but takes
	 * the later value. A load only adds or replaces entries and never removes them.
	 */
	private static Map<String, Set<String>> externalInvokersSpecification = new LinkedHashMap<>();

	/* XML Validation*/
	public static final String DEFAULT_FILENAME = "zas-permissions.xml";
	/**
	 * JAXP property names that make the parser validate against a W3C XML Schema given by resource
	 * name.
	 */
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String ZAS_PERMISSIONS_SCHEMA = "zas-permissions-schema.xsd";
	/**
	 * Array form accepted by the schemaSource property, which allows several schemas.
	 */
	private static final String[] schemas = new String[] { ZAS_PERMISSIONS_SCHEMA };
		
	/* XML Parsing Variables */
	private static String resourceName;
	/**
	 * Scratch values for the resource being parsed, filled by processEntryLine and reset after
	 * each resource. An empty permissionRequirements is what sends a resource to the invokers map
	 * instead of the requirements map, so it must start empty.
	 */
	private static String permissionRequirements = "";
	private static String actions;
	private static ProtectedResourceKind protectedResourceKind;
	/**
	 * Verifier used when a resource names none.
	 */
	private static Class<? extends AccessVerifier> accessVerifierClass = AccessVerifier.class;
	private static boolean isInherited;
	/**
	 * Depth used when a resource has no depth element.
	 */
	private static Depth depth = Depth.DEEP;
	private static boolean isSuspicious;
	private static Set<String> setOfInvokers = new HashSet<String>();
	private static List<Class> trustedClasses = new ArrayList<Class>();

	
	/**
	 * True when nothing has been processed yet or the stored timestamp differs from the file's;
	 * for example, stored 1000 and file 1000 gives false, so the load becomes a no-op.
	 */
	private boolean isInitialTimeOrFileHasChanged(long fileLastModifiedDate) {
		if (lastModifiedDate == 0 || lastModifiedDate != fileLastModifiedDate) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks the given name up on the classpath and falls back to zas-permissions.xml when it is
	 * absent; returns null when neither resource exists or the URL cannot become a File.
	 */
	private File loadFile(String filename) {
		try {
			URL url = getClass().getClassLoader().getResource(filename) == null ? getClass().getClassLoader().getResource(DEFAULT_FILENAME) : getClass().getClassLoader().getResource(filename);
			return url != null ? new File(url.toURI()) : null; 
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// A policy inside an archive is no file: it is not loaded.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns a reader over the decrypted file, or null when no password is configured or
	 * decryption setup fails; each failure is printed and swallowed, so callers only ever see
	 * null.
	 */
	private BufferedReader askForPassword(File file) {
		String password = readPassword();
		if (password == null)
			return null;
		try {
			return new BufferedReader(Reader.getCipherIn(file, password));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			readPassword();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Reads the password property from zas.properties; when that resource is missing, props.load
	 * receives null and throws NullPointerException, which the RuntimeException branch reports,
	 * and null is returned. A missing key also yields null.
	 */
	private String readPassword() {
		String password = null;
		try {
			Properties props = new Properties();
			try (InputStream settings = getClass().getClassLoader().getResourceAsStream(ZAS_PROPERTIES)) {
				props.load(settings);
			}
			
			password = props.getProperty(PASSWORD);
			return password;
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			System.err.println("Runtime Exception: " + e);
		}
		
		return password;
	}
	

	/**
	 * Loads the encrypted XML policy file, if it is new or has changed, and fills the
	 * access control requirements and invokers declared in it.
	 */
	private void loadExternalRequirementsSpecification(String filename) throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException {
		// With no file resolved, nothing is loaded and the maps keep their current contents.
		File file = loadFile(filename);
		
		if (file == null || !file.exists()) {
			return;
		}
		
		// The timestamp is recorded before decryption and parsing, so if this load fails
		// afterwards, it is not attempted again until the file changes.
		if (isInitialTimeOrFileHasChanged(file.lastModified())) {
			lastModifiedDate = file.lastModified();
		} else {
			return;
		}

		System.out.println("Processing XML file...");
		BufferedReader br = askForPassword(file);
		if (br == null) {
			System.err.println("You have no access to the policy file document.");
			return;
		}
			
		// readLine drops line terminators, so the lines are joined with none between them: the
		// markup still parses, but a text value that spans two lines loses the break between them.
		StringBuffer content = new StringBuffer("");
		String line = null;
		while ((line = br.readLine()) != null) {
			content.append(line);
		}
		
		// Creates document in memory and maintains the parse tree
		parseDocument(new ByteArrayInputStream(content.toString().getBytes()));
		return;
	}
	
	/**
	 * Parses the policy document into a schema-validated DOM tree and registers,
	 * for each resource, either its access control requirements or its set of invokers.
	 */
	private static void parseDocument(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);
		// Any DOCTYPE is refused, so the document cannot declare a DTD or entities.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    try {
	        // Setting the schema language turns validation to XSD; without it, setValidating would
	        // expect a DTD, which the feature above forbids.
	        factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	        factory.setAttribute(JAXP_SCHEMA_SOURCE, schemas);
	        
	        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
	        // A document that breaks the schema is refused, not loaded.
	        documentBuilder.setErrorHandler(new DefaultHandler() {
	        	@Override
	        	public void error(SAXParseException e) throws SAXException {
	        		throw e;
	        	}
	        });
			// doc is replaced as soon as parsing succeeds, before any resource is read.
			doc = documentBuilder.parse(inputStream);
			
			// Only direct children of the root whose local name is resource are processed;
			// whitespace text and comment nodes have a null local name and are skipped.
			for (Node resource = doc.getDocumentElement().getFirstChild(); resource != null; resource = resource.getNextSibling()) {
				if (resource.getLocalName() != null && resource.getLocalName().equals(RESOURCE)) {
					
					// Obtain resource attributes
					if (resource.getAttributes() != null) {
						resourceName = resource.getAttributes().getNamedItem(NAME).getNodeValue();
						protectedResourceKind = ProtectedResourceKind
							.convertToEnum(resource.getAttributes().getNamedItem(TYPE).getNodeValue());
					}
					
					// Process resource child nodes
					NodeList resourceChildNodes = resource.getChildNodes();
					// Every child, including whitespace text, goes to processEntryLine, which
					// ignores nodes without a local name.
					for (int i = 0; i != resourceChildNodes.getLength(); i++) {
						processEntryLine(resourceChildNodes.item(i));
					}
					
					// A resource whose permission-requirements text is non-empty becomes a
					// requirements entry; otherwise, including an empty element, it becomes an
					// invokers entry, possibly with an empty set. Both paths reset the scratch
					// fields.
					if (permissionRequirements.length() > 0) {
						addEntryToAccessControlRequirements(resourceName, permissionRequirements, actions, accessVerifierClass, depth, trustedClasses, isInherited, isSuspicious, protectedResourceKind);
					} else {
						addEntryToInvokers(resourceName, setOfInvokers);
					}
				}
			}
        } catch (IllegalArgumentException e) {
        	// The resources after this one are not read; the next load starts from the defaults.
        	resetAccessControlRequirementsValues();
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints and swallows checked parse, I/O and class-loading exceptions, so a failed load and a
	 * skipped one look the same to the caller; unchecked exceptions other than the
	 * IllegalArgumentException handled in parseDocument reach the caller.
	 */
	public static void load(String filename) {
		try {
			instance.loadExternalRequirementsSpecification(filename);
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Updates the scratch field named by one element; trusts and set-of-invokers recurse into
	 * their children, so the trusted-class and invoker entries nested in them are collected. The
	 * lookup uses the node name, which includes any namespace prefix, so tags must be written
	 * unprefixed to match.
	 */
	private static void processEntryLine(Node node) throws ClassNotFoundException {
		if (node.getLocalName() == null)
			return;
		
		AccessControlRequirementElement element = AccessControlRequirementElement.convertToEnum(node.getNodeName());
		String nodeValue = node.getTextContent();
		NodeList resourceChildNodes;
		
		switch (element) {
		case PERMISSION_REQUIREMENTS:
			permissionRequirements = nodeValue;
			break;
			
		case ACTIONS:
			actions = nodeValue;
			break;
			
		case ACCESS_VERIFIER_CLASS:
			// A class name not found on the classpath throws ClassNotFoundException, which ends
			// the parse and reaches load.
			accessVerifierClass = (Class<? extends AccessVerifier>) Class.forName(nodeValue);
			break;
			
		case TRUSTS:
			resourceChildNodes = node.getChildNodes();
			for (int i = 0; i != resourceChildNodes.getLength(); i++) {
				processEntryLine(resourceChildNodes.item(i));
			}
			break;
	
		case TRUSTED_CLASS:
			trustedClasses.add(Class.forName(nodeValue));
			break;

		case INHERITED:
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, such
			// as "yes", gives false.
			isInherited = Boolean.valueOf(nodeValue);
			break;

		case DEPTH:
			// Depth.valueOf needs the exact constant name, for example "DEEP"; any other value
			// throws IllegalArgumentException, which parseDocument catches, so the remaining
			// resources are not read.
			depth = Depth.valueOf(nodeValue);
			break;

		case SUSPICIOUS:
			isSuspicious = Boolean.valueOf(nodeValue);
			break;

		case SET_OF_INVOKERS:
			resourceChildNodes = node.getChildNodes();
			for (int i = 0; i != resourceChildNodes.getLength(); i++) {
				processEntryLine(resourceChildNodes.item(i));
			}
			break;
			
		case INVOKER:
			// Duplicate invoker names collapse into one entry in the set.
			setOfInvokers.add(nodeValue);
			break;

		// TYPE has no case here because the kind comes from the resource attribute, not from a
		// child element.
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * Builds the requirements object, stores it under the resource name (replacing any earlier
	 * entry with the same name) and then clears the scratch fields for the next resource.
	 */
	private static void addEntryToAccessControlRequirements(String resource, String requirements, String actions,
			Class<? extends AccessVerifier> accessVerifierClass, Depth depth, List<Class> trustedClasses, boolean isInherited, boolean isSuspicious, ProtectedResourceKind protectedResourceKind) {

		AccessControlRequirements accessControlRequirements = AccessControlRequirements.buildFrom(requirements, actions,
				accessVerifierClass, depth, trustedClasses, isInherited, isSuspicious, protectedResourceKind);
		externalRequirementsSpecification.put(resource, accessControlRequirements);
		resetAccessControlRequirementsValues();
	}
	
	/**
	 * Stores the collected set under the resource name, replacing any earlier invokers entry with
	 * that name.
	 */
	private static void addEntryToInvokers(String resource, Set<String> invokers) {
		externalInvokersSpecification.put(resource, invokers);
		// Restores defaults for the next resource, with a new set because the current one is now
		// held by the invokers map.
		resetAccessControlRequirementsValues();
	}


	/**
	 * Restores the same defaults the fields start with, except that resourceName and actions
	 * become empty strings instead of null.
	 */
	private static void resetAccessControlRequirementsValues() {
		resourceName = "";
		permissionRequirements = "";
		actions = "";
		protectedResourceKind = null;
		accessVerifierClass = AccessVerifier.class;
		isInherited = false;
		depth = Depth.DEEP;
		isSuspicious = false;
		trustedClasses = new ArrayList<Class>();
		setOfInvokers = new HashSet<String>();
	}
	


	/**
	 * Returns the live map, so changes made by the caller affect later lookups and loads.
	 */
	public static Map<String, AccessControlRequirements> getExternalRequirementsSpecification() {
		return externalRequirementsSpecification;
	}

	/**
	 * Replaces the map that later loads add to; after a null argument, the next put throws
	 * NullPointerException.
	 */
	public static void setExternalRequirementsSpecification(Map<String, AccessControlRequirements> externalRequirementsSpecification) {
		AccessControlRequirementProcessor.externalRequirementsSpecification = externalRequirementsSpecification;
	}


	/**
	 * Returns the live invokers map, which is shared in the same way.
	 */
	public static Map<String, Set<String>> getExternalInvokersSpecification() {
		return externalInvokersSpecification;
	}


	public static void setExternalInvokersSpecification(Map<String, Set<String>> externalInvokersSpecification) {
		AccessControlRequirementProcessor.externalInvokersSpecification = externalInvokersSpecification;
	}


	/**
	 * Null until a document has been parsed; after that, the tree of the last parse, even if
	 * reading its resources stopped early.
	 */
	public static Document getDoc() {
		return doc;
	}
}
