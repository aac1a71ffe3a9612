/*
 * Builds two string constants at class load by decoding packed text, and keeps a static Checks
 * array that loading sets to two empty slots.
 */
package app.strings;

import support.flow.guard.Checks;

public class MessageStrings {
public static final String PRIMARY,SECONDARY;

// decodes the packed texts: length-prefixed chunks, every character XOR-ed with a fixed key and a rotating 7-step key
static{
	String[] decoded = new String[2];
	int count = 0;
	Checks[] initial = new Checks[2];
	String packed = "";
	int packedLength = ""
			.length();
	setResources(initial);
	char chunkLength = '4';
	int position = -1;
	while (true) {
		position++;
		// Position starts at -1 and is bumped first, so the first chunk starts at 0; the first
		// length is the char '4', taken as its code.
		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
		int index = 0;
		do {
			int rotating;
			switch (index % 7) {
				case 0:
					rotating = 87;
					break;
				case 1:
					rotating = 39;
					break;
				case 2:
					rotating = 78;
					break;
				case 3:
					rotating = 45;
					break;
				case 4:
					rotating = 49;
					break;
				case 5:
					rotating = 63;
					break;
				default:
					rotating = 94;
					break;
			}
			// The key cycles every seven characters, by index mod 7.
			chars[index] = (char) (chars[index] ^ (75 ^ rotating));
			index++;
		} while (index < chars.length);
		decoded[count++] = new String(chars).intern();
		// Skips past the chunk; the next char, if any, gives the next chunk's length.
		if ((position += chunkLength) < packedLength) {
			chunkLength = packed.charAt(position);
			continue;
		}
		break;
	}
	PRIMARY = decoded[0];
	SECONDARY = decoded[1];
}
public static void setResources(Checks[] resources) {
			MessageStrings.resources = resources;
		} public static Checks[] getResources() { return resources; }
private static Checks[] resources;
}
