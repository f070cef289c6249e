/*
 * Form payload carrying data items, cachets, handwritten signatures, work-order number and hash,
 * sync and unit flags, the encryption algorithm, flow id and channel. It is serialized through
 * GsonUtil, where only @Expose fields reach the JSON.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.AnySignBuild;
import cn.org.bjca.anysign.android.R3.api.CachetObj;
import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

/**
 * Lists and strings left null are omitted, because GsonUtil's Gson keeps the default of not
 * writing nulls. The primitive boolean flags are always written, and are false unless changed.
 */
public class FormInfo implements ISerializableObj {
	/**
	 * 表单数据集合
	 */
	@Expose
	public ArrayList<DataObj> DataArray;
	
	/**
	 * 表单背景/多媒体/图片集合
	 */
	@Expose
	public ArrayList<CachetObj> CachetArray;
	
	/**
	 * 工单号
	 */
	@Expose
	public String WONo = null;
	
	/**
	 * 工单数据签名
	 */
	@Expose
	public String WOHash = null;
	
	/**
	 * 表单手写签名集合
	 */
	@Expose
	public ArrayList<SignatureObj> USignArray;
	
	/**
	 * 客户端是否需要跟服务器会话
	 */
	@Expose
	public boolean IsSync = false;
	
	/**
	 * true时表示所有手写均在一个单元签名
	 */
	@Expose
	public boolean IsUnit = false;
	
	/**
	 * 加密算法
	 */
	@Expose
	public String EncAlg = AnySignBuild.Default_Cert_Signing_Alg;
	
	/**
	 * id
	 */
	@Expose
	public String FlowID = "";
	
	/**
	 * 原子能力云端服务路径
	 */
	@Expose
	public String Channel = "";
	
	//Json协议扩展字段
	@Expose
	public ExtInfo ExtInfo;
	
	@Override
	public String getJsonStr() {
		GsonUtil gutil = GsonUtil.getInstance();
		// The runtime class is passed, so the shared Gson writes this object's @Expose fields and
		// those of nested lists.
		String jsonStr = gutil.getJsonStr(this, getClass());
		return jsonStr;
	}

	/**
	 * 将传入的JSON字符串字符串反序列化为对象的成员变量值
	 * @param jsonStr JSON字符串
	 */
	@Override
	public void parseJsonStr(String jsonStr) {
	}
}
