/*
 * Base checked exception of the library, carrying an int code and position besides the message and
 * an optional cause.
 */
package core;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	protected final int code;
	protected final int position;

	public NetworkException() {
		// The no-argument form uses a null message and -1 for both code and position.
		this(null, -1, -1);
	}

	public NetworkException(String message, int code, int position) {
		super(message);
		this.code = code;
		this.position = position;
	}

	public NetworkException(Exception cause, String message, int code, int position) {
		super(message, cause);
		this.code = code;
		this.position = position;
	}
}
