/*
 * Shows an XML text as a JTree of its elements. refresh parses the text with one reused
 * DocumentBuilder, and buildNode turns each element into a node labelled with its tag, its
 * attributes and, for childless elements, its text.
 */
package pt.elsanor.ci.xml.editor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Tree of the elements of an XML document.
 */
public class XTree extends JTree {

	private static final long serialVersionUID = 1L;

	private final DocumentBuilder documentBuilder;

	public XTree() throws ParserConfigurationException {
		super(new DefaultTreeModel(null));
		documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		documentBuilder.setErrorHandler(null);
	}

	/**
	 * Rebuilds the tree from the text; text that is not well-formed XML leaves the tree empty.
	 */
	public void refresh(String xml) {
		DefaultMutableTreeNode root = null;
		try {
			root = buildNode(documentBuilder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		} catch (Exception e) {
			System.err.println("The text is not well-formed XML: " + e.getMessage());
		}
		// Runs on failure too, so a bad parse replaces the old tree with a rootless model rather
		// than keeping it.
		setModel(new DefaultTreeModel(root));
	}

	private DefaultMutableTreeNode buildNode(Element element) {
		StringBuilder label = new StringBuilder(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			label.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(attributes.item(i).getNodeValue()).append('"');
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only element children become nodes; text, comments and other node types are skipped.
			if (child instanceof Element) {
				node.add(buildNode((Element) child));
			}
		}
		// Checked after the loop, since isLeaf only means something once the child elements are
		// added. For example, <perm>read</perm> is labelled "perm: read", while an element with
		// child elements shows only its tag and attributes.
		if (node.isLeaf() && element.getTextContent().trim().length() > 0) {
			label.append(": ").append(element.getTextContent().trim());
		}
		node.setUserObject(label.toString());
		return node;
	}
}
