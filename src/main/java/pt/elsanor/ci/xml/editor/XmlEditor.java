/*
 * Runs a Swing window for editing XML text: a styled editor pane on the right, a tree view on the
 * left and a parse-result strip below. A Refresh button re-parses the editor text into both views.
 * The File menu clears the editor, or picks a .xml file and asks for a password, then reads it in
 * through Reader.getCipherIn or writes the editor text out through Writer.getCipherOut. Closing
 * the window and File > Exit both open a modal confirmation whose OK ends the process. All
 * components and the chosen path are static fields shared by the frame and its inner handlers.
 */
package pt.elsanor.ci.xml.editor;

import static pt.elsanor.ci.xml.editor.ResourceBundleManager.getText;
import static pt.elsanor.ci.xml.editor.XmlEditorConstants.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.StyledEditorKit;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Handles the Refresh button and both confirmation buttons itself; each menu item has its own
 * inner handler class.
 */
public class XmlEditor extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field below is static, so the inner handlers read and replace them directly, and a
	 * second XmlEditor would take over the first one's components.
	 */
	private static XTree xTree;

	private static JEditorPane editorPane;

	private static ZasFileProcessTextAreaResult parsingProcessResult;

	private static JScrollPane jScroll;

	private static JScrollPane jScrollRt;

	private static JScrollPane jScrollBottom;

	private static JSplitPane horizontalSplitPane;
	private static JSplitPane verticalSplitPane;

	private static JButton refreshButton;

	private static WindowListener winClosing;

	private static JMenuBar menuBar;
	private static JMenu fileMenu;
	private static JMenuItem newItem, openItem, saveItem, exitItem;

	private static JDialog verifyDialog;
	private static JLabel question;
	private static JButton okButton, cancelButton;

	/**
	 * Absolute path from the last approved Open or Save dialog; it is set before askForPassword,
	 * which reads it, and is left unchanged by New.
	 */
	private static String fileName;

	private static final int FRAME_WIDTH = 700;
	private static final int FRAME_HEIGHT = 600;

	public XmlEditor() throws ParserConfigurationException {
		super();
		// Set locale
		setLocale(Locale.ENGLISH);
		setTitle(getText(EDITOR_TITLE));
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		int screenHeight = dim.height;
		int screenWidth = dim.width;
		// Centres the frame: on a 1920x1080 screen its origin is (610, 240).
		setBounds((screenWidth - FRAME_WIDTH) / 2, (screenHeight - FRAME_HEIGHT) / 2, FRAME_WIDTH, FRAME_HEIGHT);
		// Order matters: init sets BorderLayout before anything is added, the scroll panes must
		// exist before buildXtree fills jScroll and buildSplitPanes wraps them, and the refresh
		// button must exist before it is placed north.
		init();
		buildMenu();
		initDialogVariables(screenHeight, screenWidth);
		initRefreshButton();
		// Closing does nothing by itself; the listener added below shows the modal confirmation
		// instead, so only its OK ends the process.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		buildScrollBarsAndEditorAreas(screenWidth);
		buildXtree();

		buildSplitPanes();
		getContentPane().add(refreshButton, BorderLayout.NORTH);
		getContentPane().add(verticalSplitPane, BorderLayout.CENTER);
		validate();
		setVisible(true);
		winClosing = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				verifyDialog.setVisible(true);
			}
		};
		addWindowListener(winClosing);
	}

	private void buildSplitPanes() {
		// The tree sits left and the editor right, with the divider 200 px from the left; the
		// vertical split puts this pair above the parse result, with its divider 450 px down.
		horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jScroll, jScrollRt);
		horizontalSplitPane.setOneTouchExpandable(true);
		horizontalSplitPane.setDividerLocation(200);
		horizontalSplitPane.setPreferredSize(new Dimension(400, 300));
		verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, horizontalSplitPane, jScrollBottom);
		verticalSplitPane.setOneTouchExpandable(true);
		verticalSplitPane.setDividerLocation(450);
	}

	private void buildScrollBarsAndEditorAreas(int screenWidth) {
		jScroll = new JScrollPane();

		jScrollRt = new JScrollPane();

		jScrollBottom = new JScrollPane();
		// The bottom pane spans the screen width and keeps the parse result between 50 and 100 px
		// high.
		jScrollBottom.setMinimumSize(new Dimension(screenWidth, 50));
		jScrollBottom.setMaximumSize(new Dimension(screenWidth, 100));

		StyledEditorKit kit = new REXMLTypes.Kit();
		editorPane = new JEditorPane();
		editorPane.setEditorKit(kit);
		jScrollRt.getViewport().add(editorPane);

		parsingProcessResult = new ZasFileProcessTextAreaResult();
		jScrollBottom.getViewport().add(parsingProcessResult);

	}

	private void buildXtree() throws ParserConfigurationException {
		// NewMenuHandler repeats these tree settings when it builds a fresh tree, so keep both in
		// step.
		xTree = new XTree();
		xTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		xTree.setShowsRootHandles(true);
		xTree.setEditable(false);
		jScroll.getViewport().add(xTree);
	}

	private void initRefreshButton() {
		refreshButton = new JButton(getText(BUTTON_REFRESH));
		refreshButton.setBorder(BorderFactory.createRaisedBevelBorder());
		// actionPerformed tells this button apart by its label text.
		refreshButton.addActionListener(this);
	}

	private void initDialogVariables(int screenHeight, int screenWidth) {
		// Modal, so setVisible(true) blocks the caller until Cancel hides it or OK exits; it is
		// centred like the frame, at (860, 490) on a 1920x1080 screen.
		verifyDialog = new JDialog(this, getText(CONFIRM_EXIT), true);
		verifyDialog.setBounds((screenWidth - 200) / 2, (screenHeight - 100) / 2, 200, 100);
		question = new JLabel(getText(CONFIRM_EXIT_QUESTION));
		okButton = new JButton(getText(BUTTON_OK));
		okButton.addActionListener(this);
		cancelButton = new JButton(getText(BUTTON_CANCEL));
		cancelButton.addActionListener(this);
		verifyDialog.getContentPane().setLayout(new FlowLayout());
		verifyDialog.getContentPane().add(question);
		verifyDialog.getContentPane().add(okButton);
		verifyDialog.getContentPane().add(cancelButton);
		verifyDialog.setVisible(false);
	}

	private void init() {
		setBackground(Color.lightGray);
		getContentPane().setLayout(new BorderLayout());
	}

	private void buildMenu() {
		fileMenu = new JMenu(getText(MENU_FILE));
		newItem = new JMenuItem(getText(MENU_FILE_NEW));
		newItem.addActionListener(new NewMenuHandler());
		openItem = new JMenuItem(getText(MENU_FILE_OPEN));
		openItem.addActionListener(new OpenMenuHandler());
		saveItem = new JMenuItem(getText(MENU_FILE_SAVE));
		saveItem.addActionListener(new SaveMenuHandler());
		exitItem = new JMenuItem(getText(MENU_FILE_EXIT));
		exitItem.addActionListener(new ExitMenuHandler());
		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(exitItem);
		menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
	}

	/**
	 * Dispatch compares the action command, which defaults to the button label, with the localised
	 * texts, so the Refresh, OK and Cancel labels must all differ.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(getText(BUTTON_REFRESH))) {
			try {
				// The text goes to the tree first and then, as bytes in the platform default
				// charset, to the result area; a tree failure skips the second step and is only
				// printed.
				xTree.refresh(editorPane.getText());
				parsingProcessResult.refresh(editorPane.getText().getBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (ae.getActionCommand().equals(getText(BUTTON_OK))) {
			exit();
		} else if (ae.getActionCommand().equals(getText(BUTTON_CANCEL))) {
			verifyDialog.setVisible(false);
		}
	}

	public static void exit() {
		// Status 0 on every path, including a failed start in main.
		System.exit(0);
	}

	class NewMenuHandler implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			editorPane.setText("");
			try {
				xTree = new XTree();
				xTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				xTree.setShowsRootHandles(true);
				xTree.setEditable(false);
				// Adding to the viewport replaces its current view, so the old tree is dropped
				// rather than stacked.
				jScroll.getViewport().add(xTree);
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}

	class OpenMenuHandler implements ActionListener {
		JFileChooser jfc;
		Container parent;
		int choice;

		OpenMenuHandler() {
			// Starts in the process working directory; after each approved open it moves to the
			// chosen file's folder.
			jfc = new JFileChooser(new File(DOT));
			jfc.setSize(400, 300);
			jfc.setFileFilter(new XmlFileFilter());
			parent = openItem.getParent();
		}

		private void askForPassword() {
			PasswordDialog p = new PasswordDialog();
			String password = readPassword(p);
			// Null means the password dialog was cancelled, so nothing is read and the editor
			// keeps its text.
			if (password == null) return;
			try {
				editorPane.read(Reader.getCipherIn(new File(fileName), password), null);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_READING_FILE));
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				// A wrong password shows a message and asks again by recursion, until the password
				// works or the dialog is cancelled; other failures are reported once with no
				// retry.
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_WRONG_PASSWORD));
				askForPassword();
			} catch (InvalidKeySpecException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_INVALID_KEY_SPEC));
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_NO_SUCH_ALGORITHM));
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_INVALID_ALGORITHM_PARAMETER));
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_NO_SUCH_PADDING));
				e.printStackTrace();
			}

		}

		private String readPassword(PasswordDialog p) {
			// Only a cancelled dialog is disposed here; an accepted one returns its text.
			if (p.showDialog()) return p.getPass();
			p.dispose();
			return null;
		}

		public void actionPerformed(ActionEvent ae) {
			choice = jfc.showOpenDialog(parent);
			if (choice == JFileChooser.APPROVE_OPTION) {
				fileName = jfc.getSelectedFile().getAbsolutePath();
				// askForPassword returns only after reading or giving up, so the tree refreshes
				// from whatever the editor then holds, even after a cancel.
				askForPassword();
				xTree.refresh(editorPane.getText());
				// Given a file rather than a folder, JFileChooser uses its parent, so the next
				// dialog opens beside this file.
				jfc.setCurrentDirectory(new File(fileName));
			}
		}
	}

	class SaveMenuHandler implements ActionListener {
		JFileChooser jfc;
		Container parent;

		SaveMenuHandler() {
			jfc = new JFileChooser(new File(DOT));
			jfc.setSize(400, 300);
			jfc.setFileFilter(new XmlFileFilter());
			parent = saveItem.getParent();
		}

		private BufferedWriter askForPassword() {
			PasswordDialog p = new PasswordDialog();
			String password = readPassword(p);
			// Null here, and after any failure caught below, tells actionPerformed that there is
			// no writer.
			if (password == null) return null;
			try {
				return Writer.getCipherOut(new File(fileName), password);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_WRITING_FILE));
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_WRONG_PASSWORD));
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_INVALID_KEY_SPEC));
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_NO_SUCH_ALGORITHM));
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_NO_SUCH_PADDING));
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_INVALID_ALGORITHM_PARAMETER));
				e.printStackTrace();
			}
			return null;
		}

		private String readPassword(PasswordDialog p) {
			if (p.showDialog()) return p.getPass();
			p.dispose();
			return null;
		}

		public void actionPerformed(ActionEvent ae) {
			int choice = jfc.showSaveDialog(parent);
			if (choice == JFileChooser.APPROVE_OPTION) {
				fileName = jfc.getSelectedFile().getAbsolutePath();
				BufferedWriter bw = askForPassword();
				if (bw == null) {
					System.err.println("You don't have access to the policy file.");
				} else {
					// The editor is cleared only after its text was written, flushed and closed
					// without error; closing an already closed BufferedWriter again at the end of
					// the try has no effect.
					try (bw) {
						bw.write(editorPane.getText());
						bw.flush();
						bw.close();
						editorPane.setText("");
					} catch (IOException e) {
						JOptionPane.showMessageDialog(XmlEditor.this, getText(ERROR_WRITING_FILE));
					}
				}
				jfc.setCurrentDirectory(new File(fileName));
			}
		}
	}

	class ExitMenuHandler implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// Same modal confirmation as the window's close button.
			verifyDialog.setVisible(true);
		}
	}

	class XmlFileFilter extends FileFilter {
		public boolean accept(File fobj) {
			// Accept all directories
			if (fobj.isDirectory()) {
				return true;
			}
			// Else accept those XML files,
			// else, do not accept.
			return fobj.getName().endsWith(".xml");
		}

		public String getDescription() {
			return "*.xml";
		}
	}

	public static void main(String[] args) {
		try {
			// The frame shows itself from its constructor, so no reference is kept.
			new XmlEditor();
		} catch (Exception ex) {
			// Any start-up failure, such as ParserConfigurationException from the tree, is printed
			// and then the process ends.
			ex.printStackTrace();
			exit();
		}
	}
}
