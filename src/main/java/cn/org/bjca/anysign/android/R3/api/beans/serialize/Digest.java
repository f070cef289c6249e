/*
 * Digest algorithm name and value, nested under AnySignRoot.Digest in the JSON.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;

public class Digest {
	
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
