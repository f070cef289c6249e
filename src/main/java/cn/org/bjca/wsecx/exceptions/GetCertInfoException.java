/*
 * A checked exception; its only constructor takes a message and an underlying cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class GetCertInfoException extends Exception {
	public GetCertInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
