package app2;

import app.config.ConfigParseException;
import app.io.XmlUtil;
import app.messages.Messages;
import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PositionedElement implements NodeWriter {

	protected int offsetX;
	protected int offsetY;

	// encoded strings, decoded once when the class is loaded
	private static final String[] STRINGS;

	static {
		String[] values = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\f';
		int position = -1;
		decode: while (true) {
			int key = 39;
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
						mask = 46;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 75;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 2;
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
					partLength = '\u000f';
					position = -1;
					break;
				}
				key = 55;
				position++;
				part = data.substring(position, position + partLength);
				stage = 0;
			}
		}
		STRINGS = values;
	}

	PositionedElement() {
	}

	public PositionedElement(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	PositionedElement(PositionedElement parent) {
		this.offsetX = parent.offsetX;
		this.offsetY = parent.offsetY;
	}

	@Override
	public Node appendElement(int offsetX, Document doc, Node parent) {
		Element element = doc.createElement(STRINGS[2]);
		XmlUtil.appendInt(doc, STRINGS[4], this.offsetX, element);
		XmlUtil.appendInt(doc, STRINGS[5], this.offsetY, element);
		parent.appendChild(element);

		return element;
	}

	@Override
	public Node findChild(int offsetX, Document doc, Node parent) throws ConfigParseException {
		ArrayList list = XmlUtils.getChildrenByName(parent, STRINGS[3]);

		if (list == null || list.size() != 1) {
			throw new ConfigParseException(STRINGS[3], MessageFormat.format(Messages.invalidTagCount, STRINGS[3]), -1, -1);
		}

		Node node = (Node) list.get(0);
		NodeList children = node.getChildNodes();

		if (children != null) {
			for (int i = 0, n = children.getLength(); i < n; i++) {
				Node child = children.item(i);

				if (child.getNodeType() == Node.ELEMENT_NODE) {
					String tagName = child.getNodeName();

					if (tagName.compareToIgnoreCase(STRINGS[1]) == 0) {
						this.offsetX = XmlUtil.getNodeInt(child);
					} else if (tagName.compareToIgnoreCase(STRINGS[0]) == 0) {
						this.offsetY = XmlUtil.getNodeInt(child);
					}
				}
			}
		}

		return node;
	}

	/**
	 * @return the offsetX
	 */
	public int getOffsetX() {
		return offsetX;
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
