package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Version defaults to "3.2". ClientOS is filled from the running device when the object is built.
 */
public class CertOID {
	@JsonField
	public String Version = "3.2";
	@JsonField
	public String IDType;
	@JsonField
	public String IDNumber;
	@JsonField
	public String RawHash;
	@JsonField
	public ClientOS ClientOS = new ClientOS();
	@JsonField
	public BioFeature BioFeature;

}
