package app.core.data.structure;

import app.core.data.Section;

/**
 * A versioned descriptor value: its content elements and its sections.
 */
public class Wrapper {
	private final int version;
	private final Content content;
	private final Section[] sections;

	public Wrapper(int version, Content content, Section[] sections) {
		this.version = version;
		this.content = content;
		this.sections = sections;
	}

	/**
	 * @return the given value as a Wrapper
	 * @throws IllegalArgumentException if the value is no Wrapper
	 */
	public static Wrapper getInstance(Object value) {
		if (value instanceof Wrapper) {
			return (Wrapper) value;
		}
		throw new IllegalArgumentException("not a descriptor value: " + value);
	}

	public int getVersion() {
		return this.version;
	}

	public Content getContent() {
		return this.content;
	}

	public Section[] getSections() {
		return this.sections;
	}

	public static class Content {
		private final Element[] elements;

		public Content(Element... elements) {
			this.elements = elements;
		}

		public Element[] getElements() {
			return this.elements;
		}
	}

	public static class Element {
		private final Object value;

		public Element(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return this.value;
		}
	}
}
