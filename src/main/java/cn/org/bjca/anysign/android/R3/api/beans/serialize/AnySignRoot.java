/*
 * Top-level JSON envelope for a signing request, holding encrypted form data, its digest, key,
 * certificate serial, terminal source and version. It is turned into JSON by the shared GsonUtil.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;

public class AnySignRoot implements ISerializableObj {
	/**
	 * 数据到FormInfo的对象
	 */
	@Expose
	public String EncData;
	/**
	 * FormInfo的数字摘要信息
	 */
	@Expose
	public Digest Digest;
	@Expose
	public String TermSrc="PAD";
	/**
	 * EncKey
	 */
	@Expose
	public String EncKey;
	/**
	 * EncCertSN
	 */
	@Expose
	public String EncCertSN;
	
	/**
	 * JSON结构的版本号
	 */
	@Expose
	public String Version;
	
	/**
	 * 得到序列化之后的JSON字符
	 * @return 序列化完成的JSON字符
	 */
	public String getJsonStr(){
		GsonUtil gutil = GsonUtil.getInstance();
		// Passing the runtime class means a subclass's @Expose fields are written too; fields
		// without @Expose are skipped.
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
