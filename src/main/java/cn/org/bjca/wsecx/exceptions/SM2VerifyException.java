/*
 * A checked exception created with a message, or a message plus an underlying cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class SM2VerifyException extends Exception {
	public SM2VerifyException(String message) {
		super(message);
	}

	public SM2VerifyException(String message, Throwable cause) {
		super(message, cause);
	}
}
