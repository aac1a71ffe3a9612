package app.errors;

import core.NetworkException;

/**
 * NetworkException subtype whose constructor, despite the name, takes no cause: only message, code
 * and position.
 */
public class WrappedException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public WrappedException(String message, int code, int position) {
		super(message, code, position);
	}
}
