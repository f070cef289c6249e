/*
 * A checked exception offering two constructors: message only, or message plus the cause it wraps.
 */
package cn.org.bjca.wsecx.exceptions;

public class GetCertificateException extends Exception {
	public GetCertificateException(String message) {
		super(message);
	}

	public GetCertificateException(String message, Throwable cause) {
		super(message, cause);
	}
}
