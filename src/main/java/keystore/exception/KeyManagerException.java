/*
 * NetworkException for key manager failures, built with or without a cause; message, code and
 * position pass through unchanged.
 */
package keystore.exception;

import core.NetworkException;

public class KeyManagerException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public KeyManagerException(String message, int code, int position) {
		super(message, code, position);
	}

	public KeyManagerException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
