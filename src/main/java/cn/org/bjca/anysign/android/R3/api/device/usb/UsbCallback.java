/*
 * Declares a single no-argument hook, onComplete, that returns nothing.
 */
package cn.org.bjca.anysign.android.R3.api.device.usb;

public interface UsbCallback {
	void onComplete();
}
