/*
 * Escapes quotes, backslashes, line breaks and a few separators for script text by replacing each
 * one in place with an entry from a ten-entry table unpacked at class load. The scan runs only
 * while the ConfigHolder default is non-null. After escaping, it replaces that shared default with
 * a table entry when Checks.getState() returns null.
 */
package app.escape;

import support.flow.guard.Checks;

public class ScriptEscaper implements TextEscaper {

	private static final String[] replacements;

	static {
		final String[] decoded = new String[10];
		int count = 0;
		count = unpack(decoded, count, "", 28);
		unpack(decoded, count, "", 102);
		replacements = decoded;
	}

	/**
	 * Unpacks length-prefixed, XOR-masked strings into the target array,
	 * starting at the given position; returns the next free position.
	 */
	private static int unpack(final String[] target, int position, final String packed, final int key) {
		// The first segment here is two chars long; later lengths come from the prefix char before
		// each segment.
		int segmentLength = 2;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int idx = 0;
			do {
				// Same XOR scheme as MarkupEscaper, but with this class's own seven-value mask
				// cycle.
				chars[idx] = (char) (chars[idx] ^ (key ^ mask(idx)));
				idx++;
			} while (idx < chars.length);
			target[position++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= packed.length()) {
				return (position);
			}
			segmentLength = packed.charAt(offset);
		}
	}

	private static int mask(final int index) {
		switch (index % 7) {
			case 0:
				return (125);
			case 1:
				return (99);
			case 2:
				return (104);
			case 3:
				return (48);
			case 4:
				return (127);
			case 5:
				return (60);
			default:
				return (39);
		}
	}

	/**
	 * Escape quotes, backslashes, line breaks and a few separator characters.
	 */
	public String escape(final String text) {
		StringBuffer workingText = new StringBuffer(text);

		String currentReplacement = ConfigHolder.getDefault();
		int idx = 0;
		// The inner null check repeats this condition, so every iteration takes that branch.
		while (idx < workingText.length() && (currentReplacement != null)) {
			char ch = workingText.charAt(idx);
			if (currentReplacement != null) {
				switch (ch) {
					case '"':
						workingText.replace(idx, idx + 1, replacements[8]);
						// Together with the increment below, a replaced character advances idx by
						// two, while unmatched characters advance by one.
						idx = idx + 1;
						break;
					case '\\':
						workingText.replace(idx, idx + 1, replacements[2]);
						idx = idx + 1;
						break;
					case '\'':
						workingText.replace(idx, idx + 1, replacements[1]);
						idx = idx + 1;
						break;
					case '\r':
						workingText.replace(idx, idx + 1, replacements[9]);
						idx = idx + 1;
						break;
					case '\n':
						workingText.replace(idx, idx + 1, replacements[7]);
						idx = idx + 1;
						break;
					case '/':
						workingText.replace(idx, idx + 1, replacements[0]);
						idx = idx + 1;
						break;
					case '=':
						workingText.replace(idx, idx + 1, replacements[6]);
						idx = idx + 1;
						break;
					case ';':
						workingText.replace(idx, idx + 1, replacements[5]);
						idx = idx + 1;
						break;
					case '-':
						workingText.replace(idx, idx + 1, replacements[4]);
						idx = idx + 1;
						break;
				}
				idx = idx + 1;
			}
		}
		final String formatted = workingText.toString();
		// When Checks.getState() returns null, the shared default becomes replacements[3]; as a
		// constructed string it is non-null, so later escape calls still run their loops.
		if (Checks.getState() == null) {
			ConfigHolder.setDefault(replacements[3]);
		}
		return (formatted);
	}

	/**
	 * Same as {@link #escape(String)}.
	 */
	public String escapeText(final String text) {
		return (escape(text));
	}
}
