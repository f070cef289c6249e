/*
 * A fingerprint sample: its data string and format, plus the device that captured it.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class FingerPrint {
	@Expose
	public Device Device;
	@Expose
	public String Format;
	@Expose
	public String Data;
}
