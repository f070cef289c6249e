package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Templname and Channel have fixed defaults. Every other field is left for the caller to fill.
 */
public class P10Data {
	@JsonField 
	public String Templname = "3";
	@JsonField
	public String Dn;
	@JsonField
	public String IDType;
	@JsonField
	public String IDNumber;
	@JsonField
	public String Hashalg;
	@JsonField
	public String ValueType;
	@JsonField
	public String Value;
	@JsonField
	public String Hash;
	@JsonField
	public String P10SignValue;
	@JsonField
	public String RawHash;
	@JsonField
	public String Channel = "10000";
}
