/*
 * A checked exception that keeps its optional cause in a private field; getCause returns that
 * field, which stays null when only a message is given.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class ConfigNotFoundException extends Exception {

	private static final long serialVersionUID = 7031174736429537533L;

	public ConfigNotFoundException(String message) {
		super(message);
	}

	private Exception cause;

	public ConfigNotFoundException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
