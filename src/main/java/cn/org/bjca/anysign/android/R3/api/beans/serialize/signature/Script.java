package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * RefHeight and RefWidth default to 99999. Width is a string defaulting to "180".
 */
public class Script {
	@JsonField
	public String Format = "zip";
	@JsonField
	public String Width = "180";
	@JsonField
	public String Count;
	@JsonField
	public int RefHeight = 99999;
	@JsonField
	public int RefWidth = 99999;
	@JsonField
	public Device Device;
	@JsonField
	public String Color;
	@JsonField
	public Geoloca Geoloca;
	@JsonField
	public String Data;
}
