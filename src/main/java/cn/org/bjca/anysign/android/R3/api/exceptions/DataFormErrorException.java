/*
 * A checked exception whose getCause returns the field set by the two-argument constructor, or
 * null otherwise.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class DataFormErrorException extends Exception {

	public DataFormErrorException(String message) {
		super(message);
	}

	private Exception cause;

	public DataFormErrorException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
