/*
 * A checked exception created either with a message or with a message and a chained cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class DESedeEncryptException extends Exception {
	public DESedeEncryptException(String message) {
		super(message);
	}

	public DESedeEncryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
