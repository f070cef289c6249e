/*
 * A checked exception with two constructors: a message alone, or a message chaining the original
 * cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class SM2PriKeyDecryptException extends Exception {
	public SM2PriKeyDecryptException(String message) {
		super(message);
	}

	public SM2PriKeyDecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
