/*
 * A checked exception that is always constructed with a message and its cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class SM2PubKeyEncryptException extends Exception {
	public SM2PubKeyEncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
