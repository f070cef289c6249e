/*
 * A checked exception whose getCause returns only the cause given to the two-argument constructor,
 * and null after the other constructor.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class BadFormatException extends Exception {

	private static final long serialVersionUID = 4745632768684342000L;

	public BadFormatException(String message) {
		super(message);
	}

	private Exception cause;

	public BadFormatException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
