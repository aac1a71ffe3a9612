package app2;

import app.xml.XmlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import app.config.ConfigParseException;
import app.errors.ConfigException;
import app.errors.LookupException;
import app.errors.WrappedException;
import app.messages.Messages;
import app.io.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Базовый класс настроек: набор свойств, признаки состояния и параметры
 * хранения, с записью в XML и чтением из XML.
 */
public abstract class EncryptedSettings extends BaseXmlHandler {
	/**
	 * установленные параметры
	 */
	protected Hashtable properties = null;

	/**
	 * признак включения
	 */
	protected boolean enabled = true;

	/**
	 * признак записи дополнительного элемента при сохранении в XML
	 */
	protected boolean secure;

	/**
	 * размер ключа
	 */
	protected int keySize;

	/**
	 * уровень
	 */
	protected int strength;

	/**
	 * строковая константа из таблицы тегов
	 */
	public static final String schemeName;

	/**
	 * строковая константа из таблицы тегов
	 */
	protected static final String tagName;

	/**
	 * таблица имён тегов
	 */
	private static final String[] tags;

	/**
	 * метод шифрования
	 */
	protected EncryptionMethod encryption;

	/**
	 * описательная метка 
	 */
	protected String label = "";

	 /**
     * установить описательную метку
     */
    public void setLabel(String label)
    {    	
        this.label = label;
    }
	
	/**
	 * конструктор 
	 */
	EncryptedSettings() {
		super();

		// установить параметры по умолчанию
		properties = new Hashtable();

		// включено
		enabled = true;

		// уровень по умолчанию
		strength = 3;

		// записывать дополнительный элемент
		secure = true;

		// размер ключа не задан
		keySize = -1;

		encryption = EncryptionMethod.PasswordEncryption;
	}

	/**
	 * Конструктор. 
	 * @param size размер ключа
	 * @param h перечень свойств
	 */
	EncryptedSettings(int size, Hashtable h) {
		super();
		// установить параметры по умолчанию
		properties = new Hashtable(h);

		// включено
		enabled = true;

		// уровень по умолчанию
		strength = 3;

		// записывать дополнительный элемент
		secure = true;

		// размер ключа
		keySize = size;

		encryption = EncryptionMethod.PasswordEncryption;
	}
	@Override
    public Node appendElement(int i, Document document, Node node) {
    	Node item = super.appendElement(i, document, node);
    	
    	Element element = document.createElement(tags[14]);    	
    	XmlUtil.appendTable(document, tags[8], properties, element);
    	XmlUtil.appendString(document, tags[21], encryption.getValue(), element);
    	XmlUtil.appendInt(document, tags[18], strength, element);
    	XmlUtil.appendInt(document, tags[7], keySize, element);
    	XmlUtil.appendString(document, tags[6], label, element);
    	// при ошибке вместо элемента записывается её текст
    	if(secure)
            try {
                CallerInspector callerinspector = new CallerInspector(null);
                XmlUtil.appendClasses(document, tags[5], callerinspector.getCallerClasses(), element);
            }
            catch(Exception exception)
            {
                XmlUtil.appendDetail(document, tags[9], exception.getMessage(), element);
            }
        item.appendChild(element);
        node.appendChild(item);
        return element;
    }
	@Override
    public Node findChild(int i, Document document, Node node)
        throws ConfigParseException
    {
        Node item = super.findChild(i, document, node);
        ArrayList list = XmlUtils.getChildrenByName(item, tags[0]);
        if(list == null || list.size() != 1)
            throw new ConfigParseException(tags[0], MessageFormat.format(Messages.missingElement, new Object[] {
                tags[0]
            }), -1, -1);
        Node settingsNode = (Node) list.get(0);
        NodeList children = settingsNode.getChildNodes();
        if(children != null)
        {
            for(int j = 0; j < children.getLength(); j++)
            {
                Node child = children.item(j);
                if(child.getNodeType() == Node.ELEMENT_NODE)
                {
                    String s = child.getNodeName();
                    if(s.compareToIgnoreCase(tags[17]) == 0)
                        properties = XmlUtil.getNodeTable(child);
                    else
                    if(s.compareToIgnoreCase(tags[23]) == 0)
                        strength = XmlUtil.getNodeInt(child);
                    else
                    if(s.compareToIgnoreCase(tags[12]) == 0)
                        keySize = XmlUtil.getNodeInt(child);
                    else
                    if(s.compareToIgnoreCase(tags[16]) == 0)
                        label = XmlUtil.getNodeText(child);
                }
            }

        }
        return settingsNode;
    }
	 /**
	 * добавить элемент в набор свойств 
	 * @param tag тег
	 * @param value значение
	 */
	void addDefault(String tag, String value) {
		if ((properties == null) || properties.containsKey(tag))
			return;

		// добавить свойство
		properties.put(tag, value);
	}

	/**
	 * получить набор свойств <key,value>
	 */
	Hashtable getProperties() {
		return properties;
	}

	/**
	 * запросить свойство по значению имени тега
	 * @param tag тег (ключ) для элемента набора
	 */
	public String getProperty(String tag) throws LookupException {
		Object value = null;

		// первая точка контроля - набора свойств
		if (properties == null)
			throw new LookupException(MessageFormat.format(Messages.propertyNotFound,
					new Object[] { tag }), -1, -1);

		// получить значение
		value = properties.get(tag);

		// вторая точка контроля - возвращаемого значения
		if (value == null)
			throw new LookupException(MessageFormat.format(Messages.propertyNotFound,
					new Object[] { tag }), -1, -1);

		return String.valueOf(value);
	}

	/**
	 * @return значение свойства по фиксированному ключу
	 */
	String getServiceName() {
		String payloadString = "";

		// контроль набора переменных
		if (properties == null)
			return payloadString;

		payloadString = (String) properties.get(tags[22]);
		return payloadString;
	}

