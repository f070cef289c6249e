/*
 * A checked exception with a message-only constructor and a message-plus-cause constructor for
 * chaining.
 */
package cn.org.bjca.wsecx.exceptions;

public class RSAPriKeyDecryptException extends Exception {
	public RSAPriKeyDecryptException(String message) {
		super(message);
	}

	public RSAPriKeyDecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
