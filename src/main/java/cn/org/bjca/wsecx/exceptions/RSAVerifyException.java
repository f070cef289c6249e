package cn.org.bjca.wsecx.exceptions;

/**
 * A checked exception created from a message, or a message and an underlying cause.
 */
public class RSAVerifyException extends Exception {
	public RSAVerifyException(String message) {
		super(message);
	}

	public RSAVerifyException(String message, Throwable cause) {
		super(message, cause);
	}
}
