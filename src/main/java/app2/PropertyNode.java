/*
 * Holds one configuration entry (a name, a text value, an integer limit, a property table and an
 * enabled flag) and moves it between fields and XML. findChild loads the fields from the single
 * matching child element, and appendElement writes them back under a new element. fetch and save
 * read and change single fields by a path whose first part picks the field and whose second part
 * picks a table key. Both methods take this route only when BaseXmlHandler.getTagNames() returns
 * non-null, and otherwise defer mostly to the superclass. An attached ProtectedSecret is revealed
 * by fetch and wiped by commit.
 */
package app2;

import app.config.ConfigParseException;

import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.messages.Messages;

import app.errors.ConfigException;
import app.errors.WrappedException;

import app.io.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertyNode extends IndexedXmlHandler {
  /**
   * Set once from keys[4] by the static initializer; serves as the tag name and as the source
   * label in parse errors.
   */
  static String typeName;
  private String name = "";
  /**
   * Only set through setOwner; fetch reads it and commit wipes it.
   */
  private ProtectedSecret owner;
  private String value = "";
  private Hashtable properties = null;
  private int limit = -1;
  private boolean enabled = false;
  /**
   * Filled once by the static initializer and then only read; each field, element and path name
   * used below is one of its entries.
   */
  private static final String keys[];

  // Decodes the key strings from two packed sources, chunk by chunk
  static {
    String decoded[] = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk length and the first key; pos starts at -1 so the pre-increment inside
    // substring makes the first chunk begin at offset 0.
    char chunkLength = '\027';
    int pos = -1;
    int key = 25;
    boolean secondPart = false;
    while (true)
    {
      // After a chunk, pos rests on a char holding the next chunk's length, and ++pos steps past
      // it; a first length of 23 reads offsets 0 to 22, and offset 23 then gives the next length.
      char chars[] = packed.substring(++pos, pos + chunkLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        // The mask cycles with period seven over the chunk's positions and is XORed with the
        // per-source key, so the same pass turns each char back and forth.
        switch (j % 7)
        {
        case 0:
          mask = 49;
          break;

        case 1:
          mask = 108;
          break;

        case 2:
          mask = 78;
          break;

        case 3:
          mask = 14;
          break;

        case 4:
          mask = 36;
          break;

        case 5:
          mask = 96;
          break;

        default:
          mask = 59;
          break;
        }
        chars[j] ^= (key ^ mask);
        j++;
      } while (j < chars.length);
      decoded[count++] = (new String(chars)).intern();
      // Keeps reading chunks while a length char remains inside the current source.
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // Once the first source is used up, the loop restarts on the second source with its own
      // chunk length and key; the end of the second source ends the loop.
      if (secondPart)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\020';
      pos = -1;
      key = 84;
      secondPart = true;
    }

    keys = decoded;
    typeName = keys[4];
  }

  protected PropertyNode()
  {
    name = "";
    value = "";
    limit = -1;
    // Starts with an empty table rather than null, so save can put keys into it.
    properties = new Hashtable();
    enabled = false;
  }

  public PropertyNode(int index, String name, String value, int limit, Hashtable properties, boolean enabled)
  {
    super(index);
    this.name = name;
    this.value = value;
    this.limit = limit;
    // Copies the caller's table, so later save calls leave the caller's map unchanged; a null
    // table throws NullPointerException here.
    this.properties = new Hashtable(properties);
    this.enabled = enabled;
  }

  @Override
  public Node findChild(int index, Document document, Node node)
      throws ConfigParseException {
      String tagNames[] = BaseXmlHandler.getTagNames();
      Object args[] = new Object[1];
      Node parent = super.findChild(index, document, node);
      // Exactly one child with this name must exist under the node the superclass returns; none or
      // several raise ConfigParseException.
      ArrayList children = XmlUtils.getChildrenByName(parent, keys[10]);
      if(tagNames != null) {
          if(children == null || children.size() != 1) {
              args[0] = keys[4];
              throw new ConfigParseException(typeName, MessageFormat.format(Messages.invalidElement, args), -1, -1);
          }
          Node element = (Node) children.get(0);
          NodeList nodelist = element.getChildNodes();
          if(nodelist != null) {
              // Child names match case-insensitively and any other child is skipped; a repeated
              // child overwrites the earlier value, and a matching table child replaces the whole
              // properties table.
              for(int j = 0; j < nodelist.getLength(); j++) {
                  Node child = nodelist.item(j);
                  if(child.getNodeType() == Node.ELEMENT_NODE) {
                      String childName = child.getNodeName();
                      if(childName.compareToIgnoreCase(keys[6]) == 0) {
                          name = XmlUtil.getNodeText(child);
                      }
                      if(childName.compareToIgnoreCase(keys[3]) == 0) {
                          limit = XmlUtil.getNodeInt(child);
                      }
                      if(childName.compareToIgnoreCase(keys[11]) == 0) {
                          value = XmlUtil.getNodeText(child);
                      }
                      if(childName.compareToIgnoreCase(keys[9]) == 0) {
                          properties = XmlUtil.getNodeTable(child);
                      }
                      if(childName.compareToIgnoreCase(keys[0]) == 0) {
                          enabled = XmlUtil.getNodeBoolean(child);
                      }
                  }
              }
          }

          return element;
      }
      // Reached only when getTagNames returns null, so no child is parsed.
      throw new ConfigParseException(typeName, MessageFormat.format(Messages.invalidElement, args), -1, -1);
  }


  @Override
  public Node appendElement(int index, Document document, Node node) {
    // The superclass adds its own node first; this entry's element goes under it, with its fields
    // in a fixed order.
    Node item = super.appendElement(index, document, node);
    Element element = document.createElement(keys[4]);
    XmlUtil.appendString(document, keys[8], name, element);
    XmlUtil.appendInt(document, keys[3], limit, element);
    XmlUtil.appendString(document, keys[11], value, element);
    XmlUtil.appendTable(document, keys[9], properties, element);
    XmlUtil.appendBoolean(document, keys[0], Boolean.valueOf(enabled), element);
    item.appendChild(element);
    return element;
  }

  public void setOwner(ProtectedSecret secret) {
    owner = secret;
  }

  public ProtectedSecret getOwner() {
    return owner;
  }

  public String getName() {
    return name;
  }

  String getValue() {
    return value;
  }

  Hashtable getProperties() {
    return properties;
  }

  int getLimit() {
    return limit;
  }

   @Override
   public String getTagName() {
    return typeName;
  }

      @Override
      public ArrayList fetch(String path) throws ConfigException, ConfigParseException {
      ArrayList result = new ArrayList();
      String tagNames[] = BaseXmlHandler.getTagNames();
      Object args[] = new Object[2];
      ArrayList<String> parts = BaseXmlHandler.splitPair(path);
      String argName = parts.get(0);
      String option = parts.get(1);
      // When there are no tag names, every path goes to the superclass.
      if(tagNames == null) {
          return super.fetch(path);
      }
      if(argName.compareToIgnoreCase(keys[8]) == 0) {
          // This name does not return the name field; it returns a new String built from the
          // owner's revealed secret.
          result.add(new String(owner.reveal()));
          return result;
      }
      if(argName.compareToIgnoreCase(keys[11]) == 0) {
          result.add(value);
          return result;
      }
      if(argName.compareToIgnoreCase(keys[3]) == 0) {
          result.add(String.valueOf(limit));
          return result;
      }
      if(argName.compareToIgnoreCase(keys[9]) == 0) {
          // A table lookup needs a non-empty key part, and that key must already exist; either
          // miss raises ConfigException naming the whole path.
          if(option.length() == 0) {
              args[0] = path;
              throw new ConfigException(MessageFormat.format(Messages.unknownProperty, args), -1, -1);
          }
          if(BaseXmlHandler.hasKey(properties, option)) {
              result.add(String.valueOf(BaseXmlHandler.lookupValue(properties, option)));
              return result;
          }
          args[0] = path;
          throw new ConfigException(MessageFormat.format(Messages.unknownProperty, args), -1, -1);
      }
      if(argName.compareToIgnoreCase(keys[0]) == 0) {
          result.add(String.valueOf(enabled));
          return result;
      }
      // Names not handled here go to the superclass.
      return super.fetch(path);
  }

      @Override
      public void save(String path, String newValue) throws ConfigException, WrappedException {
      String tagNames[] = BaseXmlHandler.getTagNames();
      Object args[] = new Object[2];
      try {
          ArrayList<String> parts = BaseXmlHandler.splitPair(path);
          String argName = parts.get(0);
          String option = parts.get(1);
          if(tagNames == null) {
              // Without tag names, this one name also sets the flag before the path is passed to
              // the superclass.
              if(argName.compareToIgnoreCase(keys[1]) == 0) {
                  // parseBoolean gives true only for "true" in any case; any other text gives
                  // false and throws nothing.
                  enabled = Boolean.parseBoolean(newValue);
              }
              super.save(path, newValue);
              return;
          }
          if(argName.compareToIgnoreCase(keys[1]) == 0) {
              value = newValue;
              return;
          }
          if(argName.compareToIgnoreCase(keys[2]) == 0) {
              // Text such as "12a" throws NumberFormatException, which the catch below turns into
              // a WrappedException carrying the value and the path.
              limit = Integer.parseInt(newValue);
              return;
          }
          if(argName.compareToIgnoreCase(keys[7]) == 0) {
              if(option.length() == 0) {
                  args[0] = path;
                  throw new ConfigException(MessageFormat.format(Messages.unknownProperty, args), -1, -1);
              }
              // Adds or overwrites the key; Hashtable rejects a null value with
              // NullPointerException.
              properties.put(option, newValue);
              return;
          }
          if(argName.compareToIgnoreCase(keys[5]) == 0) {
              enabled = Boolean.parseBoolean(newValue);
              return;
          }
          super.save(path, newValue);
      }
      catch(NumberFormatException ex) {
          args[0] = newValue;
          args[1] = path;
          throw new WrappedException(MessageFormat.format(Messages.invalidValue, args), -1, 1);
      }
  }

      /**
       * Does nothing without an owner; the entry's own fields stay as they are.
       */
      public void commit() {
          if(owner == null) {
              return;
          }
          owner.wipe();
  }

}
