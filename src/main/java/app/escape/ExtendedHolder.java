/*
 * Adds nothing to ConfigHolder; it only passes the wrapped value up.
 */
package app.escape;

public class ExtendedHolder extends ConfigHolder {

	public ExtendedHolder(final Object value) {
		super(value);
	}
}
