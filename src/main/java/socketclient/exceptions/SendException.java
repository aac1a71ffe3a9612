package socketclient.exceptions;

import core.NetworkException;

/**
 * NetworkException for send failures, built with or without a cause; message, code and position
 * pass through unchanged.
 */
public class SendException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public SendException(String message, int code, int position) {
		super(message, code, position);
	}

	public SendException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
