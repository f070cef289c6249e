/*
 * Fields of a certificate request. Templname and Channel are preset, and the caller fills the
 * identity, hash and signature values.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class P10Data {
	@Expose 
	public String Templname = "3";
	@Expose
	public String Dn;
	@Expose
	public String IDType;
	@Expose
	public String IDNumber;
	@Expose
	public String Hashalg;
	@Expose
	public String ValueType;
	@Expose
	public String Value;
	@Expose
	public String Hash;
	@Expose
	public String P10SignValue;
	@Expose
	public String RawHash;
	@Expose
	public String Channel = "10000";
}
