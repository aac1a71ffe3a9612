/*
 * Builds DOM parser factories and uses them to create, parse and serialize XML documents, plus two
 * helpers that pick child nodes by name or by node type. Every message, property and feature name
 * comes from a string table built once when the class loads. A static flag, set to 13 at load and
 * possibly raised by parseDocument, steers several branches: while it is nonzero both child
 * helpers scan every child, and getOffset turns it into a zero/nonzero switch for serialize and
 * getChildrenByName.
 */
package app.xml;

import app.xml.error.XmlException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import support.flow.guard.Checks;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

    public static final String mDocumentBuilderFactoryName;
    public static final String mCouldNotSerialize;
    public static final String mCouldNotCreateDocument;
    public static final String mTransformerFactoryProperty;

    /**
     * Shared mode read through getFlag; when it is zero, serialize calls Checks.record and both
     * child helpers stop after the first child.
     */
    private static int flag;

    /**
     * Slots 0 to 14 are filled in the order pieces are decoded, first pass then second.
     */
    private static final String[] mStrings;

    // decodes the string table used by this class
    static {
        String strings[] = new String[15];
        int count = 0;
        String string = "";
        int length = string.length();
        // The char is used by its numeric code as the length of the first piece; each later length
        // is read from the char that follows the previous piece.
        char index = '3';
        int startIndex = -1;
        setFlag(13);
        int key = 24;
        boolean secondPart = false;
        while (true) {
            startIndex++;
            String str = string.substring(startIndex, startIndex + index);
            char c[] = str.toCharArray();
            int l = c.length;
            int k = 0;
            // a piece shorter than two chars is decoded once before its length is checked
            boolean checkLength = l > 1;
            while (!checkLength || k < l) {
                int mask;
                // The mask cycles every seven characters, so position 8 takes the case 1 mask
                // because 8 % 7 is 1; combined with the pass key, it is XORed onto the char.
                switch (k % 7) {
                    case 0:
                        mask = 0x7c;
                        break;

                    case 1:
                        mask = 0x2c;
                        break;

                    case 2:
                        mask = 0x53;
                        break;

                    case 3:
                        mask = 0x4a;
                        break;

                    case 4:
                        mask = 0x66;
                        break;

                    case 5:
                        mask = 0x1f;
                        break;

                    default:
                        mask = 0x65;
                        break;
                }
                c[k] = (char) (c[k] ^ (key ^ mask));
                k++;
                checkLength = true;
            }
            String s2 = new String(c);
            // Interning returns the pooled instance, so equal entries share one object.
            String s3 = s2.intern();
            strings[count++] = s3;
            startIndex += index;
            // While the position is still inside the string it holds the next length char, and the
            // leading increment of the next round steps past it.
            if (startIndex < length) {
                index = string.charAt(startIndex);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second pass restarts on another string with its own first length and key;
            // secondPart makes the loop end once that pass runs out.
            string = "";
            length = string.length();
            index = '4';
            startIndex = -1;
            key = 23;
            secondPart = true;
        }
        mStrings = strings;
        // These public constants alias fixed table slots, so they always equal mStrings at those
        // indexes.
        mDocumentBuilderFactoryName = strings[9];
        mTransformerFactoryProperty = strings[13];
        mCouldNotCreateDocument = strings[7];
        mCouldNotSerialize = strings[14];
    }


    public XmlUtils() { }

    public static DocumentBuilderFactory createFactory() throws XmlException {

        String documentBuilderFactory;
        DocumentBuilderFactory factory;
        int flag = getFlag();
        // With the flag at zero, a missing property leaves the name null.
        documentBuilderFactory = System.getProperty(mStrings[6]);

        // the fallback class name is only used while the flag is set
        if (flag != 0 && documentBuilderFactory == null) {
            documentBuilderFactory = mStrings[1];
        }
        try
        {
            // Any failure to load or instantiate the named class, including a null name, falls
            // back to the platform default lookup.
            factory = (DocumentBuilderFactory) Class.forName(documentBuilderFactory).newInstance();
        } catch (Exception e) {
            factory = DocumentBuilderFactory.newInstance();
        }

        try {
            // If the parser rejects this feature, creation fails with XmlException unless the
            // system property read below is set, in which case the factory is returned without it.
            factory.setFeature(mStrings[4], true);
        } catch (Exception e) {
            String property = System.getProperty(mStrings[3]);
            if (property == null) {
                throw new XmlException(e, mStrings[2], -1, -1);
            }
        }
        return factory;
    }

    public static Document newDocument2() throws XmlException {
        Document document;
        try
        {
            document = createFactory().newDocumentBuilder().newDocument();
        }
        catch(Exception e) {
            throw new XmlException(e, mStrings[0], -1, -1);
        }

        return document;
    }

    /**
     * Public, so any caller can change the mode that every method here reads.
     */
    public static void setFlag(int i) {
        flag = i;
    }

    public static Document createDocument(String s) throws XmlException {
        DOMImplementation implementation;
        try {
            implementation = createFactory().newDocumentBuilder().getDOMImplementation();
        } catch (Exception exception) {
            throw new XmlException(exception, mStrings[10], -1, -1);
        }
        // With no namespace and no doctype, the document holds just a root element named s.
        return implementation.createDocument(null, s, null);
    }

    public static Document parseDocument(String s) throws XmlException {
        int i = getFlag();
        Document document;

        try
        {
            document = createFactory().newDocumentBuilder().parse(new InputSource(new StringReader(s)));
        }
        catch(Exception ex) {
            throw new XmlException(ex, mStrings[8], -1, -1);
        }

        // The flag was read before parsing, so a successful parse with no current Checks context
        // stores that value plus one, for example 13 becomes 14; a failed parse leaves it
        // unchanged.
        if (Checks.current() == null) {
            i++;
            setFlag(i);
        }
        return document;
    }

    public static String serialize(Document document) throws XmlException {
        String text;
        int offset = getOffset();

        StringWriter stringWriter = new StringWriter();
        try {
            // A transformer made without a stylesheet copies the DOM unchanged; the one output
            // property set from the table shapes the written text.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(mStrings[12], mStrings[11]);
            transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
        } catch (Exception e) {
            throw new XmlException(e, mStrings[5], -1, -1);
        }

        text = stringWriter.toString();
        // offset is nonzero only when the flag is zero, and then an array of three zeros is handed
        // to Checks after the text is built.
        if (offset != 0)
            Checks.record(new int[3]);
        return text;
    }
    
    /**
     * Names match ignoring case, so asking for item returns both Item and ITEM children in
     * document order; with the flag at zero the loop stops after the first child without adding
     * anything.
     */
    public static ArrayList getChildrenByName(Node node, String child) {
        int offset = getOffset();
        int length;
        NodeList list;
        list = node.getChildNodes();
        ArrayList children = new ArrayList();
        if (offset == 0) {
            if (list == null)
                return children;
        }
        length = list.getLength();
        if (offset == 0) {
            if (length == 0)
                return children;
            length = list.getLength();
        }
        for (int i = 0; i < length; i++) {
            int cmp = list.item(i).getNodeName().compareToIgnoreCase(child);
            if (offset == 0 && cmp == 0)
                children.add(list.item(i));
            if (offset != 0)
                break;
        }
        return children;
    }

    /**
     * With a nonzero flag, every non-text child is kept and text children only when withText is
     * true, so [text, element, text] gives [element] or all three; with the flag at zero only the
     * first child is examined, kept if it is not text.
     */
    public static ArrayList getFilteredChildren(Node node, boolean withText) {
        NodeList nodeList;
        int mode;
        int length;
        short type;
        nodeList = node.getChildNodes();
        mode = getFlag();
        ArrayList children = new ArrayList();
        if (mode != 0) {
            if (nodeList == null) {
                return children;
            }
        }

        length = nodeList.getLength();
        if (mode != 0) {
            if (length == 0) {
                return children;
            }
            length = nodeList.getLength();
        }
        for (int j = 0; j < length; j++) {
            type = nodeList.item(j).getNodeType();
            int textType = Node.TEXT_NODE;
            check:
            {
                if (mode != 0) {
                    if (type == textType) {
                        if (mode == 0) {
                            break check;
                        }
                        if (withText) {
                            children.add(nodeList.item(j));
                            break check;
                        }
                    }
                    // A text child skipped above reaches the final test, which drops it because
                    // its type still equals TEXT_NODE.
                    type = nodeList.item(j).getNodeType();
                    if (mode == 0) {
                        break check;
                    }
                    textType = Node.TEXT_NODE;
                }
                if (type != textType) {
                    children.add(nodeList.item(j));
                }
            }
            if (mode == 0) {
                break;
            }
        }

        return children;
    }

    public static int getFlag() {
        return flag;
    }
    
    public static int getOffset() {
        // Callers only compare the result with zero, so a zero flag maps to a nonzero offset and
        // any other flag to zero.
        if(getFlag() == 0)
            return 35;
        return 0;
    }
}
