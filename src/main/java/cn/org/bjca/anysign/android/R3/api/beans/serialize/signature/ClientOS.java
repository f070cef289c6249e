package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.os.Build;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * The values are read from Build once, when the object is constructed.
 */
public class ClientOS {
	@JsonField
	public String Name = "Android";
	@JsonField
	public String Edition = Build.VERSION.SDK;
	@JsonField
	public String ServicePack = "None";
	@JsonField
	public String Version = Build.VERSION.CODENAME;
	@JsonField
	public String OSArch = "32/64";
	@JsonField
	public String DeviceID = Build.ID;
}
