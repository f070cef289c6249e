package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Fingerprint data together with the device that captured it.
 */
public class FingerPrint {
	@JsonField
	public Device Device;
	@JsonField
	public String Format;
	@JsonField
	public String Data;
}