	/**
	 * @return значение свойства по фиксированному ключу
	 */
	String getUserName() {
		String payloadString = "";

		// контроль набора переменных
		if (properties == null)
			return payloadString;

		payloadString = (String) properties.get(tags[13]);
		return payloadString;
	}

	/**
	 * @return значение свойства по фиксированному ключу
	 */
	String getPath() {
		String payloadString = "";

		// контроль набора переменных
		if (properties == null)
			return payloadString;

		payloadString = (String) properties.get(tags[15]);
		return payloadString;
	}

	/**
	 * признак включения 
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * установить признак включения 
	 */
	void setEnabled(boolean enable) {
		enabled = enable;
		return;
	}

	/**
	 * признак записи дополнительного элемента
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * установить признак записи дополнительного элемента
	 * @param enable признак
	 */
	void setSecure(boolean enable) {
		secure = enable;
		return;
	}

	/**
	 * 
	 * @return размер ключа 
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * установить размер ключа
	 * @param size размер ключа
	 */
	public void setKeySize(int size) {
		keySize = size;
		return;
	}
	
	@Override
    public abstract String getTagName();
	/**
	 * сохранить пару свойств
	 * @param tag тег (имя свойства) свойство
	 * @param value значение свойства
	 */
	
	public void save(String tag, String value) throws ConfigException,
			WrappedException {
		int flag = 0;
		ArrayList<String> list;
		String temp = "";
		Object values;
		String element;
		String key;

		// тег с разделителем не принимается
		if (hasSeparator(tag))
			temp = MessageFormat.format(Messages.separatorNotAllowed,
					new Object[] { tag });
		else {
		try 
		{

			// разделить тег на две части
			list = splitPair(tag);
			element = list.get(0);
			key = list.get(1);

			if (element.compareToIgnoreCase(tags[17]) == 0) {
				if (key.length() == 0)
					temp = MessageFormat.format(Messages.unknownParameter,
							new Object[] { tag });
				else {
					flag = 1;
					if (key.indexOf("") == -1)
						properties.put(key, value);
					else {
						if (!properties.containsKey(key))
							properties.put(key, values = new ArrayList());
						values = properties.get(key);
						((ArrayList) values).add(value);
					}
				}
			} else if (tag.compareToIgnoreCase(tags[20]) == 0) {
				flag = 1;
				if (value.compareToIgnoreCase(tags[11]) == 0)
					enabled = false;
			} else if (tag.compareToIgnoreCase(tags[19]) == 0) {
				flag = 1;
				if (value.compareToIgnoreCase(tags[10]) == 0)
					secure = false;
			} else if (tag.compareToIgnoreCase(tags[12]) == 0) {
				flag = 1;
				keySize = Integer.parseInt(value);
			} else {
				temp = MessageFormat.format(Messages.unknownParameter,
						new Object[] { tag });
			}
		} catch (NumberFormatException e) {
			throw new WrappedException(MessageFormat.format(Messages.invalidNumber,
					new Object[] { value, tag }), -1, 1);
		}
		}

		// контроль успешности обработки запроса
		if (flag == 0)
			throw new ConfigException(temp, -1, -1);
		return;
	}

	/**
	 * получить значение параметра по команде
	 * 
	 * @param cmd команда
	 */
	public ArrayList fetch(String cmd) throws ConfigException {
		String temp = "";
		String element;
		String key;
		int flag = 0;
		ArrayList<String> list;
		ArrayList list2 = new ArrayList();

		list = splitPair(cmd);
		element = list.get(0);
		key = list.get(1);

		if (element.compareToIgnoreCase(tags[17]) == 0) {
			if (key.length() == 0) {
				temp = MessageFormat.format(Messages.unknownParameter,
						new Object[] { cmd });
			} else {
				if (properties.containsKey(key)) {
					flag = 1;
					list2.add(String.valueOf(properties.get(key)));
				} else {
					temp = MessageFormat.format(Messages.unknownParameter,
							new Object[] { cmd });
				}
			}
		} else if (element.compareToIgnoreCase(tags[12]) == 0) {
			flag = 1;
			list2.add(String.valueOf(keySize));
		} else if (element.compareToIgnoreCase(tags[16]) == 0) {
			flag = 1;
			list2.add(String.valueOf(label));
		} else {
			temp = MessageFormat.format(Messages.unknownParameter, new Object[] { cmd });
		}

		// контроль успешности выборки
		if (flag == 0)
			throw new ConfigException(temp, -1, -1);

		// результат выборки
		return list2;
	}

	/**
	 * проверить наличие явной последовательности-разделителя в заданной строке
	 * 
	 * @param clause команда
	 */
	private boolean hasSeparator(String clause) {
		boolean flag;
		int i;

		i = clause.indexOf(tags[3]);
		if (i != -1)
			flag = true;
		else {
			i = clause.indexOf(tags[2]);
			if (i != -1)
				flag = true;
			else
				flag = false;
		}
		return flag;
	}

	static { 
		String[] decoded = new String[24];
		int count = 0;
		// две закодированные строки из отрезков; длина каждого следующего
		// отрезка хранится символом перед ним
		String[] sources = { "", "" };
		char[] firstLengths = { '\u000b', '\f' };
		int[] keys = { 103, 44 };
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			int length = source.length();
			char segmentLength = firstLengths[part];
			int position = -1;
			while (true) {
				position++;
				char[] chars = source.substring(position, position + segmentLength).toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 87;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 17;
						break;
					}
					chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if (position >= length)
					break;
				segmentLength = source.charAt(position);
			}
		}
		tags = decoded;
		schemeName = tags[4];
		tagName = tags[1];
    }
}
