package app.crypto.error;

import core.NetworkException;

public class KeyException extends NetworkException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the tag or part that failed
	 */
	public KeyException(String source, String message, int code, int position) {
		super(source + ": " + message, code, position);
	}
}
