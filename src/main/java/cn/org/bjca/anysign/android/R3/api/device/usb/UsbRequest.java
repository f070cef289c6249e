package cn.org.bjca.anysign.android.R3.api.device.usb;

/**
 * Contract for one USB request: callers check isAttached, isValid and isReady before use, then
 * read the results once isComplete reports true.
 */
public abstract class UsbRequest {
	private static int errorCode = -99;
	private static String requestPackage = "cn.org.bjca.anysign.request.usb";

	/**
	 * 请求是否合法
	 * 
	 * @return 合法/非法
	 */
	public abstract boolean isValid();

	/**
	 * 请求是否准备就绪
	 * 
	 * @return 准备好了
	 */
	public abstract boolean isReady();

	/**
	 * 获取请求类型
	 * 
	 * @return 请求类型数值
	 */
	public abstract int getType();

	/**
	 * 请求操作完成
	 * 
	 * @return 完成状态
	 */
	public abstract boolean isComplete();

	/**
	 * 获取操作状态码
	 * 
	 * @return 状态码
	 */
	public abstract int getStatus();

	/**
	 * 获取请求数据
	 * 
	 * @return 请求数据
	 */
	public abstract byte[] getData();

	/**
	 * 硬件是否已经接入
	 * 
	 * @return 硬件连接状态
	 */
	public abstract boolean isAttached();

	/**
	 * 获取响应内容
	 * 
	 * @return 响应内容
	 */
	public abstract byte[] getResponse();

	/**
	 * 获取写入待签数据的请求中签名值
	 * 
	 * @return 签名值
	 */
	public abstract byte[] getSignature();

	/**
	 * 获取USB设备中的证书信息
	 * 
	 * @return 证书信息
	 */
	public abstract byte[] getCertificate();
}
