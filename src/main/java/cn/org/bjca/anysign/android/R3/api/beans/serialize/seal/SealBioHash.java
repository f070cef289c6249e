/*
 * One evidence entry. Content and Format go to JSON, while index has no @Expose and only keys
 * lookups in SealCertOID.addEvidence.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;

public class SealBioHash{

	/**
	 * 证据内容
	 */
	@Expose
	public String Content;
	
	/**
	 * 内容格式
	 */
	@Expose
	public String Format = "image/png";
	
	/**
	 * 标识序列
	 */
	public int index;
}
