/*
 * A checked exception that takes only a message, so no cause is chained.
 */
package cn.org.bjca.wsecx.exceptions;

public class KeyUseException extends Exception {
	public KeyUseException(String message) {
		super(message);
	}
}
