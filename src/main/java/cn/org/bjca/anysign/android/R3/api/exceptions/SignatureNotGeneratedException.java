/*
 * A checked exception keeping its optional cause in a private field; getCause returns it, or null
 * when the message-only constructor was used.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public class SignatureNotGeneratedException extends Exception {

	private static final long serialVersionUID = -8057442036060871238L;

	public SignatureNotGeneratedException(String message) {
		super(message);
	}

	private Exception cause;

	public SignatureNotGeneratedException(String message,
			Exception cause) {
		super(message);
		this.cause = cause;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
