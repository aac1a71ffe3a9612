package app.descriptor;

public class ParsedEntry {
	final DescriptorParser owner;
	String key;
	String value;
	String detail;
	String line;
	private static int state;
	private static final String[] strings;

	public ParsedEntry(DescriptorParser owner, String line) {
		this.owner = owner;
		this.line = line;
	}

	public ParsedEntry(DescriptorParser owner, String key, String value, String detail) {
		this.owner = owner;
		this.key = key;
		this.value = value;
		this.detail = detail;
	}

	public String describe() {
		int code = code();
		if (code == 0 && this.line != null) {
			return this.line;
		}

		StringBuilder builder = new StringBuilder().append(this.key).append(strings[2]);
		String value = this.value;
		if (code == 0) {
			value = value != null ? this.value : "";
		}
		builder.append(value);
		String detail = this.detail;
		if (code == 0) {
			detail = detail != null ? strings[1] + this.detail : "";
		}
		this.line = builder.append(detail).toString();
		return this.line;
	}

	protected void parse() {
		this.line.length();
		int state = getState();
		int keyEnd = this.line.indexOf(strings[3]);
		int valueEnd = keyEnd;
		if (state != 0) {
			if (keyEnd < 0) {
				return;
			}
			this.key = this.line.substring(0, keyEnd);
			valueEnd = this.line.indexOf(strings[0], keyEnd + 6);
		}

		String value = valueEnd < 0 ? this.line.substring(keyEnd + 6) : this.line.substring(keyEnd + 6, valueEnd);
		this.value = value.length() == 0 ? null : value;
		String detail = valueEnd < 0 ? null : this.line.substring(valueEnd + 12);
		if (state != 0 && detail == null) {
			this.detail = null;
			return;
		}

		this.detail = detail.length() == 0 ? null : detail;
	}

	public String getKey() {
		int state = getState();
		String result = this.key;
		if (state != 0) {
			if (result == null && this.line != null) {
				this.parse();
			}
			result = this.key;
		}
		return result;
	}

	public String getValue() {
		int state = getState();
		String result = this.key;
		if (state != 0) {
			if (result == null && this.line != null) {
				this.parse();
			}
			result = this.value;
		}
		return result;
	}

	public String getDetail() {
		int state = getState();
		String result = this.key;
		if (state != 0) {
			if (result == null && this.line != null) {
				this.parse();
			}
			result = this.detail;
		}
		return result;
	}

	@Override
	public String toString() {
		return this.describe();
	}

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	public static int code() {
		if (getState() == 0) {
			return 58;
		}
		return 0;
	}

	static {
		// Decodes the string table from its packed segments
		String[] table = new String[4];
		int count = 0;
		setState(10);
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\f';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 88;
				}
				chars[position] = (char) (chars[position] ^ (92 ^ mask));
				position++;
			} while (position < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(offset);
		}

		packed = "";
		packedLength = packed.length();
		segmentLength = '\u0006';
		offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 88;
				}
				chars[position] = (char) (chars[position] ^ (68 ^ mask));
				position++;
			} while (position < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(offset);
		}

		strings = table;
	}
}
