/*
 * Holds the original business bytes as Base64 text, together with the compression algorithm name.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import android.util.Base64;

import com.google.gson.annotations.Expose;

public class SealOriginal {
	
	/**
	 * 基于Base64编码
	 */
	@Expose
	public String Data;
	
	
	/**
	 * Data的压缩算法
	 */
	@Expose
	public String CompAlg;
	
	public SealOriginal(byte[] data,String compAlg) {
		this.CompAlg = compAlg;
		// NO_WRAP keeps the Base64 on one line, with no newlines inside the JSON string.
		this.Data = Base64.encodeToString(data, Base64.NO_WRAP);
	}

}
