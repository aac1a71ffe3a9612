/*
 * NetworkException for XML failures; its only constructor passes a cause with message, code and
 * position.
 */
package app.xml.error;

import core.NetworkException;

public class XmlException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public XmlException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
