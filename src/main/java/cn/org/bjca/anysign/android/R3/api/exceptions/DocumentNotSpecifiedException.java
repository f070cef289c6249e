/*
 * A checked exception that stores its optional cause in its own field; getCause returns that
 * field, so it is null after the message-only constructor.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class DocumentNotSpecifiedException extends Exception {

	private static final long serialVersionUID = -3029603762352743423L;

	public DocumentNotSpecifiedException(String message) {
		super(message);
	}

	private Exception cause;

	public DocumentNotSpecifiedException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
