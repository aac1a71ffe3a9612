/*
 * Wraps logging failures as a NetworkException with a message, code and position; a static guard,
 * set to 55 at class load, switches the extra steps below.
 */
package app.error;

import core.NetworkException;

import support.flow.guard.Checks;

public class LoggerException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public LoggerException() {
		super();
	}

	public LoggerException(String message, int code, int position) {
		super(message, code, position);
	}

	public LoggerException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
		// Runs only when guard is 0, which needs a setGuard(0) call after loading.
		if (getGuard() == 0) {
			Checks.setState(new int[2]);
		}
	}

	public static void setGuard(int guard) {
		LoggerException.guard = guard;
	}

	public static int getGuard() { return guard; }

	private static int guard = 0;

	static {if(getGuard()==0)setGuard(55);}

	public static int defaultCode(){
		// Returns 63 with guard 0; with the loaded value 55 it returns 0.
		if(getGuard()==0){
			return 63;
		}
		return 0;
	}

}
