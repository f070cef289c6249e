/*
 * One handwritten signature entry holding point data, the signature image, the signer, the sign
 * type and a TSS flag.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.Signer;

/**
 * The SIGN_TYPE constants are the string values for SignType; being static, they are not written
 * by Gson.
 */
public class SealUSignArray {

	/**
	 * SignType SIGN_TYPE_SIGN  0
	 */
	public static final String SIGN_TYPE_SIGN = "0";
	/**
	 * 手写承诺标记
	 */
	public static final String SIGN_TYPE_COMMITMENT = "1";
	
	/**
	 * 手写签名点数据
	 */
	@Expose
	public SealPlainData Points;
	
	/**
	 * 签章的图片，用户手写签名的所见即所得
	 */
	@Expose
	public String Image;	
	/**
	 * 签名信息
	 */
	@Expose
	public Signer Signer;
	
	/**
	 * 签名类型：手写为0；手写承诺为1
	 */
	@Expose
	public String SignType; 
	
	/**
	 * 手写体是否为TSS签名
	 */
	@Expose
	public boolean IsTSS;	
}
