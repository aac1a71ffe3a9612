/*
 * NetworkException for socket timeouts; its only constructor takes a cause with message, code and
 * position.
 */
package socketclient.exceptions;

import core.NetworkException;

public class SocketTimeoutException2 extends NetworkException {

	private static final long serialVersionUID = 1L;

	public SocketTimeoutException2(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
