/*
 * A checked exception whose sole constructor chains a cause under a message.
 */
package cn.org.bjca.wsecx.exceptions;

public class RSAPubKeyEncryptException extends Exception {
	public RSAPubKeyEncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
