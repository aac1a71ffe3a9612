package app2;

import app.crypto.PasswordCrypto;
import app.config.ConfigParseException;
import app.errors.SimpleException;
import app.io.XmlUtil;
import app.messages.Messages;
import app.xml.XmlUtils;
import app.xml.error.XmlException;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts a writer and its child handlers to and from an xml document
 * in which the children are stored encrypted.
 */
public class XmlTemplate {

	protected PositionedElement writer = null;
	protected ArrayList children = null;

	// encoded strings, decoded once when the class is loaded
	private static final String[] STRINGS;

	static {
		String[] values = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0007';
		int position = -1;
		decode: while (true) {
			int key = 61;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 37;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 82;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
				case 0:
					values[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						break;
					}
					break decode;
				default:
					values[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						continue decode;
					}
					data = "";
					dataLength = data.length();
					partLength = '\b';
					position = -1;
					break;
				}
				key = 91;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
		STRINGS = values;
	}

	public XmlTemplate() {
		children = new ArrayList();
		writer = new PositionedElement();
	}

	public String render(String key) throws XmlException, ConfigParseException {
		// create the xml document
		Document xml = XmlUtils.createDocument(STRINGS[2]);
		Element rootNode = xml.getDocumentElement();

		writer.appendElement(-1, xml, rootNode);

		Element container = xml.createElement(STRINGS[3]);
		rootNode.appendChild(container);

		int offsetX = this.writer.getOffsetX();

		// write children
		for (int i = 0, n = children.size(); i < n; i++) {
			((BaseXmlHandler) children.get(i)).appendElement(offsetX, xml, container);
		}

		// get the children as xml text
		String text = "";
		try {
			text = XmlUtil.toXmlString(container);
		} catch (Exception e) {
			// ignored, the text stays empty
		}

		rootNode.removeChild(container);

		// encrypt the xml message
		text = PasswordCrypto.encrypt(text, key);

		// add the encrypted xml as a text node
		Element node = xml.createElement(STRINGS[3]);
		node.appendChild(xml.createTextNode(text));
		rootNode.appendChild(node);

		return XmlUtils.serialize(xml);
	}

	// load the writer and the children from the xml text
	public void load(String source, String key) throws ConfigParseException, SimpleException, XmlException {
		Object[] args = new Object[1];

		// parse the xml document
		Document xml = XmlUtils.parseDocument(source);
		Element rootNode = xml.getDocumentElement();

		// read the writer's values from the root node
		this.writer.findChild(-1, xml, rootNode);

		// get the encrypted node
		NodeList nodes = xml.getElementsByTagName(STRINGS[1]);

		if (nodes == null || nodes.getLength() != 1) {
			args[0] = STRINGS[3];
			throw new ConfigParseException(STRINGS[0], MessageFormat.format(Messages.invalidTagCount, args), -1, -1);
		}

		// get encrypted xml
		Node node = nodes.item(0);
		String text = XmlUtil.getTextContent(node);

		// decrypt the encrypted xml node
		text = PasswordCrypto.decrypt(text, key);

		// xml text to nodes
		Document decryptedText = XmlUtils.parseDocument(text);
		NodeList decryptedNodes = decryptedText.getElementsByTagName(STRINGS[3]);
		Node containerNode = decryptedNodes.item(0);

		// verify child nodes
		if (decryptedNodes == null || decryptedNodes.getLength() != 1) {
			args[0] = STRINGS[3];
			throw new ConfigParseException(STRINGS[2], MessageFormat.format(Messages.invalidTagCount, args), -1, -1);
		}

		// get all child nodes
		ArrayList list = XmlUtils.getChildrenByName(containerNode, STRINGS[4]);

		// exit if there are no children
		if (list == null) {
			return;
		}

		// create the children
		int n = list.size();
		Node childNode = null;
		int offsetX = this.writer.getOffsetX();

		for (int i = 0; i < n; i++) {
			childNode = (Node) list.get(i);
			BaseXmlHandler handler = createChild(offsetX, decryptedText, childNode);
			this.children.add(handler);
		}
	}

	public void setWriter(PositionedElement writer) {
		this.writer = writer;
	}

	public ArrayList getChildren() {
		return children;
	}

	public NodeList getAllElements(Document xml) {
		return xml.getElementsByTagName("");
	}

	// create a child element from the xml data
	private BaseXmlHandler createChild(int row, Document xml, Node node) throws SimpleException, ConfigParseException {
		String text = BaseXmlHandler.readChildValue(xml, node);

		// create the child for the value read from the node
		BaseXmlHandler child = BaseXmlHandler.ofType(text);
		child.findChild(row, xml, node);

		return child;
	}

	public void addChild(BaseXmlHandler child) {
		children.add(child);
	}
}
