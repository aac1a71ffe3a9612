/*
 * Reads a descriptor out of a Resource. For each attribute under a fixed key, it takes the Label
 * text of the first element and splits it at a separator into a name and a version. It then keeps
 * each section whose bytes start with that name as a ParsedEntry. Behaviour depends on the static
 * state held by ParsedEntry, which toString can change.
 */
package app.descriptor;

import java.util.ArrayList;
import java.util.List;

import support.flow.guard.Checks;
import app.core.data.Label;
import app.core.data.Section;
import app.core.data.structure.Wrapper;
import app.core.resource.Attribute;
import app.core.resource.Resource;

public class DescriptorParser {
	/**
	 * Section names already accepted; kept parallel to entries, so index i of both lists refers to
	 * one section.
	 */
	private List names;
	private List entries;
	private Resource source;
	private String name;
	private String version;
	public static final String TAG;
	private static final String[] strings;

	static {
		// Decodes the string table from its packed segments
		String[] table = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first segment's length is given here; each later length is read from the packed
		// text, and the pre-increment of offset steps past that length char.
		char segmentLength = '\t';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				// Each char is XORed with a key cycling over seven values, combined with a
				// per-block constant.
				switch (position % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 93;
				}
				chars[position] = (char) (chars[position] ^ (44 ^ mask));
				position++;
			} while (position < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(offset);
		}

		// The second block continues filling table after the first block's slots, with its own
		// constant.
		packed = "";
		packedLength = packed.length();
		segmentLength = '\u001a';
		offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 93;
				}
				chars[position] = (char) (chars[position] ^ (119 ^ mask));
				position++;
			} while (position < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(offset);
		}

		strings = table;
		TAG = strings[4];
	}

	public DescriptorParser(Resource source) {
		// State is read once, so every check in the constructor uses this snapshot.
		int state = ParsedEntry.getState();
		this.names = new ArrayList();
		this.entries = new ArrayList();

		// A zero state skips the null check and leaves the source unset
		if (state != 0) {
			if (source == null) {
				throw new IllegalArgumentException(strings[1]);
			}

			this.source = source;
		}

		// A null result leaves name and version null and both lists empty.
		Attribute[] attributes = source.getAttributes(strings[8]);
		if (attributes == null) {
			return;
		}

		try {
			int index = 0;

			while (index != attributes.length) {
				Wrapper wrapper = Wrapper.getInstance(attributes[index].getValues()[0]);
				String text = ((Label) wrapper.getContent().getElements()[0].getValue()).getString();
				int separator = text.indexOf(strings[5]);
				if (state == 0) {
					return;
				}

				// The separator must exist and must not be the last char; the version starts three
				// chars past the separator's start.
				if (separator >= 0 && separator != text.length() - 1) {
					this.name = text.substring(0, separator);
					this.version = text.substring(separator + 3);
					// Only wrapper version 1 is accepted, although name and version are already
					// assigned before this throw.
					if (wrapper.getVersion() != 1) {
						throw new IllegalArgumentException(strings[6] + text);
					}

					Section[] sections = wrapper.getSections();
					int sectionCount = sections.length;
					int position = 0;

					while (true) {
						if (position == sectionCount) {
							// Moving to the next attribute lets a later attribute overwrite name
							// and version.
							++index;
							break;
						}

						String entryName = new String(sections[position].getBytes());
						ParsedEntry entry = new ParsedEntry(this, entryName);
						// Duplicates and foreign sections are dropped: with name "abc" and
						// sections "abc.x", "zz", "abc.x", names ends as ["abc.x"].
						if (!this.names.contains(entryName) && entryName.startsWith("" + this.name + "")) {
							this.names.add(entryName);
							this.entries.add(entry);
						}

						++position;
					}
				} else {
					throw new IllegalArgumentException(strings[7] + text + "");
				}
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(strings[9] + source.getName());
		}
	}

	public Resource getSource() {
		return this.source;
	}

	/**
	 * Returns the field itself, so callers can modify the parser's list.
	 */
	public List getNames() {
		return this.names;
	}

	public List getEntries() {
		return this.entries;
	}

	public String getVersion() {
		return this.version;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		int state = ParsedEntry.getState();
		String text = "" + strings[0] + this.name + "\n" + strings[2] + this.version + "\n" + strings[3] + this.entries;
		// When Checks.current() is null, the shared ParsedEntry state is incremented, which
		// affects later parsing.
		if (Checks.current() == null) {
			state++;
			ParsedEntry.setState(state);
		}
		return text;
	}
}
