/*
 * An unchecked exception that DecodeB64 throws, wrapping the decoder's IllegalArgumentException.
 */
package cn.org.bjca.wsecx.exceptions;

public class Base64DecodeException extends RuntimeException {
	public Base64DecodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
