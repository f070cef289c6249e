/*
 * A checked exception built from a message, optionally wrapping the cause that led to it.
 */
package cn.org.bjca.wsecx.exceptions;

public class SM2SignException extends Exception {
	public SM2SignException(String message) {
		super(message);
	}

	public SM2SignException(String message, Throwable cause) {
		super(message, cause);
	}
}
