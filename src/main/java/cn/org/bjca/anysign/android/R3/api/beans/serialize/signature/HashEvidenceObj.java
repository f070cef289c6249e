package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Evidence entry stored by hash. index links add, geo and delete calls for the same item.
 */
public class HashEvidenceObj {
	@JsonField
	public String Format;
	@JsonField
	public String Code;
	@JsonField
	public Geoloca Geoloca;
	@JsonField
	public int BioType;
	@JsonField
	public String Hash;
	public int index;//此字段不参与序列化
}
