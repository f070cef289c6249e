/*
 * A checked exception whose single constructor needs a message and a cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class SM2KeyPairException extends Exception {
	public SM2KeyPairException(String message, Throwable cause) {
		super(message, cause);
	}
}
