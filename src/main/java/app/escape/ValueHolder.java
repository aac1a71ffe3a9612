/*
 * Wraps one object; toString delegates to it and throws NullPointerException when it is null.
 */
package app.escape;

public class ValueHolder {

	protected Object value;

	public ValueHolder(final Object value) {
		this.value = value;
	}

	public Object getValue() {
		return (value);
	}

	@Override
	public String toString() {
		return (value.toString());
	}
}
