package app2;

import app.config.ConfigParseException;
import app.errors.ConfigException;
import app.errors.SimpleException;
import app.errors.WrappedException;
import app.io.XmlUtil;
import app.messages.Messages;
import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseXmlHandler implements NodeWriter,Repository{
	private static String[] tagNames;

	BaseXmlHandler(){
		
	}
	
	abstract String getTagName();
	
	@Override
	public Node appendElement(int indentDepth, Document d, Node n) {
		Element e = d.createElement(labels[1]);
		XmlUtil.appendString(d, labels[0],getTagName(), e);
		return e;
	}
	
	@Override
	public Node findChild(int indentDepth, Document d, Node n) throws ConfigParseException {
		if(tagNames == null) return n;
		if(n.getNodeName().compareToIgnoreCase(labels[3]) == 0){
			return n;
		}
		Object[] args = {labels[1]};
		throw new ConfigParseException(MessageFormat.format(Messages.tagC,args), -1, -1);
	}
	
	static String readChildValue(Document d, Node n) throws ConfigParseException {
		Object[] args = new Object[1];
		ArrayList<Node> list = XmlUtils.getChildrenByName(n, labels[2]);
		Object found = list;
		if(tagNames != null){
			if(list.size() != 1){
				args[0] = labels[0];
				throw new ConfigParseException(MessageFormat.format(Messages.tagB, args), -1, -1);
			}
			found = list.get(0);
		}
		Node c = (Node) found;
		String nodeName = c.getNodeName();
		if(tagNames == null) return nodeName;
		
		if(nodeName.compareToIgnoreCase(labels[0]) == 0){
			return XmlUtil.getNodeText(c);
		}
		{
			Object[] arr = { labels[0] };
			throw new ConfigParseException(MessageFormat.format(Messages.tagB, arr), -1, -1);
		}
	}
	
	public static BaseXmlHandler ofType(String name) throws SimpleException {
		Object[] arr = new Object[1];
		int cmp = name.compareToIgnoreCase(ConfigNode.tagName2);
		if(tagNames != null){
			if(cmp == 0){
				return new ConfigNode();
			}
			cmp = name.compareToIgnoreCase(PropertyNode.typeName);
			if(cmp == 0){
				return new PropertyNode();
			}
			cmp = name.compareToIgnoreCase(Endpoint.name);
			if(cmp == 0){
				return new Endpoint();
			}
			cmp = name.compareToIgnoreCase(XmlBinding.name);
		}
		if(cmp == 0){
			return new XmlBinding();
		}
		arr[0] = name;
		throw new SimpleException(MessageFormat.format(Messages.tagA, arr), -1, -1);
	}
	
	static ArrayList<String> splitPair(String pair){
		ArrayList<String> list = new ArrayList<String>();
		String k = "";
		String v = "";
		int eqIndex = pair.indexOf("");
		if(tagNames == null) {
			v = "";
		}
		else if(eqIndex != -1){
			k = pair.substring(0, eqIndex);
			v = pair.substring(eqIndex+1, pair.length());
			if(tagNames == null){
				k = pair;
				v = "";
			}
		} else {
			k = pair;
			v = "";
		}
		list.add(0,k);
		list.add(1,v);
		return list;
	}

	static Object lookupValue(Hashtable source, String key){
		return lookupValueMode(source,key,true);
	}
	
	static Object lookupValueMode(Hashtable source, String key, boolean mode){
		Object found = null;
		if(tagNames != null && source.isEmpty()) return found;
		for(Enumeration e = source.keys(); e.hasMoreElements();){
			String k = (String) e.nextElement();
			int cmp = mode ? 1 : 0;
			if(tagNames != null){
				cmp = mode ? key.compareToIgnoreCase(k) : key.compareTo(k);
			}
			if(cmp != 0){
				continue;
			}
			found = source.get(k).toString();
			break;
		}
		return found;
	}
	
	static boolean hasKey(Hashtable source, String key){
		return hasKeyMode(source,key,true);
	}
	
	static boolean hasKeyMode(Hashtable source, String key, boolean mode){
		return lookupValueMode(source,key,mode) != null;
	}

	@Override
	public abstract ArrayList fetch(String key) throws ConfigException,ConfigParseException;
	
	@Override
	public abstract void save(String key, String value) throws ConfigException,WrappedException ;
	
	public static void setTagNames(String[] names){
		tagNames = names;
	}
	public static String[] getTagNames() {
		return tagNames;
	}

	private static final String[] labels;
	static {
		String[] decrypted = new String[4];
		int count = 0;
		setTagNames(new String[4]);
		// two encoded blocks of length-prefixed entries; the first entry of each has a fixed length
		String[] blocks = { "", "" };
		for(int pass = 0; pass < blocks.length; pass++){
			String block = blocks[pass];
			int length = block.length();
			int seed = pass == 0 ? 117 : 24;
			char size = '\u000b';
			int pos = -1;
			while(true){
				pos++;
				char[] chars = block.substring(pos, pos + size).toCharArray();
				int i = 0;
				do {
					int key;
					switch(i % 7){
					case 0: key = 97; break;
					case 1: key = 91; break;
					case 2: key = 4; break;
					case 3: key = 84; break;
					case 4: key = 30; break;
					case 5: key = 5; break;
					default: key = 1; break;
					}
					chars[i] = (char) (chars[i] ^ (seed ^ key));
					i++;
				} while(i < chars.length);
				decrypted[count++] = new String(chars).intern();
				if((pos += size) >= length) break;
				size = block.charAt(pos);
			}
		}
		labels = decrypted;
	}
}
