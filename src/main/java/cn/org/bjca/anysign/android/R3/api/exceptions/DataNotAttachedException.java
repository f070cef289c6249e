/*
 * A checked exception carrying a message and an optional cause; getCause returns the stored cause,
 * or null when the one-argument constructor was used.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class DataNotAttachedException extends Exception {

	private static final long serialVersionUID = 2124154756143344149L;

	public DataNotAttachedException(String message) {
		super(message);
	}

	private Exception cause;

	public DataNotAttachedException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
