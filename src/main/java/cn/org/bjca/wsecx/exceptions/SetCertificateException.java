/*
 * A checked exception with a message-only form and a form that also chains the original cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class SetCertificateException extends Exception {
	public SetCertificateException(String message) {
		super(message);
	}

	public SetCertificateException(String message, Throwable cause) {
		super(message, cause);
	}
}
