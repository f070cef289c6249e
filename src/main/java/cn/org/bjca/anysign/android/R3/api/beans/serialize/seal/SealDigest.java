/*
 * Digest algorithm and value placed under AnySignSealRoot.Digest in the seal JSON.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;

public class SealDigest {
	
	/**
	 * 数字摘要算法
	 */
	@Expose
	public String Alg;
	/**
	 * 数字摘要内容
	 */
	@Expose
	public String Value;
	
}
