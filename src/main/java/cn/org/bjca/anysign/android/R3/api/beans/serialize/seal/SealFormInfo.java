/*
 * Seal form payload made of signature entries, an encryption algorithm preset from AnySignBuild,
 * the service channel and the Base64 original data. It is turned into JSON through GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

import java.util.ArrayList;

public class SealFormInfo implements ISerializableObj{
	/**
	 * 手写签名集合
	 */
	@Expose
	public ArrayList<SealUSignArray> USignArray;
	/**
	 * 加密算法
	 */
	@Expose
	public String EncAlg = AnySignBuild.sealSign_Default_Cert_Signing_Alg;
	
	/**
	 * 原子能力云端服务路径
	 */
	@Expose
	public String Channel = "";
	/**
	 * 业务数据原文
	 */
	@Expose
	public SealOriginal Original;
	
	@Override
	public String getJsonStr() {
		GsonUtil gutil = GsonUtil.getInstance();
		// The nested SealUSignArray and SealOriginal objects, with their exposed members, are
		// serialized in the same pass.
		String jsonStr = gutil.getJsonStr(this, getClass());
		return jsonStr;
	}
	
	@Override
	public void parseJsonStr(String jsonStr) {
	}
}
