package pt.elsanor.ci.xml.editor;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts of the editor's windows, from the XmlEditorDialog bundle.
 */
public final class ResourceBundleManager {

	private static final ResourceBundle BUNDLE =
		ResourceBundle.getBundle(XmlEditorConstants.PT_ELSANOR_CI_XML_EDITOR_XML_EDITOR_DIALOG, Locale.ENGLISH);

	private ResourceBundleManager() {
	}

	public static String getText(String key) {
		return BUNDLE.getString(key);
	}
}
