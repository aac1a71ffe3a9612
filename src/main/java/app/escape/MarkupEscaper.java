/*
 * Escapes markup-sensitive characters by swapping each one in place for an entry from a table
 * built at class load. The static block fills the table by unpacking two masked strings in order,
 * the second continuing where the first stopped. Escape then walks a mutable copy of the input,
 * and it runs only while the shared ConfigHolder default is non-null.
 */
package app.escape;

public class MarkupEscaper implements TextEscaper {

	private static final String[] replacements;

	static {
		// Twelve slots, indexed directly by escape; the two unpack calls together must fill them.
		final String[] decoded = new String[12];
		int count = 0;
		count = unpack(decoded, count, "", 44);
		unpack(decoded, count, "", 121);
		replacements = decoded;
	}

	/**
	 * Unpacks length-prefixed, XOR-masked strings into the target array,
	 * starting at the given position; returns the next free position.
	 */
	private static int unpack(final String[] target, int position, final String packed, final int key) {
		int segmentLength = 4;
		int offset = -1;
		while (true) {
			offset++;
			// The first segment is segmentLength chars long, and each later segment is preceded by
			// one char giving its length; offset starts at -1 so the first increment lands on 0.
			final char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int idx = 0;
			do {
				// Each char is XORed with key ^ mask(idx), so the mask pattern repeats every seven
				// positions within a segment.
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
				return (123);
			case 1:
				return (110);
			case 2:
				return (39);
			case 3:
				return (55);
			case 4:
				return (101);
			case 5:
				return (22);
			default:
				return (58);
		}
	}

	/**
	 * Replace special characters with their configured replacement strings.
	 */
	public String escape(final String text) {
		StringBuffer workingText = new StringBuffer(text);
		String currentReplacement = ConfigHolder.getDefault();

		int idx = 0;
		// With a null default the loop never runs and the text comes back unchanged.
		while (idx < workingText.length() && (currentReplacement != null)) {
			char ch = workingText.charAt(idx);
			switch (ch) {
				case '&':
					workingText.replace(idx, idx + 1, replacements[1]);
					break;
				case '<':
					workingText.replace(idx, idx + 1, replacements[3]);
					break;
				case '>':
					workingText.replace(idx, idx + 1, replacements[6]);
					break;
				case '\"':
					workingText.replace(idx, idx + 1, replacements[0]);
					break;
				case '\'':
					workingText.replace(idx, idx + 1, replacements[8]);
					break;
				case '-':
					workingText.replace(idx, idx + 1, replacements[9]);
					break;
				case '#':
					workingText.replace(idx, idx + 1, replacements[5]);
					break;
				case '+':
					workingText.replace(idx, idx + 1, replacements[10]);
					break;
				case ';':
					workingText.replace(idx, idx + 1, replacements[7]);
					break;
				case '(':
					workingText.replace(idx, idx + 1, replacements[2]);
					break;
				case ')':
					workingText.replace(idx, idx + 1, replacements[4]);
					break;
				case '%':
					workingText.replace(idx, idx + 1, replacements[11]);
					break;
				default:
					// unchanged characters advance by one in total
					idx -= 3;
			}
			// A replaced character moves the scan four positions past its start in the rewritten
			// buffer.
			idx += 4;
		}
		return (workingText.toString());
	}

	/**
	 * Same as {@link #escape(String)}.
	 */
	public String escapeText(final String text) {
		return (escape(text));
	}
}
