/*
 * Holds one configuration entry's fields (an item list, order, name, level, value, depth, an
 * enabled flag and a timeout), reads them from XML, writes them back, and exposes them through
 * key-based save and fetch calls. findChild takes the node found by the superclass, requires
 * exactly one child element with the class's tag name, and copies matching grandchildren into the
 * fields. appendElement writes the same fields back as a new element. save and fetch compare the
 * key's first part with entries of the static strings table and defer to the superclass when
 * nothing matches. Most branches run only when BaseXmlHandler.getTagNames() is non-null.
 */
package app2;

import app.config.ConfigParseException;

import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.messages.Messages;

import support.flow.guard.Checks;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.io.XmlUtil;
import app.errors.ConfigException;
import app.errors.WrappedException;

public class ConfigNode extends EncryptedSettings {
   /**
    * Set once at class load to strings[5], the same name findChild requires; it is static, so
    * every instance's getTagName returns this shared value.
    */
   public static String tagName2;
   private final String label2 = "";
   private final int index = 0;
   private ArrayList items = null;
   /**
    * These defaults apply only until a constructor runs; depth stays -1 in the protected
    * constructor, and -1 tells appendElement to omit depth.
    */
   private int level = -1;
   private String name = "";
   private int order = -1;
   private String value = "";
   private int depth = -1;
   private boolean enabled2 = false;
   private long timeout = -999L;
   /**
    * Holds 20 entries filled by the static block; save and findChild use one set of indices as
    * field names, and fetch matches its keys against a separate set.
    */
   private static final String[] strings;

   /**
    * Sets order to 1 and gives an empty item list; depth keeps its -1 default, so a node built
    * here writes no depth element.
    */
   protected ConfigNode() {
      this.level = 0;
      this.items = new ArrayList();
      this.order = 1;
      this.name = "";
      this.value = "";
      this.enabled2 = false;
      this.timeout = -999L;
   }

   /**
    * Copies items into a new ArrayList, so later appends by save do not reach the caller's list; a
    * null items argument throws NullPointerException.
    */
   ConfigNode(
      int index,
      Hashtable key,
      int level,
      ArrayList items,
      int order,
      String name,
      String value,
      int depth,
      boolean enabled,
      long timeout
   ) {
      super(index, key);
      String[] s = BaseXmlHandler.getTagNames();

      try {
         this.level = level;
         this.items = new ArrayList(items);
         this.order = order;
         this.name = name;
         this.value = value;
         this.depth = depth;
         this.enabled2 = enabled;
         this.timeout = timeout;
         if (s == null) {
            Checks.setState(new int[4]);
         }
      } catch (NumberFormatException e) {
         throw e;
      }
   }

