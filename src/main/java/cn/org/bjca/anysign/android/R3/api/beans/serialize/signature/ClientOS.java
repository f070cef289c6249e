/*
 * Describes the running Android system. Edition, Version and DeviceID are read from
 * android.os.Build fields (VERSION.SDK, VERSION.CODENAME and ID) when each instance is created.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.os.Build;

import com.google.gson.annotations.Expose;

public class ClientOS {
	@Expose
	public String Name = "Android";
	@Expose
	public String Edition = Build.VERSION.SDK;
	@Expose
	public String ServicePack = "None";
	@Expose
	public String Version = Build.VERSION.CODENAME;
	@Expose
	public String OSArch = "32/64";
	@Expose
	public String DeviceID = Build.ID;
}
