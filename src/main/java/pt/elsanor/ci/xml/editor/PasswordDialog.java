/*
 * Shows a modal password prompt and reports whether it was confirmed. showDialog blocks in
 * setVisible until close hides the dialog, and getPass then reads the text that was entered.
 */
package pt.elsanor.ci.xml.editor;

import static pt.elsanor.ci.xml.editor.ResourceBundleManager.getText;
import static pt.elsanor.ci.xml.editor.XmlEditorConstants.*;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Modal dialog asking for the password of a policy file.
 */
public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPasswordField passwordField = new JPasswordField(15);
	private boolean confirmed;

	public PasswordDialog() {
		// There is no owner frame; the true argument makes the dialog modal, which is what lets
		// showDialog wait.
		super((java.awt.Frame) null, getText(DIALOG_TITLE), true);
		JButton okButton = new JButton(getText(BUTTON_OK));
		JButton cancelButton = new JButton(getText(BUTTON_CANCEL));
		okButton.addActionListener(e -> close(true));
		// Pressing Enter in the field confirms, just as OK does.
		passwordField.addActionListener(e -> close(true));
		cancelButton.addActionListener(e -> close(false));
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel(getText(DIALOG_PASS)));
		getContentPane().add(passwordField);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);
		pack();
		setLocationRelativeTo(null);
	}

	private void close(boolean ok) {
		confirmed = ok;
		setVisible(false);
	}

	/**
	 * Shows the dialog until OK or Cancel; true on OK.
	 */
	public boolean showDialog() {
		// Reset on each call, so closing by the window frame, which hides the dialog without
		// calling close, returns false, and a reused dialog shows an empty field.
		confirmed = false;
		passwordField.setText("");
		setVisible(true);
		return confirmed;
	}

	public String getPass() {
		return new String(passwordField.getPassword());
	}
}
