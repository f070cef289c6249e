/*
 * A checked exception carrying just a message; no cause can be attached.
 */
package cn.org.bjca.wsecx.exceptions;

public class ModuleLengthException extends Exception {
	public ModuleLengthException(String message) {
		super(message);
	}
}
