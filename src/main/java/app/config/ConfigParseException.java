/*
 * Exception for failed configuration parsing; the four-argument constructor prefixes the message
 * with the failing source and a colon.
 */
package app.config;

import core.NetworkException;

public class ConfigParseException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public ConfigParseException(String message, int code, int position) {
		super(message, code, position);
	}

	/**
	 * @param source the tag or part that failed
	 */
	public ConfigParseException(String source, String message, int code, int position) {
		// For example, source "port" and message "bad value" give the message "port: bad value".
		super(source + ": " + message, code, position);
	}
}
