/*
 * A checked exception built from a message, with an optional chained cause.
 */
package cn.org.bjca.wsecx.exceptions;

public class P10Exception extends Exception {
	public P10Exception(String message) {
		super(message);
	}

	public P10Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
