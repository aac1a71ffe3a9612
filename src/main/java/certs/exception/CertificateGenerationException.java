/*
 * NetworkException for certificate generation failures, built with or without a cause; both forms
 * pass message, code and position unchanged.
 */
package certs.exception;

import core.NetworkException;

public class CertificateGenerationException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public CertificateGenerationException(String message, int code, int position) {
		super(message, code, position);
	}

	public CertificateGenerationException(Exception cause, String message, int code, int position) {
		super(cause, message, code, position);
	}
}
