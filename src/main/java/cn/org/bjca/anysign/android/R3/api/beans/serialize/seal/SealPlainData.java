/*
 * Wraps a SealCertOID so its certificate data and evidence list can be serialized on their own
 * through GsonUtil. It also serves as the Points field of SealUSignArray.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;

public class SealPlainData implements ISerializableObj{
	/**
	 * CertOID
	 */
	@Expose
	public SealCertOID CertOID;
	

	
	/**
	 * 得到序列化之后的JSON字符
	 * @return 序列化完成的JSON字符
	 */
	public String getJsonStr(){
		GsonUtil gutil = GsonUtil.getInstance();
		// Evidence index values are not written, because SealBioHash.index has no @Expose.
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
