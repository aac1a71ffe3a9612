/*
 * Wraps one object for text access and holds a static default string shared by every instance and
 * read by the escapers.
 */
package app.escape;

public class ConfigHolder {

	protected Object value;
	private static String defaultValue;

	static {
		// Runs once at class load, so the default starts out non-null.
		if (getDefault() == null) {
			setDefault("");
		}
	}

	public ConfigHolder(final Object value) {
		this.value = value;
	}

	public Object getValue() {
		return (value);
	}

	public String asText() {
		return (value.toString());
	}

	@Override
	public String toString() {
		return (value.toString());
	}

	public static void setDefault(final String defaultValue) {
		ConfigHolder.defaultValue = defaultValue;
	}

	public static String getDefault() {
		return (defaultValue);
	}
}
