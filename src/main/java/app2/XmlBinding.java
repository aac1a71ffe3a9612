package app2;

import app.config.ConfigParseException;

import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import app.errors.ConfigException;
import app.errors.WrappedException;
import app.messages.Messages;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlBinding extends IndexedXmlHandler {

  public static String name;
  
  private static final String names[];

  static {
    // Decodes the string table: each chunk is XOR-ed with a position-dependent key.
    String decoded[] = new String[2];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u000b';
    int offset = -1;
    while (true) {
      offset++;
      char chars[] = encoded.substring(offset, offset + chunkLength).toCharArray();
      int j = 0;
      do {
        int key;
        switch (j % 7) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 102;
          break;
        case 3:
          key = 84;
          break;
        case 4:
          key = 55;
          break;
        case 5:
          key = 8;
          break;
        default:
          key = 4;
          break;
        }
        chars[j] = (char) (chars[j] ^ (73 ^ key));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < length) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      break;
    }
    names = decoded;
    name = names[1];
  }

  public XmlBinding() {
    super();
  }

  public XmlBinding(int index) {
    super(index);
  }

  @Override
  public Node findChild(int index, final Document parent, Node base) throws ConfigParseException {
    ArrayList<Node> nodes = XmlUtils.getChildrenByName(super.findChild(index, parent, base), names[0]);
    if ((nodes == null) || (nodes.size() != 1)) {
      throw new ConfigParseException(MessageFormat.format(Messages.tagNotFound, names[1]), -1, -1);
    }
    Node node = nodes.get(0);

    NodeList childs = node.getChildNodes();

    if ((childs != null)) {
      for (int i = 0; (i < childs.getLength()); i++) {
        Node child = childs.item(i);

        if ((child.getNodeType() != Node.ELEMENT_NODE)) {
          // skip all node that is not an 'Element'
          continue;
        }

        child.getNodeName();
      }
    }

    return node;
  }

  @Override
  public Node appendElement(int index, Document parent, Node base) {
    Node ret = super.appendElement(index, parent, base);

    Node node = parent.createElement(names[1]);

    ret.appendChild(node);

    return node;
  }

  @Override
  public String getTagName() {
    return name;
  }

  @Override
  public ArrayList<String> fetch(String selector) throws ConfigException, ConfigParseException {
    return super.fetch(selector);
  }

  @Override
  public void save(String selector, String value) throws ConfigException, WrappedException {
    try {
      super.save(selector, value);
    } catch (NumberFormatException e) {
      throw new WrappedException(MessageFormat.format(Messages.invalidValue, value, selector), -1, -1);
    }
  }

}
