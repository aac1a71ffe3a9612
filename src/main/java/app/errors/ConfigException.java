/*
 * NetworkException for configuration errors; passes message, code and position to the base
 * unchanged.
 */
package app.errors;

import core.NetworkException;

public class ConfigException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message, int code, int position) {
		super(message, code, position);
	}
}
