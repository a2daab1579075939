/*
 * Package-private string constants for the editor classes. Most are keys passed to
 * ResourceBundleManager.getText for localised titles, labels and error messages; the rest are
 * literal values. As compile-time constants they are copied into every class that imports them
 * statically, so changing a value means recompiling those classes too.
 */
package pt.elsanor.ci.xml.editor;

public abstract class XmlEditorConstants {
	
    /**
     * Starting directory of both file choosers, resolved against the process working directory.
     */
    static final String DOT = "."; //$NON-NLS-1$

    static final String EMPTY_STRING = ""; //$NON-NLS-1$

    static final String PASSWORD_BLOCK = "##"; //$NON-NLS-1$

    static final String PBEWITH_MD5AND_DES = "PBEWithMD5AndDES"; //$NON-NLS-1$

    static final String PT_ELSANOR_CI_XML_EDITOR_XML_EDITOR_DIALOG = 
        "pt.elsanor.ci.xml.editor.XmlEditorDialog"; //$NON-NLS-1$

    static final String COURIER_NEW = "Courier New"; //$NON-NLS-1$

    static final String DEFAULT = "default"; //$NON-NLS-1$

    static final String DIALOG_PASS = "dialog.pass"; //$NON-NLS-1$

    static final String DIALOG_TITLE = "dialog.title"; //$NON-NLS-1$

    static final String EDITOR_TITLE = "editor.title"; //$NON-NLS-1$

    static final String TAG = "tag"; //$NON-NLS-1$

    static final String TEXT = "text"; //$NON-NLS-1$

    static final String COMMENT = "comment"; //$NON-NLS-1$

    /**
     * The texts these three keys resolve to double as action commands in
     * XmlEditor.actionPerformed, so they must stay distinct.
     */
    static final String BUTTON_OK = "button.ok"; //$NON-NLS-1$

    static final String BUTTON_REFRESH = "button.refresh"; //$NON-NLS-1$

    static final String BUTTON_CANCEL = "button.cancel"; //$NON-NLS-1$

    static final String CONFIRM_EXIT = "confirm.exit"; //$NON-NLS-1$

    static final String CONFIRM_EXIT_QUESTION = "confirm.exit.question"; //$NON-NLS-1$

    static final String MENU_FILE = "menu.file"; //$NON-NLS-1$

    static final String MENU_FILE_NEW = "menu.file.new"; //$NON-NLS-1$

    static final String MENU_FILE_OPEN = "menu.file.open"; //$NON-NLS-1$

    static final String MENU_FILE_SAVE = "menu.file.save"; //$NON-NLS-1$

    static final String MENU_FILE_EXIT = "menu.file.exit"; //$NON-NLS-1$

    /**
     * On Open this message comes before a fresh password prompt; on Save it ends the attempt.
     */
    static final String ERROR_WRONG_PASSWORD = "error.wrong.password"; //$NON-NLS-1$

    static final String ERROR_WRITING_FILE = "error.writing.file"; //$NON-NLS-1$

    static final String ERROR_READING_FILE = "error.reading.file"; //$NON-NLS-1$

    static final String ERROR_INVALID_KEY_SPEC = "error.invalid.key.spec"; //$NON-NLS-1$

    static final String ERROR_NO_SUCH_ALGORITHM = "error.no.such.algorithm"; //$NON-NLS-1$

    static final String ERROR_NO_SUCH_PADDING = "error.no.such.padding"; //$NON-NLS-1$

    static final String ERROR_INVALID_ALGORITHM_PARAMETER = 
        "error.invalid.algorithm.parameter"; //$NON-NLS-1$

    static final String MESSAGE_XML_EDITOR_INTRO = 
        "message.xml.editor.intro"; //$NON-NLS-1$

}
