/*
 * A checked exception with a message and an optional cause; the cause is kept in its own field, so
 * getCause returns null after the one-argument constructor.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class ApiNotInitializedException extends Exception {

	private static final long serialVersionUID = 1821489228465111181L;

	public ApiNotInitializedException(String message) {
		super(message);
	}

	private Exception cause;

	public ApiNotInitializedException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