   @Override
   public Node findChild(int index, Document doc, Node node) throws ConfigParseException {
      String[] s = BaseXmlHandler.getTagNames();
      Object[] args = new Object[1];
      ArrayList list = XmlUtils.getChildrenByName(super.findChild(index, doc, node), strings[5]);
      if (s != null) {
         if (list != null && list.size() == 1) {
            Node element = (Node) list.get(0);
            NodeList children = element.getChildNodes();
            if (children != null) {
               for (int i = 0; i < children.getLength(); i++) {
                  Node child = children.item(i);
                  // Only element children are read; text and comment nodes are skipped, unknown
                  // names are ignored, and absent fields keep their current values.
                  if (child.getNodeType() == Node.ELEMENT_NODE) {
                     String name = child.getNodeName();
                     try {
                        // Each name is tested against every field with no else,
                        // case-insensitively; if a field's element appears twice, the later one
                        // wins.
                        int cmp = name.compareToIgnoreCase(strings[1]);
                        if (cmp == 0) {
                           // Replaces the whole list, whereas save appends one item at a time.
                           this.items = XmlUtil.getChildValues(child, strings[3]);
                        }

                        cmp = name.compareToIgnoreCase(strings[15]);
                        if (cmp == 0) {
                           this.order = XmlUtil.getNodeInt(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[6]);
                        if (cmp == 0) {
                           this.name = XmlUtil.getNodeText(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[11]);
                        if (cmp == 0) {
                           this.level = XmlUtil.getNodeInt(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[12]);
                        if (cmp == 0) {
                           this.value = XmlUtil.getNodeText(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[17]);
                        if (cmp == 0) {
                           this.depth = XmlUtil.getNodeInt(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[2]);
                        if (cmp == 0) {
                           this.enabled2 = XmlUtil.getNodeBoolean(child);
                        }

                        cmp = name.compareToIgnoreCase(strings[14]);
                        if (cmp == 0) {
                           this.timeout = XmlUtil.getNodeLong(child);
                        }
                     } catch (ConfigParseException e) {
                        throw e;
                     }
                  }
               }
            }

            // Returns the matched child element, not the node the superclass found.
            return element;
         }

         args[0] = strings[5];
      }

      // Line and column are passed as -1 because no position is known.
      throw new ConfigParseException(tagName2, MessageFormat.format(Messages.elementMissing, args), -1, -1);
   }

   @Override
   public Node appendElement(int index, Document doc, Node parent) {
      // Fields are written in a fixed order after the superclass's own output; the new element is
      // attached to n only when the tag-name table is non-null, but it is returned either way.
      Node n = super.appendElement(index, doc, parent);
      Element element = doc.createElement(strings[4]);
      XmlUtil.appendList(doc, strings[1], strings[16], this.items, element);
      String[] s = BaseXmlHandler.getTagNames();
      XmlUtil.appendInt(doc, strings[15], this.order, element);
      XmlUtil.appendString(doc, strings[6], this.name, element);
      XmlUtil.appendInt(doc, strings[11], this.level, element);
      XmlUtil.appendString(doc, strings[12], this.value, element);
      if (s != null) {
         // A depth of -1 is not written, so findChild leaves depth at its prior value when reading
         // such output.
         if (this.depth != -1) {
            XmlUtil.appendInt(doc, strings[17], this.depth, element);
         }

         XmlUtil.appendBoolean(doc, strings[2], this.enabled2, element);
         XmlUtil.appendLong(doc, strings[14], this.timeout, element);
         n.appendChild(element);
      }

      if (Checks.verify() == null) {
         BaseXmlHandler.setTagNames(new String[2]);
      }

      return element;
   }

   /**
    * Returns the live list, so changes made through it alter this node.
    */
   ArrayList getItems() {
      return this.items;
   }

   public String getName() {
      return this.name;
   }

   int getLevel() {
      return this.level;
   }

   public String getValue() {
      return this.value;
   }

   @Override
   public String getTagName() {
      return tagName2;
   }

   public boolean isEnabled2() {
      return this.enabled2;
   }

   public void setEnabled2(boolean enabled2) {
      this.enabled2 = enabled2;
   }

   public long getTimeout() {
      return this.timeout;
   }

   @Override
   public void save(String key, String value) throws ConfigException, WrappedException {
      String[] s = BaseXmlHandler.getTagNames();
      String name = "";

      try {
         name = BaseXmlHandler.splitPair(key).get(0);
         int cmp = name.compareToIgnoreCase(strings[12]);
         if (s != null) {
            if (cmp == 0) {
               this.value = value;
               return;
            }

            cmp = name.compareToIgnoreCase(strings[11]);
            if (cmp == 0) {
               this.level = Integer.valueOf(value);
               return;
            }

            cmp = name.compareToIgnoreCase(strings[6]);
            if (cmp == 0) {
               this.name = value;
               return;
            }

            cmp = name.compareToIgnoreCase(strings[15]);
            if (cmp == 0) {
               this.order = Integer.valueOf(value);
               return;
            }

            cmp = name.compareToIgnoreCase(strings[1]);
            if (cmp == 0) {
               // Appends rather than replaces, so repeated saves build up the list.
               this.items.add(value);
               return;
            }

            cmp = name.compareToIgnoreCase(strings[17]);
            if (cmp == 0) {
               this.depth = Integer.valueOf(value);
               return;
            }

            cmp = name.compareToIgnoreCase(strings[2]);
            if (cmp == 0) {
               // Boolean.valueOf never throws; any text other than a case-insensitive "true"
               // stores false.
               this.enabled2 = Boolean.valueOf(value);
               return;
            }

            cmp = name.compareToIgnoreCase(strings[14]);
         }

         // When the table is non-null, a timeout match returns here; otherwise control falls
         // through to super.save.
         if (cmp == 0) {
            this.timeout = Long.valueOf(value);
            if (s != null) {
               return;
            }
         }

         super.save(key, value);
      } catch (NumberFormatException e) {
         throw new WrappedException(MessageFormat.format(Messages.invalidValue, new Object[]{value, key}), -1, 1);
      }
   }

   @Override
   public ArrayList fetch(String key) throws ConfigException {
      ArrayList list = new ArrayList();
      String[] s = BaseXmlHandler.getTagNames();
      String name = "";
      name = BaseXmlHandler.splitPair(key).get(0);
      if (s != null) {
         if (name.compareToIgnoreCase(strings[7]) == 0) {
            list.add(String.valueOf(this.value));
            return list;
         }

         if (name.compareToIgnoreCase(strings[8]) == 0) {
            list.add(String.valueOf(this.level));
            return list;
         }

         if (name.compareToIgnoreCase(strings[0]) == 0) {
            list.add(this.name);
            return list;
         }

         if (name.compareToIgnoreCase(strings[19]) == 0) {
            list.add(String.valueOf(this.order));
            return list;
         }

         if (name.compareToIgnoreCase(strings[10]) == 0) {
            for (int i = 0; i < this.items.size(); i++) {
               list.add(String.valueOf(this.items.get(i)));
            }

            return list;
         }

         if (name.compareToIgnoreCase(strings[9]) == 0) {
            list.add(String.valueOf(this.depth));
            return list;
         }

         if (name.compareToIgnoreCase(strings[13]) == 0) {
            list.add(String.valueOf(this.enabled2));
            return list;
         }

         if (name.compareToIgnoreCase(strings[18]) == 0) {
            list.add(String.valueOf(this.timeout));
            return list;
         }
      }

      return super.fetch(key);
   }

   // Decodes the packed string table: length-prefixed pieces, each XOR-ed with a key and a 7-step mask.
   static {
      // Fills up to 20 slots in two passes, each with its own starting piece length and key. pos
      // starts at -1 and is pre-incremented, so the first piece begins at offset 0. After each
      // piece, the character at pos gives the next piece's length.
      String[] decoded = new String[20];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int pieceLength = 5;
      int pos = -1;
      int key = 71;
      boolean secondPart = false;

      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
         int j = 0;
         do {
            chars[j] = (char) (chars[j] ^ (key ^ switch (j % 7) {
               case 0 -> 126;
               case 1 -> 25;
               case 2 -> 44;
               case 3 -> 100;
               case 4 -> 126;
               case 5 -> 94;
               default -> 65;
            }));
            j++;
         } while (j < chars.length);

         // Interning makes equal decoded names share one String instance.
         decoded[count++] = new String(chars).intern();
         pos += pieceLength;
         if (pos < packedLength) {
            pieceLength = packed.charAt(pos);
         } else if (!secondPart) {
            packed = "";
            packedLength = packed.length();
            pieceLength = 8;
            pos = -1;
            key = 48;
            secondPart = true;
         } else {
            break;
         }
      }

      strings = decoded;
      // Published only after every piece is decoded, so readers of tagName2 see the complete
      // table.
      tagName2 = strings[5];
   }
}
