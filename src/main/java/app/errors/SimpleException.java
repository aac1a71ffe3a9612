package app.errors;

import core.NetworkException;

/**
 * Plain NetworkException subtype with no cause; message, code and position pass through unchanged.
 */
public class SimpleException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public SimpleException(String message, int code, int position) {
		super(message, code, position);
	}
}
