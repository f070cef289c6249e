/*
 * Seal-signing variant of the root envelope, holding encrypted data, a SealDigest, key,
 * certificate serial and version. EncKey and Version are preset from AnySignBuild constants, and
 * the object is serialized through GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

public class AnySignSealRoot implements ISerializableObj{ 
			/**
	 * 数据到FormInfo的对象
	 */
	@Expose
	public String EncData;
	/**
	 * FormInfo的数字摘要信息
	 */
	@Expose
	public SealDigest Digest;

	/**
	 * EncKey
	 */
	@Expose
	public String EncKey =AnySignBuild.sealSign_Version;
	/**
	 * EncCertSN
	 */
	@Expose
	public String EncCertSN;
	
	/**
	 * JSON结构的版本号
	 */
	@Expose
	public String Version = AnySignBuild.sealSign_Version;
	
	/**
	 * 得到序列化之后的JSON字符
	 * @return 序列化完成的JSON字符
	 */
	public String getJsonStr(){
		GsonUtil gutil = GsonUtil.getInstance();
		// Passing the runtime class writes this object's @Expose fields and those of the nested
		// SealDigest; null fields are left out.
		String jsonStr = gutil.getJsonStr(this, getClass());
		return jsonStr;
	}

	/**
	 * 将传入的JSON字符串字符串反序列化为对象的成员变量值
	 * @param jsonStr JSON字符串
	 */
	public void parseJsonStr(String jsonStr){
		
	}
}
