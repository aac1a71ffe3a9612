/*
 * Adds an integer index to the base XML handler and keeps it in sync between the DOM and key-based
 * access. appendElement writes the base element plus a child holding the index, and findChild
 * reads that index back from a parsed node into the same field. fetch reports the index as text
 * for one matching key, and save parses a new one. Element and key names come from the labels2
 * table, which is built once when the class loads.
 */
package app2;

import app.io.XmlUtil;
import app.errors.ConfigException;
import app.errors.WrappedException;
import app.config.ConfigParseException;
import app.messages.Messages;
import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class IndexedXmlHandler extends BaseXmlHandler {
	/**
	 * Holds the index shared by all four operations; findChild overwrites it from XML and save
	 * from a parsed string.
	 */
	protected int value = 0;

	IndexedXmlHandler(){
		value = 0;
	}
	
	IndexedXmlHandler(int value){
		this.value = value;
	}
	
	@Override
	public Node appendElement(int indentDepth, Document d, Node n) {
		// The index child is nested inside the base element, which is then attached to n; the
		// inner child e is returned, not itemNode.
		Node itemNode = super.appendElement(indentDepth, d, n);
		Element e = d.createElement(labels2[2]);
		XmlUtil.appendInt(d, labels2[1], value, e);
		itemNode.appendChild(e);
		n.appendChild(itemNode);
		return e;
	}
	
	int getIndex(){
		return value;
	}
	
	@Override
	public Node findChild(int indentDepth, Document d, Node n) throws ConfigParseException{
		Object[] args = new Object[1];
		// The base check either returns n or throws, so the lookups below run on the node it
		// validated.
		n = super.findChild(indentDepth, d, n);
		ArrayList<Node> list = XmlUtils.getChildrenByName(n, labels2[3]);
		if(BaseXmlHandler.getTagNames() == null){
			throw new ConfigParseException(MessageFormat.format(Messages.tagB, args), -1, -1);
		}
		// Exactly one matching child is required; zero or two both throw with labels2[2] named in
		// the message.
		if(list == null || list.size() != 1){
			args[0] = labels2[2];
			throw new ConfigParseException(MessageFormat.format(Messages.tagB, args), -1, -1);
		}

		Node value = list.get(0);
		NodeList children = value.getChildNodes();
		
		if(children == null) return value;
		// Non-element children such as text are skipped, and each matching element overwrites the
		// index, so with duplicates the last one wins.
		for(int i=0;i<children.getLength();i++){
			Node cn = children.item(i);
			if(BaseXmlHandler.getTagNames() == null) break;
			if(cn.getNodeType() != Node.ELEMENT_NODE) continue;
			String name = cn.getNodeName();
			if(name.compareToIgnoreCase(labels2[1]) != 0) continue;

			this.value = XmlUtil.getNodeInt(cn);
		}
		return value;
	}
	
	@Override
	public abstract String getTagName();

	@Override
	public ArrayList<String> fetch(String key) throws ConfigException, ConfigParseException {
		ArrayList<String> list = new ArrayList<String>(); 
		boolean found = false;
		String error = "";
		Object[] args= new Object[1];
		// Only the key part returned by splitPair is compared, ignoring case.
		ArrayList<String> parts = BaseXmlHandler.splitPair(key);
		String k = parts.get(0);
		if(BaseXmlHandler.getTagNames() == null){
			error = k;
		} else if(k.compareToIgnoreCase(labels2[1]) == 0){
			found = true;
			// Returns a single-entry list, so an index of 3 gives ["3"].
			list.add(String.valueOf(this.value));
			return list;
		} else {
			args[0] = key;
			error = MessageFormat.format(Messages.tagF, args);
		}
		if(!found){
			throw new ConfigException(error, -1, -1);
		}
		return list;
	}

	@Override
	public void save(String key, String value) throws ConfigException, WrappedException {
		boolean found = false;
		String error = "";
		Object[] args= new Object[2];
		try {
			ArrayList<String> parts = BaseXmlHandler.splitPair(key);
			String k = parts.get(0);
			if(BaseXmlHandler.getTagNames() == null){
				error = k;
			} else if(k.compareToIgnoreCase(labels2[0]) == 0){
				found = true;
				// Text such as "abc" or a number outside int range throws NumberFormatException,
				// which the catch below turns into a WrappedException naming both value and key.
				this.value = Integer.valueOf(value).intValue();
			} else {			
				args[0] = key;
				error = MessageFormat.format(Messages.tagF, args);
			}
			if(!found){
				throw new ConfigException(error, -1, -1);
			}
		} catch(NumberFormatException e){
			args[0] = value;
			args[1] = key;
			error = MessageFormat.format(Messages.tagG, args);
			throw new WrappedException(error, -1, 1);
		}
		
	}

	private static final String[] labels2;
	static {
		String[] decrypted2 = new String[4];
		int count = 0;
		// two encoded blocks of length-prefixed entries; the first entry of each has a fixed length
		String[] blocks = { "", "" };
		for(int pass = 0; pass < blocks.length; pass++){
			String block = blocks[pass];
			int length = block.length();
			int seed = pass == 0 ? 72 : 94;
			char size = pass == 0 ? '\n' : '\f';
			int pos = -1;
			while(true){
				pos++;
				// Each entry is read using the current length and XORed with seed ^ key, the key
				// cycling through seven values by position; the char after the entry gives the
				// next entry's length.
				char[] chars = block.substring(pos, pos + size).toCharArray();
				int i = 0;
				do {
					int key;
					switch(i % 7){
					case 0: key = 9; break;
					case 1: key = 89; break;
					case 2: key = 51; break;
					case 3: key = 81; break;
					case 4: key = 40; break;
					case 5: key = 4; break;
					default: key = 51; break;
					}
					chars[i] = (char) (chars[i] ^ (seed ^ key));
					i++;
				} while(i < chars.length);
				decrypted2[count++] = new String(chars).intern();
				if((pos += size) >= length) break;
				size = block.charAt(pos);
			}
		}
		labels2 = decrypted2;
	}
}
