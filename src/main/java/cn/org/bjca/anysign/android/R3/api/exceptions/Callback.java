/*
 * Declares one no-argument hook, onReady, that returns nothing.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public interface Callback {
	public void onReady();
}
