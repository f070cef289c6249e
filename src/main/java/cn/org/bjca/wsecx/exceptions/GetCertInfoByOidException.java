/*
 * A checked exception that is always built with both a message and a cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class GetCertInfoByOidException extends Exception {
	public GetCertInfoByOidException(String message, Throwable cause) {
		super(message, cause);
	}
}
