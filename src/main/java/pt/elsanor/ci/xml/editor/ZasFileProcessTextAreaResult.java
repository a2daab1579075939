package pt.elsanor.ci.xml.editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * TextPane showing the result of the validation/processing of a zas-permissions XML file.
 *
 */
public class ZasFileProcessTextAreaResult extends JEditorPane {
	private static final long serialVersionUID = 1L;
	/**
	 * The maps are static and keyed by line number. A second report of the same kind on the same
	 * line replaces the first. LinkedHashMap keeps the order in which the parser reported the
	 * lines.
	 */
	private static Map<Integer, String> fatalMessageLines = new LinkedHashMap<Integer, String>();
	private static Map<Integer, String> errorMessageLines = new LinkedHashMap<Integer, String>();
	private static Map<Integer, String> warningMessageLines = new LinkedHashMap<Integer, String>();

	/** JAXP attribute used to configure the schema language for validation */
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	/** JAXP attribute used to specify the schema source files */
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	/** W3C XML Schema language URI */
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	/** Location of zas-permissions file schema */
	private static final String ZAS_PERMISSIONS_SCHEMA = "zas-permissions-schema.xsd";
	/** Array of schema files to use during validation */
	private static final String[] schemas = new String[]{ZAS_PERMISSIONS_SCHEMA};

	public ZasFileProcessTextAreaResult(){
		super();
		this.setEditable(false);
	}

	/**
	 * When data is edited in the text pane it is required to execute this method with the new xml bytes to refresh the <code>DocumentBuilder</code> results.
	 * <p></p>
	 * @param xmlBytes bytes that represents the actual xml data used for the edition document. 
	 */
	public void refresh(byte[] xmlBytes)
	{
		// This must run before parsing. MyErrorHandler writes into the static maps, so entries
		// from the previous refresh would otherwise be shown again.
		resetParseProcess();

		//Passing validation schema
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		//To set the DocumentBuilderFactory namespaceAware feature is indispensable to enable schema validation against xsd schemas
		factory.setNamespaceAware(true); 
		// Turning validation on and setting the schema language attribute makes the parser check
		// the document against W3C XML Schema rather than a DTD. The schemaSource array names the
		// xsd files to use.
		factory.setValidating(true);
		factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		factory.setAttribute(JAXP_SCHEMA_SOURCE, schemas);

		//Do not resolve external entities from the edited document
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {}

		try {
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			documentBuilder.setErrorHandler(new MyErrorHandler());
			// Every report reaches MyErrorHandler before any exception leaves parse(). After a
			// fatal error the parse stops, and the pane shows only what the handler recorded.
			documentBuilder.parse(new ByteArrayInputStream(xmlBytes));
		}
		catch (ParserConfigurationException e) {}
		catch (SAXException e) {}
		catch (IOException e) {}

		//Transform log information to text result
		buildParseProcessResult();
	}

	/**
	 * Processing the resulting Maps of each kind of logged errors for setting text lines in this control;
	 */
	private void buildParseProcessResult(){
		// Output order is fatal messages, then errors, then warnings, each group in reporting
		// order. Each entry is one line, for example "Line 12: FATAL: ...".
		Set<Integer> fatalLines = fatalMessageLines.keySet();
		for(Integer line : fatalLines) {
			setText(getText() + "Line " + line +  ": " + fatalMessageLines.get(line) + "\n");
		}
		Set<Integer> errorLines = errorMessageLines.keySet();
		for(Integer line : errorLines) { 
			setText(getText() + "Line " + line +  ": " + errorMessageLines.get(line) + "\n");
		}
		Set<Integer> warningLines = warningMessageLines.keySet();
		for(Integer line : warningLines) {
			setText(getText() + "Line " + line +  ": " + warningMessageLines.get(line) + "\n");
		}
	}

	/**
	 * Cleanup the parse processing informations
	 */
	private void resetParseProcess(){
		fatalMessageLines = new LinkedHashMap<Integer, String>();
		errorMessageLines = new LinkedHashMap<Integer, String>();
		warningMessageLines = new LinkedHashMap<Integer, String>();
		// buildParseProcessResult appends to the current text, so the pane must start empty.
		setText("");
	}

	/**
	 * Custom XML parsing error handler. 
	 *
	 */
	private static class MyErrorHandler implements ErrorHandler {	

		/**
		 * Records each report under its line number. error and warning return normally, so parsing
		 * goes on after them.
		 */
		MyErrorHandler() {}

		/**
		 * Error handler to report errors
		 */
		public void error(SAXParseException e) throws SAXException {
			errorMessageLines.put(e.getLineNumber(), "ERROR: " + e.getMessage());
		}

		/**
		 * Error handler to report fatal errors
		 */
		public void fatalError(SAXParseException e) throws SAXException {
			fatalMessageLines.put(e.getLineNumber(), "FATAL: " + e.getMessage());
		}

		/**
		 * Error handler to report warnings
		 */
		public void warning(SAXParseException e) throws SAXException {
			warningMessageLines.put(e.getLineNumber(), "WARNING: " + e.getMessage());
		}
	}
}
