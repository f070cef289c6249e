package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.json.annotation.JsonField;

/**
 * Certificate and its serial number, both kept as strings.
 */
public class CertInfo {
	@JsonField
	public String Cert;
	@JsonField
	public String CertSN;
}
