package cn.org.bjca.wsecx.exceptions;

public class RSASignException extends Exception {
	public RSASignException(String message) {
		// A checked exception built from a message, optionally also wrapping an underlying cause.
		super(message);
	}

	public RSASignException(String message, Throwable cause) {
		super(message, cause);
	}
}
