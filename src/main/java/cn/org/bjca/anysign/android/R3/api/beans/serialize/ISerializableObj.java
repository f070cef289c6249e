package cn.org.bjca.anysign.android.R3.api.beans.serialize;

/**
 * Contract for payload objects that produce their own JSON and can be filled from JSON.
 */
public interface ISerializableObj {

	/**
	 * 获得序列化之后的JSON字符
	 * @return 序列化之后的JSON字符
	 */
	public abstract String getJsonStr();

	/**
	 * 将传入的JSON字符转为对象
	 * @param json json字符串
	 */
	public abstract void parseJsonStr(String json);
}
