/*
 * A checked exception holding a message and an optional cause; getCause returns the cause passed
 * to the two-argument constructor, and null when only a message was supplied.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class ParticularPermissionNotGrantedException extends Exception {

	private static final long serialVersionUID = -7034130800510045129L;

	public ParticularPermissionNotGrantedException(String message) {
		super(message);
	}

	private Exception cause;

	public ParticularPermissionNotGrantedException(String message,
			Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
