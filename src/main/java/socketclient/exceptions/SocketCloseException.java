/*
 * NetworkException for socket close failures; its only constructor takes a cause with message,
 * code and position.
 */
package socketclient.exceptions;

import core.NetworkException;

public class SocketCloseException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public SocketCloseException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
