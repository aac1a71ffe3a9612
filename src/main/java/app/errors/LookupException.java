/*
 * NetworkException for lookup errors; passes message, code and position to the base unchanged.
 */
package app.errors;

import core.NetworkException;

/**
 * Adds no state of its own; code and position come from the base class.
 */
public class LookupException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public LookupException(String message, int code, int position) {
		super(message, code, position);
	}
}
