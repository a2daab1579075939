/*
 * Colours XML in a Swing text component. Kit supplies XmlDocument, which after every insert or
 * removal resets the whole text to the plain style, then paints tag matches over it and then
 * comment matches.
 */
package pt.elsanor.ci.xml.editor;

import static pt.elsanor.ci.xml.editor.XmlEditorConstants.*;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * The XML text types shown in the editor: tags, text and comments, each in its own colour.
 */
public final class REXMLTypes {

	/**
	 * A "<" with no later ">" matches nothing and stays plain.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>");
	/**
	 * DOTALL lets a comment span lines, and the reluctant .*? stops at the first "-->", so two
	 * comments with text between them do not merge.
	 */
	private static final Pattern COMMENT_PATTERN = Pattern.compile("<!--.*?-->", Pattern.DOTALL);

	private REXMLTypes() {
	}

	/**
	 * Editor kit whose documents colour XML.
	 */
	public static class Kit extends StyledEditorKit {

		private static final long serialVersionUID = 1L;

		@Override
		public Document createDefaultDocument() {
			return new XmlDocument();
		}
	}

	static class XmlDocument extends DefaultStyledDocument {

		private static final long serialVersionUID = 1L;

		XmlDocument() {
			defineStyle(TEXT, Color.BLACK);
			defineStyle(TAG, Color.BLUE);
			defineStyle(COMMENT, new Color(0, 128, 0));
		}

		private void defineStyle(String name, Color color) {
			Style style = addStyle(name, null);
			StyleConstants.setFontFamily(style, COURIER_NEW);
			StyleConstants.setForeground(style, color);
		}

		@Override
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			super.insertString(offset, text, attributes);
			highlight();
		}

		@Override
		public void remove(int offset, int length) throws BadLocationException {
			super.remove(offset, length);
			highlight();
		}

		private void highlight() throws BadLocationException {
			String text = getText(0, getLength());
			// The true argument replaces attributes, so text that is no longer a tag loses its
			// colour.
			setCharacterAttributes(0, text.length(), getStyle(TEXT), true);
			colour(TAG_PATTERN.matcher(text), TAG);
			// Comments are painted last so they win: in "<!-- a > b -->" the tag pattern matches
			// "<!-- a >", and the comment pass then recolours the whole span.
			colour(COMMENT_PATTERN.matcher(text), COMMENT);
		}

		private void colour(Matcher matcher, String styleName) {
			while (matcher.find()) {
				setCharacterAttributes(matcher.start(), matcher.end() - matcher.start(), getStyle(styleName), true);
			}
		}
	}
}
