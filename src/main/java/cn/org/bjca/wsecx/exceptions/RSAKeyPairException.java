/*
 * A checked exception requiring a message and the cause it wraps.
 */
package cn.org.bjca.wsecx.exceptions;

public class RSAKeyPairException extends Exception {
	public RSAKeyPairException(String message, Throwable cause) {
		super(message, cause);
	}
}
