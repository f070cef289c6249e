/*
 * Script capture settings and data. Format, Width, RefHeight and RefWidth have preset values;
 * Count, Color, Device, Geoloca and Data start unset.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class Script {
	@Expose
	public String Format = "zip";
	@Expose
	public String Width = "180";
	@Expose
	public String Count;
	@Expose
	public int RefHeight = 99999;
	@Expose
	public int RefWidth = 99999;
	@Expose
	public Device Device;
	@Expose
	public String Color;
	@Expose
	public Geoloca Geoloca;
	@Expose
	public String Data;
}
