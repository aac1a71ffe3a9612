/*
 * Reads typed values out of DOM configuration nodes and builds matching DOM elements for writing,
 * along with helpers that serialize a node to text and collect its text content. The getters read
 * a node's first child and raise ConfigParseException when an element is empty. The append methods
 * create elements in the caller's Document and attach them under a given parent. appendClasses
 * works out where each class was loaded from, and for some classes it embeds their Base64 bytes. A
 * static initializer fills the shared strings table before any method runs, and most element names
 * and messages come from that table.
 */
package app.io;

import app.xml.XmlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import app.config.ConfigParseException;
import app.messages.Messages;
import codec.Base64;
import support.flow.guard.Checks;

import javapasswordsdk.CyberArkGetPassword;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlUtil
{
	/**
	 * Set to 60 by the static initializer, so getCheckValue returns 0 unless setFlag(0) is called
	 * later.
	 */
	static private int flag;
	
	/**
	 * Returns only the first child's value, so for <a>x<b/>y</a> the result is "x". An element
	 * with no children yields "".
	 */
	public static String getNodeText(Node node)
	{
    	String ret = "";
		Node n = node.getFirstChild();
		if (n != null)
		{
			ret = n.getNodeValue();
		}	
		return ret;
	}
	
	/**
	 * Parses the first child's value as a decimal int, so "42" gives 42. Non-numeric text throws
	 * NumberFormatException, which is not converted into a ConfigParseException.
	 */
	public static int getNodeInt(Node node) throws ConfigParseException
	{
		int ret = 0;
		Node n = node.getFirstChild();
		if (n != null)
		{
			ret = java.lang.Integer.valueOf(n.getNodeValue()).intValue();
		}	
		else
		{
			final Object[] args = {node.getNodeName()};
			String message = java.text.MessageFormat.format(Messages.tagD, args); 
			throw new ConfigParseException(strings[8], message, -1, -1);	
		}
		
		return ret;
	}
	
	/**
	 * Works like getNodeInt, but parses with Long.valueOf, so values beyond the int range such as
	 * "5000000000" are accepted.
	 */
	public static long getNodeLong(Node node) throws ConfigParseException
	{
		long ret = 0;
		Node n = node.getFirstChild();
		if (n != null)
		{
			ret = java.lang.Long.valueOf(n.getNodeValue()).longValue();
		}	
		else
		{
			final Object[] args = {node.getNodeName()};
			String message = java.text.MessageFormat.format(Messages.tagD, args); 
			throw new ConfigParseException(strings[8], message, -1, -2);
		}
		return ret;
	}
	
	/**
	 * Returns null when XmlUtils yields no child list. Otherwise each child's name maps to its
	 * first child's value, or to "" when the child is empty. A repeated name keeps the last value
	 * seen. Hashtable rejects null values, so a first child that is not text makes put throw.
	 */
	public static Hashtable getNodeTable(Node master)
	{
		Hashtable table = null;
		
		ArrayList children = XmlUtils.getFilteredChildren(master, false);
		if (children != null)
		{
			table = new Hashtable();
			for (int i=0; i<children.size(); i++)
			{
				Node node = (Node) children.get(i);
				String name = node.getNodeName();
				Node firstChild = node.getFirstChild();
				if (firstChild != null)
				{
					String value = firstChild.getNodeValue();
					table.put(name, value);
				}	
				else
				{
					table.put(name, "");
				}
			}	
		}	

		return table;
	}
	
	/**
	 * Matches child names ignoring case, so "Item" and "ITEM" both match "item". The values are
	 * collected in document order. An empty match aborts the whole call with ConfigParseException,
	 * and a parent with no matches yields an empty list.
	 */
	public static ArrayList getChildValues(Node parent, String currentNode) throws ConfigParseException
	{
		ArrayList list = null;
		
		NodeList children = parent.getChildNodes();
		if (children != null)
		{
			list = new ArrayList();
			for (int i=0; i<children.getLength(); i++)
			{
				Node child = children.item(i);
				if (child.getNodeName().compareToIgnoreCase(currentNode) == 0)
				{
					Node node = child.getFirstChild();
					if (node != null)
					{
						list.add(node.getNodeValue());
					}	
					else
					{
						final Object[] args = {child.getNodeName()};
						String message = java.text.MessageFormat.format(Messages.tagD, args);
						throw new ConfigParseException(strings[8], message, -1, -1);	
					}	
				}	
			}	
		}	

		return list;
	}
	
	/**
	 * Boolean.valueOf accepts only "true" in any case, so "TRUE" gives true while "yes" or "1"
	 * gives false. Only a missing child is treated as an error.
	 */
	public static Boolean getNodeBoolean(Node node) throws ConfigParseException
	{
		boolean ret = false;
		Node n = node.getFirstChild();
		if (n != null)
		{
			ret = java.lang.Boolean.valueOf(n.getNodeValue()).booleanValue();
		}	
		else
		{
			final Object[] args = {node.getNodeName()};
			String message = java.text.MessageFormat.format(Messages.tagD, args); 
			throw new ConfigParseException(strings[7], message, -1, -1);	
		}

		return java.lang.Boolean.valueOf(ret);
	}
	
	/**
	 * Builds <key>value</key>, so appendInt(doc, "n", 7, p) adds <n>7</n> as the last child of p.
	 * The document must own p, or appendChild fails.
	 */
	public static void appendInt(Document xmlDoc, String key, int value, Node node)
    {
    	Element child = xmlDoc.createElement(key);
    	Text childText = xmlDoc.createTextNode(String.valueOf(value)); 
    	child.appendChild(childText);
    	node.appendChild(child);
    }
    
	public static void appendLong(Document xmlDoc, String key, long value, Node node)
	{
		Element child = xmlDoc.createElement(key);
		Text childText = xmlDoc.createTextNode(String.valueOf(value)); 
		child.appendChild(childText);
		node.appendChild(child);
	}
	
	/**
	 * String.valueOf turns a null value into the text "null" rather than failing.
	 */
	public static void appendString(Document xmlDoc, String key, String value, Node node)
    {
    	Element child = xmlDoc.createElement(key);
    	Text childText = xmlDoc.createTextNode(String.valueOf(value)); 
    	child.appendChild(childText);
    	node.appendChild(child);
    }
    
    /**
     * A null table writes nothing, not even the wrapper element. Hashtable key enumeration order
     * is unspecified, so the order of the child elements can differ between runs.
     */
    public static void appendTable(Document xmlDoc, String key, Hashtable table, Node node)
    {
    	if (table != null)
    	{
			Element elem = xmlDoc.createElement(key);
			Enumeration enumer = table.keys();
			while (enumer.hasMoreElements())
			{
				String k = (String)enumer.nextElement();
				if (k.indexOf("") != -1)
				{
					// the key holds both the list element name and the item element name
					appendList(xmlDoc, k.substring(0,k.indexOf("")), k.substring(k.indexOf("")+1,k.length()), (ArrayList) table.get(k), elem);
				}	
				else
				{
					Element child = xmlDoc.createElement(k);
					Text childText = xmlDoc.createTextNode(String.valueOf(table.get(k))); 
					child.appendChild(childText);
					elem.appendChild(child);
				}	
			}
			node.appendChild(elem);
    	}	

    }

    /**
     * A null list adds nothing. An empty list adds an empty master element. Each item is written
     * with String.valueOf, so null items become "null".
     */
    public static void appendList(Document xmlDoc, String masterKey, String childKey, ArrayList elems, Node parent)
    {
    	if (elems != null)
    	{
    		Element masterElem = xmlDoc.createElement(masterKey);
    		for (int i=0; i<elems.size(); i++)
    		{
    			Element childElem = xmlDoc.createElement(childKey);
    			Text childText = xmlDoc.createTextNode(String.valueOf(elems.get(i))); 
    			childElem.appendChild(childText);
    			masterElem.appendChild(childElem);
    		}	
    		parent.appendChild(masterElem);
    	}	
    }

    /**
     * The value must be non-null, because toString is called on it directly.
     */
    public static void appendBoolean(Document xmlDoc, String key, Boolean value, Node node)
    {
    	Element child = xmlDoc.createElement(key);
    	Text childText = xmlDoc.createTextNode(value.toString()); 
    	child.appendChild(childText);
    	node.appendChild(child);
    }
    
	/**
	 * Builds a fixed four-part entry under a new key element. The code child is always 0, the
	 * message text is a table prefix followed by the caller's message, and the other two texts are
	 * constant.
	 */
	public static void appendDetail(Document xmlDoc, String key, String message, Node node)
	{	
		Element detail = xmlDoc.createElement(key);
		Element entryElem = xmlDoc.createElement(strings[35]);
		Element codeElem = xmlDoc.createElement(strings[33]);
		Text codeText = xmlDoc.createTextNode(String.valueOf(0));
		Element valueElem = xmlDoc.createElement(strings[18]);
		Text valueText = xmlDoc.createTextNode(strings[14]);
		Element messageElem = xmlDoc.createElement(strings[4]);
		Text messageText = xmlDoc.createTextNode(strings[27] + message);
		Element extraElem = xmlDoc.createElement(strings[36]);
		Text extraText = xmlDoc.createTextNode(strings[16]);
		codeElem.appendChild(codeText);
		entryElem.appendChild(codeElem);
		valueElem.appendChild(valueText);
		entryElem.appendChild(valueElem);
		messageElem.appendChild(messageText);
		entryElem.appendChild(messageElem);
		extraElem.appendChild(extraText);
		entryElem.appendChild(extraElem);
		detail.appendChild(entryElem);
		node.appendChild(detail);
		// getCheckValue returns 0 while the flag is non-zero, so this check runs only after
		// setFlag(0).
		if (getCheckValue() != 0) Checks.check(new int[3]);
	}
	
    /**
     * Ids are assigned 0, 1, 2… in array order. The encodedClasses cache lives for a single call,
     * so three classes that resolve to the same location are encoded only once.
     */
    public static void appendClasses(Document xmlDoc , String key, Class[] values, Node node)
    {
    	int id = 0;
    	if (values != null)
    	{
			Element elem = xmlDoc.createElement(key);
			HashMap encodedClasses = new HashMap();
			boolean xmlOverride = false;
			// Scanning stops at the first class carrying the annotation type tested here, and that
			// one finding switches embedding into override mode for every class.
			for (int i=0; i<values.length && !xmlOverride; i++)
			{
				Annotation annotations[] = values[i].getAnnotations();
				for (Annotation annotation : annotations)
				{
					if (annotation instanceof CyberArkGetPassword)
					{
						xmlOverride = true;
					}
				}
			}
			for (int i=0; i<values.length; i++)
			{
				appendClass(xmlDoc, strings[22], values[i], elem, id++, xmlOverride, encodedClasses);
			}
			node.appendChild(elem);
    	}	
    }
    
    /**
     * Child order is id, constant, override marker, an optional data element, and location last.
     * The location text is chosen only after the alternate lookup may have replaced it.
     */
    private static void appendClass(Document xmlDoc, String key, Class value, Node node, int id, boolean xmlLocationOverride, HashMap encodedClasses)
    {
    	Element elem = xmlDoc.createElement(key);
    	Element idElem = xmlDoc.createElement(strings[34]);
    	Text idText = xmlDoc.createTextNode(String.valueOf(id));
    	Element constantElem = xmlDoc.createElement(strings[25]);
    	Text constantText = xmlDoc.createTextNode(strings[26]);
    	Element locationElem = xmlDoc.createElement(strings[31]);
    	String locationValue = getClassLocation(value, false);
    	Text locationText = xmlDoc.createTextNode(locationValue);
    	Element overrideElem = xmlDoc.createElement(strings[28]);
    	String overrideText = strings[30];
    	boolean isCyberArkOverride = false;
    	for (Annotation annotation : value.getAnnotations())
		{
			if (annotation instanceof CyberArkGetPassword)
			{
				isCyberArkOverride = true;
			}
		}
    	if (isCyberArkOverride)
    	{
    		overrideText = strings[3];
    	}
    	else
    	{
    		overrideText = strings[16];
    	}	
    	Text overrideTextNode = xmlDoc.createTextNode(overrideText);
		idElem.appendChild(idText);
		elem.appendChild(idElem);
		constantElem.appendChild(constantText);
		elem.appendChild(constantElem);
		overrideElem.appendChild(overrideTextNode);
		elem.appendChild(overrideElem);
		Element dataElem = xmlDoc.createElement(strings[20]);
		String firstLocation = locationValue;
		// The alternate lookup skips the path cut in getClassLocation. The embed test still uses
		// the first result, but the cache key and written location use the replacement.
		boolean alternateLocation = locationValue.endsWith(strings[21]);
		if (alternateLocation)
		{
			locationValue = getClassLocation(value, true);
			locationText = xmlDoc.createTextNode(locationValue);
		}
		// with the location override only annotated classes get their bytes embedded
		boolean embedClass = firstLocation.endsWith(strings[29]);
		// Example: in override mode, an unannotated class whose location passes the suffix test
		// has embedClass set to false, so it gets no data element.
		if (embedClass && xmlLocationOverride)
		{
			embedClass = isCyberArkOverride;
		}	
		if (embedClass)
		{
			// The cache is keyed by resolved location, so a failed encoding's error text is reused
			// for later classes at the same location.
			Object encoded = encodedClasses.get(locationValue);
			if (encoded == null)
			{
				String encClass = encodeClass(value);
				encodedClasses.put(locationValue, encClass);
				encoded = encodedClasses.get(locationValue);
			}	
			String output = (String)encoded;
			Text dataText = xmlDoc.createTextNode(output);
			dataElem.appendChild(dataText);
			elem.appendChild(dataElem);
		}		
		locationElem.appendChild(locationText);
		elem.appendChild(locationElem);
		node.appendChild(elem);
    }

	/**
	 * Reads the class's own resource, named after the short class name plus a table suffix, one
	 * byte at a time, then Base64-encodes the bytes. Failures are returned as message text instead
	 * of being thrown, so callers embed that text as if it were data.
	 */
	private static String encodeClass(Class om)
	{
		String data = "";
		try 
		{
			String className = null;
			if (om != null)
			{
				className = om.getName();
			}	
			else
			{
				return  strings[2];
			}	
			int i = className.lastIndexOf("");
			String name =  className.substring(i+1);
			String fileName = name + strings[10];
			// Resolved relative to the class's package by Class.getResourceAsStream.
			InputStream raw = om.getResourceAsStream(fileName);
		    try (BufferedInputStream in = new BufferedInputStream(raw))
		    {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    int ch = -1;
		    while((ch = in.read()) != -1) 
		    {
		    	baos.write(ch);
		    }
            data = Base64.encode(baos.toByteArray());
		    }
		}
		catch (Exception ge) 
		{
			return  strings[11] + ge.getMessage()  + strings[15];
		}
		return data;
	}
	
	/**
	 * Turns the class's resource URL into a filesystem-style path. Every failure returns a message
	 * string instead of throwing, so callers cannot tell an error from a path by the result type
	 * alone.
	 */
	private static String getClassLocation(Class clazz, boolean alternate)
	{
		String outputValue = "";
		try
		{
			String name = null;
			if (clazz != null)
			{
				name = clazz.getName();
			}	
			else
			{
				return  strings[23];
			}	
			int i = name.lastIndexOf("");
			String shortClassName = name.substring(i+1) + strings[12];
			URL u = clazz.getResource(shortClassName);
			if (u == null)
			{
				return  strings[19] + shortClassName + "";
			}	
			String path = u.getPath();
			// The search runs on a lower-cased copy so the match ignores case, while the cut
			// applies to the original path and keeps its case.
			String tempPath = path.toLowerCase();
			int cutIndex = -1; 
			if (!alternate)
			{
				cutIndex = tempPath.lastIndexOf(strings[0]);
			}	
			if (cutIndex > -1)
			{
				// Keeps the path through four characters past the start of the match. With
				// alternate set, cutIndex stays -1 and the full path is kept.
				path = path.substring(0, cutIndex+4);
			}
			try 
			{
				URI uri = new URI(path);
				String filePath = uri.getPath();
				if (filePath.startsWith(""))
				{
					String scheme = uri.getScheme();
					if (scheme != null && scheme.compareToIgnoreCase(strings[1]) != 0)
					{
						filePath = scheme + "" + filePath;
					}	
				}	
				outputValue = filePath;
			} 
			catch (URISyntaxException e)
			{
				// A path that is not a valid URI, for example one containing spaces, is used
				// unchanged.
				outputValue = path;
			}
			catch (Exception e)
			{
				return  strings[32] + e.getMessage() + strings[13];
			}
			// Everything up to and including five characters from the matched position is dropped.
			int prefixIndex = outputValue.indexOf(strings[9]);
			if (prefixIndex > -1)
			{
				outputValue = outputValue.substring(prefixIndex + 5);
			}	
			boolean remoteLoad = outputValue.startsWith(strings[17]);
			if (remoteLoad)
			{
				outputValue = outputValue.substring(2);
			}	
			else if (outputValue.startsWith(""))
			{
				outputValue = outputValue.substring(1);
			}
			// paths starting with a drive letter and separator are kept, all others get a leading slash
			boolean drivePath = false;
			// charAt throws for results shorter than two characters (three when the second is a
			// colon), and the outer catch then returns an error string.
			char moveAlong = outputValue.charAt(1);
			if (moveAlong == 58)
			{
				char directoryPath = outputValue.charAt(2);
				drivePath = (directoryPath == 47) || (directoryPath == 92);
			}	
			if (!drivePath)
			{
				outputValue = '/' + outputValue;
			}
		}
		catch (Exception ge) 
		{
			return  strings[27] + ge.getMessage() + strings[5];
		}
		return outputValue;      
	}
    
    /**
     * A new TransformerFactory and Transformer are created on every call, and only one output
     * property is set before writing into a StringWriter.
     */
    public static String toXmlString(Node node) throws TransformerConfigurationException, TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(); 
        transformer.setOutputProperty(strings[6], strings[24]); 
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }
    
	/**
	 * Example: <a>x<b>y</b></a> has two children, so all descendant text is gathered to give "xy".
	 * <a><b>y</b></a> has a single non-text child, so the method recurses into b and returns "y".
	 */
	public static String getTextContent(Node node) throws DOMException
	{
		String id = "";
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			id = (node.getNodeValue());
			return id;
		}	
		Node n = node.getFirstChild();
		if (n == null)
		{
			return id;
		}
		if (n.getNextSibling() != null)
		{
			StringBuffer textBuffer = new StringBuffer();
			collectText(node, textBuffer);
			id = textBuffer.toString();
			return id;
		}
		if (n.getNodeType() == Node.TEXT_NODE)
		{
			id = (n.getNodeValue());
			return id;	
		}
		id = getTextContent(n);
		return id;
	}
	
	/**
	 * Walks the subtree depth-first and appends text nodes in document order. Other node types add
	 * nothing themselves but are descended into.
	 */
	private static void collectText(Node n, StringBuffer textBuffer) throws DOMException
	{
		Node child = n.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.TEXT_NODE)
			{
				textBuffer.append(child.getNodeValue());
			}
			else
			{
				collectText(child, textBuffer);
			}	
			child = child.getNextSibling();
		}	
	}
	
	public static void setFlag(int flag)
	{
		XmlUtil.flag = flag;
	}
	
	public static int getFlag()
	{
		return XmlUtil.flag;
	}
		
    /**
     * Example: after the static initializer's setFlag(60), getFlag is 60, so this returns 0; it
     * returns 26 only when the flag is 0.
     */
    public static int getCheckValue()
    {
    	if (getFlag() != 0)
    	{
    		return 0;
    	}
    	else
    	{
    		return 26;
    	}	
    }
    
    /**
     * Holds 37 slots filled once in the static block. The methods above index it directly, so an
     * index outside 0–36 throws ArrayIndexOutOfBoundsException.
     */
    private final static String strings[];
    static
    {
       	String decoded[] = new String[37];
       	int index = 0;
       	String encoded = "";
       	int encodedLength = "".length();
       	int chunkLength = 5;
       	int position = -1;
       	int salt = 18;
       	boolean secondBlock = false;
       	// Sets the flag before any method can read it, so getCheckValue starts out returning 0.
       	setFlag(60);
        while (true) 
      	{
        	position++;
        	String x = encoded.substring(position, position + chunkLength);
         	char[] charArray = x.toCharArray();
          	int l = charArray.length;
          	int j = 0;
          	do
          	{
          		int key;
           		// The key cycles through seven values by character position within the chunk, and
           		// each one is combined with the block's salt before the XOR.
           		switch (j%7)
           		{
           		case 0: key = 102; break;
           		case 1: key = 15; break;
           		case 2: key = 28; break;
           		case 3: key = 81; break;
           		case 4: key = 16; break;
           		case 5: key = 8; break;
           		default: key = 20;
           		}
           		charArray[j] = (char) (charArray[j] ^ (salt ^ key));
           		j++;
          	} while (j < l);
         	x = new String(charArray);
        	decoded[index++] = x.intern();
         	position = position + chunkLength;
         	// After a chunk is consumed, the character at the new position gives the next chunk's
         	// length, and the loop restarts from there.
         	if (position < encodedLength)
         	{
         		// each following chunk is preceded by its length
         		chunkLength = encoded.charAt(position);
         		continue;
         	}
         	// The first block's end switches to the second block, and the second block's end
         	// leaves the loop. Together the two blocks must fill the array slots the methods
         	// index.
         	if (secondBlock)
         	{
         		break;
         	}
         	// the second block uses its own first chunk length and salt
         	secondBlock = true;
         	encoded = "";
         	encodedLength = "".length();
         	chunkLength = 10;
         	position = -1;
         	salt = 19;
     	}
     	
      	strings = decoded;
     }

}
