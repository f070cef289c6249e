/*
 * Describes a capture device: its name, ID, pressure maximum, sample rate, pixel size, driver
 * version and certificate.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class Device {
	@Expose
	public String DeviceName;
	@Expose
	public String DeviceID;
	@Expose
	public String PressMax;
	@Expose
	public String SampleRate;
	@Expose
	public int Width;
	@Expose
	public int Height;
	@Expose
	public String DriverVer;
	@Expose
	public CertInfo CertInfo;
}
