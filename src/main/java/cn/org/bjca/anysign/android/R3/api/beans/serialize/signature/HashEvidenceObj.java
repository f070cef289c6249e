/*
 * One evidence item: format, hash, bio type ordinal and optional location, plus the index that
 * BioFeature matches on.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class HashEvidenceObj {
	@Expose
	public String Format;
	@Expose
	public String Code;
	@Expose
	public Geoloca Geoloca;
	@Expose
	public int BioType;
	@Expose
	public String Hash;
	public int index;//此字段不参与序列化
}
