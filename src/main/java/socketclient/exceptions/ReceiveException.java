/*
 * NetworkException for receive failures, built with or without a cause; message, code and position
 * pass through unchanged.
 */
package socketclient.exceptions;

import core.NetworkException;

public class ReceiveException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public ReceiveException(String message, int code, int position) {
		super(message, code, position);
	}

	public ReceiveException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
