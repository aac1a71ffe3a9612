package socketclient.exceptions;

import core.NetworkException;

/**
 * NetworkException for request failures; its only constructor takes a cause along with message,
 * code and position.
 */
public class RequestException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public RequestException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
