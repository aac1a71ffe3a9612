/*
 * Holds a host and port for one indexed XML configuration entry. findChild reads them from the
 * single matching child element, appendElement writes them into a new element, and fetch and save
 * read and write them by a case-insensitive selector. Selectors that match none of its labels go
 * to the superclass. The tag and selector names all come from the labels table built once when the
 * class loads.
 */
package app2;

import app.config.ConfigParseException;

import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import app.messages.Messages;

import app.io.XmlUtil;

import app.errors.ConfigException;
import app.errors.WrappedException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Endpoint extends IndexedXmlHandler {

  /**
   * Set from labels[0] when the class loads; getTagName returns it.
   */
  public static String name;

  protected String host = null;

  /**
   * The no-argument constructor also keeps -1 and sets host to "", so until findChild or save
   * runs, port stays -1.
   */
  protected int port = -1;

  private static final String labels[];

  static {
    // Decodes the string table from two encoded blocks, each XOR-ed with a position-dependent key.
    String decoded[] = new String[7];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\r';
    int offset = -1;
    int seed = 102;
    boolean secondPart = false;
    while (true) {
      offset++;
      char chars[] = encoded.substring(offset, offset + chunkLength).toCharArray();
      int j = 0;
      do {
        int key;
        switch (j % 7) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 63;
          break;
        case 4:
          key = 102;
          break;
        case 5:
          key = 119;
          break;
        default:
          key = 67;
          break;
        }
        chars[j] = (char) (chars[j] ^ (seed ^ key));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character just after each chunk gives the length of the next chunk, and the offset++
      // at the top of the loop steps past it.
      if ((offset += chunkLength) < length) {
        chunkLength = encoded.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Once the first block is used up, decoding restarts on the second block with a new chunk
      // length and seed; secondPart makes the loop stop after that block.
      encoded = "";
      length = "".length();
      chunkLength = '\b';
      offset = -1;
      seed = 99;
      secondPart = true;
    }
    labels = decoded;
    name = labels[0];
  }

  public Endpoint() {
    super();

    this.host = "";
    this.port = -1;
  }

  public Endpoint(int index, String host, int port) {
    super(index);

    this.host = host;
    this.port = port;

  }

  @Override
  public Node findChild(int index, final Document parent, Node base) throws ConfigParseException {
    // Exactly one matching child is required; none, or two or more, makes this throw.
    ArrayList<Node> nodes = XmlUtils.getChildrenByName(super.findChild(index, parent, base), labels[0]);
    if ((nodes == null) || (nodes.size() != 1)) {
      throw new ConfigParseException(MessageFormat.format(Messages.tagNotFound, labels[0]), -1, -1);
    }
    Node node = nodes.get(0);

    NodeList childs = node.getChildNodes();

    if ((childs != null)) {
      for (int i = 0; (i < childs.getLength()); i++) {
        Node child = childs.item(i);

        if ((child.getNodeType() == Node.ELEMENT_NODE)) {
          String name = child.getNodeName();

          // If the same tag appears more than once, each match overwrites the last, so the last
          // one wins.
          if ((name.compareToIgnoreCase(labels[4]) == 0)) {
            this.port = XmlUtil.getNodeInt(child);
          }

          if ((name.compareToIgnoreCase(labels[5]) == 0)) {
            this.host = XmlUtil.getNodeText(child);
          }
        }
      }
    }

    return node;
  }

  @Override
  public Node appendElement(int index, Document parent, Node base) {
    Node ret = super.appendElement(index, parent, base);

    String tags[] = labels;
    Element node = parent.createElement(tags[2]);

    XmlUtil.appendInt(parent, tags[4], this.port, node);
    XmlUtil.appendString(parent, tags[5], this.host, node);

    ret.appendChild(node);

    // Returns the new child element, not the node from the superclass.
    return node;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  @Override
  public String getTagName() {
    return name;
  }

  @Override
  public ArrayList<String> fetch(String selector) throws ConfigException, ConfigParseException {
    ArrayList<String> ret = new ArrayList<String>();

    if ((selector.compareToIgnoreCase(labels[3]) == 0)) {
      // The port comes back as a decimal string, for example 8080 gives "8080", or "-1" if none
      // was set.
      ret.add(String.valueOf(this.port));
    } else if ((selector.compareToIgnoreCase(labels[1]) == 0)) {
      ret.add(this.host);
    } else if ((selector.compareToIgnoreCase(labels[6]) == 0)) {
      ret.add(String.valueOf(this.value));
    } else {
      ret = super.fetch(selector);
    }

    return ret;
  }

  @Override
  public void save(String selector, String value) throws ConfigException, WrappedException {
    try {
      if ((selector.compareToIgnoreCase(labels[4]) == 0)) {
        // A value that is not an integer, such as "abc", throws NumberFormatException. The catch
        // below turns it into a WrappedException naming the value and the selector, and it does
        // the same for one thrown by super.save.
        this.port = Integer.valueOf(value);
      } else if ((selector.compareToIgnoreCase(labels[5]) == 0)) {
        this.host = value;
      } else {
        super.save(selector, value);
      }
    } catch (NumberFormatException e) {
      throw new WrappedException(MessageFormat.format(Messages.invalidValue, value, selector), -1,
          -1);
    }
  }

}
