/*
 * A checked exception with a message and an optional cause; getCause returns the cause stored by
 * the two-argument constructor, or null otherwise.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class WrongContextIdException extends Exception {

	private static final long serialVersionUID = 5589826587694882781L;

	public WrongContextIdException(String message) {
		super(message);
	}

	private Exception cause;

	public WrongContextIdException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
