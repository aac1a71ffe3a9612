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

    private static int flag;

    private static final String[] mStrings;

    // decodes the string table used by this class
    static {
        String strings[] = new String[15];
        int count = 0;
        String string = "";
        int length = string.length();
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
            String s3 = s2.intern();
            strings[count++] = s3;
            startIndex += index;
            if (startIndex < length) {
                index = string.charAt(startIndex);
                continue;
            }
            if (secondPart) {
                break;
            }
            string = "";
            length = string.length();
            index = '4';
            startIndex = -1;
            key = 23;
            secondPart = true;
        }
        mStrings = strings;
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
        documentBuilderFactory = System.getProperty(mStrings[6]);

        // the fallback class name is only used while the flag is set
        if (flag != 0 && documentBuilderFactory == null) {
            documentBuilderFactory = mStrings[1];
        }
        try
        {
            factory = (DocumentBuilderFactory) Class.forName(documentBuilderFactory).newInstance();
        } catch (Exception e) {
            DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
            factory = instance;
        }

        try {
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

    public static void setFlag(int i) {
        flag = i;
    }

    public static Document createDocument(String s) throws XmlException {
        DOMImplementation i;
        try {
            i = createFactory().newDocumentBuilder().getDOMImplementation();
        } catch (Exception exception) {
            throw new XmlException(exception, mStrings[10], -1, -1);
        }
        return i.createDocument(null, s, null);
    }

    public static Document parseDocument(String s) throws XmlException {
        try
        {
            int i = getFlag();
            Document document;

            try
            {
                document = createFactory().newDocumentBuilder().parse(new InputSource(new StringReader(s)));
            }
            catch(Exception ex) {
                throw new XmlException(ex, mStrings[8], -1, -1);
            }

            if (Checks.current() == null) {
                i++;
                setFlag(i);
            }
            return document;
        }
        catch(Throwable t) {
            throw t;
        }
    }

    public static String serialize(Document document) throws XmlException {
        try {
            String s2;
            int j = getOffset();

            StringWriter stringWriter = new StringWriter();
            StringWriter stringwriter = stringWriter;
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                Transformer transformer1 = transformer;
                transformer1.setOutputProperty(mStrings[12], mStrings[11]);
                DOMSource domsource = new DOMSource(document);
                DOMSource domsource1 = domsource;
                StreamResult streamresult = new StreamResult(stringwriter);
                StreamResult streamResult = streamresult;

                transformer1.transform(domsource1, streamResult);
            } catch (Exception e) {
                throw new XmlException(e, mStrings[5], -1, -1);
            }

            try {
                s2 = stringwriter.toString();
                if (j != 0)
                    Checks.record(new int[3]);
            } catch (Exception ex) {
                throw ex;
            }
            return s2;
        } catch (Throwable t) {
            throw t;
        }
    }
    
    public static ArrayList getChildrenByName(Node node, String child) {
        int offset = getOffset();
        int var_4;
        NodeList list;
        list = node.getChildNodes();
        ArrayList children = new ArrayList();
        if (offset == 0) {
            if (list == null)
                return children;
        }
        var_4 = list.getLength();
        if (offset == 0) {
            if (var_4 == 0)
                return children;
            var_4 = list.getLength();
        }
        for (int var_7 = 0; var_7 < var_4; var_7++) {
            int var_8 = list.item(var_7).getNodeName().compareToIgnoreCase(child);
            if (offset == 0 && var_8 == 0)
                children.add(list.item(var_7));
            if (offset != 0)
                break;
        }
        return children;
    }

    public static ArrayList getFilteredChildren(Node node, boolean flag) {
        NodeList nodeList;
        int flag1;
        int var_91;
        short var_9;
        nodeList = node.getChildNodes();
        flag1 = getFlag();
        ArrayList arraylist1 = new ArrayList();
        if (flag1 != 0) {
            if (nodeList == null) {
                return arraylist1;
            }
        }

        var_91 = nodeList.getLength();
        if (flag1 != 0) {
            if (var_91 == 0) {
                return arraylist1;
            }
            var_91 = nodeList.getLength();
        }
        for (int j = 0; j < var_91; j++) {
            var_9 = nodeList.item(j).getNodeType();
            int textType = Node.TEXT_NODE;
            check:
            {
                if (flag1 != 0) {
                    if (var_9 == textType) {
                        if (flag1 == 0) {
                            break check;
                        }
                        if (flag) {
                            arraylist1.add(nodeList.item(j));
                            break check;
                        }
                    }
                    var_9 = nodeList.item(j).getNodeType();
                    if (flag1 == 0) {
                        break check;
                    }
                    textType = Node.TEXT_NODE;
                }
                if (var_9 != textType) {
                    arraylist1.add(nodeList.item(j));
                }
            }
            if (flag1 == 0) {
                break;
            }
        }

        return arraylist1;
    }

    public static int getFlag() {
        return flag;
    }
    
    public static int getOffset() {
        if(getFlag() == 0)
            return 35;
        return 0;
    }
}
