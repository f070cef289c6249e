package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * PressMax and SampleRate are strings, while Width and Height are ints.
 */
public class Device {
	@JsonField
	public String DeviceName;
	@JsonField
	public String DeviceID;
	@JsonField
	public String PressMax;
	@JsonField
	public String SampleRate;
	@JsonField
	public int Width;
	@JsonField
	public int Height;
	@JsonField
	public String DriverVer;
	@JsonField
	public CertInfo CertInfo;
}
