/*
 * A checked exception built from a message alone or a message with its cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class DESedeDecryptException extends Exception {
	public DESedeDecryptException(String message) {
		super(message);
	}

	public DESedeDecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
