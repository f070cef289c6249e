/*
 * Maps numeric error codes to message texts through a private switch. Codes 301000105 to 301000108
 * get specific texts; every other value, such as 301000101, keeps the generic unknown-error text.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

public final class ErrorMessages {

	private static int errorCode101 = 301000101;
	private static int errorCode102 = 301000102;
	private static int errorCode103 = 301000103;
	private static int errorCode104 = 301000104;
	private static int errorCode105 = 301000105;
	private static int errorCode106 = 301000106;
	private static int errorCode107 = 301000107;
	private static int errorCode108 = 301000108;

	private static String getErrorMessage(int errorCode) {

		String errorMessage = "未知错误，请联系示例公司。";

		switch (errorCode) {

		case 301000105:

			errorMessage = "启动Intent没有配置模板数据";
			break;
		case 301000106:

			// For example, 301000106 yields the text for a template data parse failure.
			errorMessage = "模板数据解析失败";
			break;
		case 301000107:

			errorMessage = "启动Intent没有配置模板类型";
			break;
		case 301000108:

			errorMessage = "模板类型未知";
		default:
			break;
		}

		return errorMessage;
	}

}
