/*
 * Immutable holder of one string, set once by the constructor.
 */
package app.core.data;

public class Label {
	private final String string;

	public Label(String string) {
		this.string = string;
	}

	public String getString() {
		return this.string;
	}
}
