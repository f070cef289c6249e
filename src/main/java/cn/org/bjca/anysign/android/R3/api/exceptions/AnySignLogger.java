/*
 * Sends log text to Android's Log under one fixed tag, and appends text to files through
 * LogFileUtil at the paths held by CrashHandler. Throwables are turned into one string: the
 * message, one "at:" frame per line, then the direct cause's message and frames. That string is
 * printed and then appended to the crash file. File entries are prefixed with a class name and
 * line number read from element 2 of the current thread's stack trace. Memory figures come from
 * MemoryUtil and Debug and are shifted into kilobytes.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.os.Debug;
import android.util.Log;

import java.util.Date;

import cn.org.bjca.anysign.android.R3.api.util.MemoryUtil;

/**
 * 产品日志或者调试日志统一通过该类打印
 */
public final class AnySignLogger {

	/** Debug模式开启 */
	private static final boolean debugEnabled = true;

	/** 日志检索标签 */
	private static String tag = "AnySignLogger";

	/**
	 * 获取到当前方法在调用方法中的行号
	 * 
	 * @return 调用方法中的行号, 获取失败时返回0
	 */
	private static int getCallerLineNumber() {
		StackTraceElement[] stackTraces = Thread.currentThread()
				.getStackTrace();

		if (stackTraces.length >= 2
				&& stackTraces[2] != null) {

			return stackTraces[2].getLineNumber();
		}

		// When no frame can be read, the line number is reported as 0.
		return 0;
	}

	/**
	 * 
	 * @param ex
	 *            错误异常
	 * @param msg
	 *            错误消息
	 */
	public static final void logError(Exception ex, String msg) {
		// Element 0 is the frame where ex was created, so the location logged is the throw site,
		// not the caller of logError; an empty trace makes this index throw.
		StackTraceElement element = ex.getStackTrace()[0];
		// Output looks like "a.B.run():42 :msg".
		Log.e(tag, element.getClassName() + "." + element.getMethodName()
				+ "():" + element.getLineNumber() + " :" + msg);
	}

	/** 简单信息 */
	public static final void error(String msg) {
		// 输出到控制台
		Log.e(tag, msg);
	}

	/**
	 * 将信息追加写入到日志文件
	 * 
	 * @param info
	 *            将要写入的信息
	 * @param debug
	 *            未使用
	 */
	public static final void logToFile(String info, boolean debug) {

		// The debug argument is not passed on; append mode is always on, so the file is never
		// overwritten here.
		AnySignLogger.appendToLogFile(info, true);
	}

	/**
	 * 将Throwable以String的形式打印输出并写入崩溃日志文件。区别：输出完整的异常堆栈跟踪信息
	 * 
	 * @param throwable
	 *            将要输出Throwable对象
	 * @param isOn
	 *            未使用
	 */
	public static final void logThrowable(Throwable throwable, boolean isOn) {

		// 异常栏目
		String errorMessage = "";

		String exMessage = throwable.getMessage();

		// A null message is concatenated as the text "null".
		errorMessage += exMessage;

		StackTraceElement[] allStack = throwable.getStackTrace();

		// Each frame adds "at:Class.method(File:line)" and a newline to the string.
		for (StackTraceElement st : allStack) {

			// 类名+方法名 [(文件名:行数)]
			errorMessage += "at:" + st.getClassName() + "." + st.getMethodName()
					+ "(" + st.getFileName() + ":" + st.getLineNumber() + ")"
					+ "\n";
		}

		// 异常中出现原因
		errorMessage += "Caused by:";

		// 异常的具体原因
		Throwable cause = throwable.getCause();

		if (null != cause) {

			// Only the direct cause is expanded; causes nested deeper than that are not walked.
			errorMessage += throwable.getCause().getMessage() + "\n";

			StackTraceElement[] cstArr = cause.getStackTrace();

			int cause_len = cstArr.length;

			for (int i = 0; i < cause_len; i++) {

				StackTraceElement cst = cstArr[i];

				// 类名+方法名 [(文件名:行数)]
				errorMessage += "at:" + cst.getClassName() + "."
						+ cst.getMethodName() + "(" + cst.getFileName() + ":"
						+ cst.getLineNumber() + ")" + "\n";
			}
		} else {

			// With no cause, this fixed text takes the place of a cause trace.
			errorMessage += "null pointer exception";
		}

		// 输出到控制台
		Log.e(tag, errorMessage);

		// 写入崩溃日志文件
		LogFileUtil.writeStringAppend(errorMessage, CrashHandler.crashFilePath, true);
	}

	/**
	 * 获取调用处的类名和行号
	 * 
	 * @return 调用处包名，类名，行号
	 */
	private static String getCallerLocation() {
		StackTraceElement[] callMethodTrack = Thread.currentThread()
				.getStackTrace();
		// Returns "Class:line" from element 2 of the stack, or null when the trace has fewer than
		// three elements.
		if (callMethodTrack != null && callMethodTrack.length >= 3) {
			return String.format("%s:%d", callMethodTrack[2].getClassName(),
					callMethodTrack[2].getLineNumber());
		}
		return null;
	}

	/**
	 * 打印警告信息
	 * 
	 * @param msg
	 *            日志
	 */
	public static final void warn(String msg) {
		Log.w(tag, msg);
	}

	/**
	 * 追加日志至日志文件
	 * 
	 * @param msg
	 *            日志
	 * @param isLog
	 *            是否追加写入
	 */
	public static final void appendToLogFile(String msg, boolean isLog) {
		Date current = new Date();

		String before = null;

		// 获取调用地址的包名，类名和行号
		StackTraceElement[] callMethodTrack = Thread.currentThread()
				.getStackTrace();
		if (callMethodTrack != null && callMethodTrack.length >= 3) {

			before = String.format("%s:%d", callMethodTrack[2].getClassName(),
					callMethodTrack[2].getLineNumber());
		}

		if (before != null) {
			// %30s right-aligns without truncating, so "a.B:12" becomes a colon, 24 spaces, then
			// "a.B:12"; longer locations are kept whole.
			before = String.format(":%30s", before);
		}

		String timestamp = current.toGMTString() + before;

		if (timestamp == null) {
			msg = "";
		} else {
			// The written line is the padded location, then a tab-colon-tab separator, then the
			// message, for example the location followed by "\t:\tstarted".
			msg = before + "\t:\t" + msg;
		}

		// 写入日志文件
		LogFileUtil.writeStringAppend(msg, CrashHandler.logFilePath, isLog);
	}

	/**
	 * 打印Java层内存使用情况
	 */
	private static void logMemoryUsage() {

		// A right shift by 10 turns bytes into kilobytes, so 41943040 bytes is logged as 40960 KB.
		Log.i(tag, String.format(
				"Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
				MemoryUtil.getTotalMemory() >> 10,
				MemoryUtil.getUsedMemory() >> 10,
				MemoryUtil.getMaxMemory() >> 10));
		Log.i(tag, String.format(
				"Memory usage native : native heap allocated: %d KB, free: %d KB",
				Debug.getNativeHeapAllocatedSize() >> 10,
				Debug.getNativeHeapFreeSize() >> 10));
	}

	/** 错误警告信息,附加输出调用栈 */
	public static final void warnWithStack(String msg) {

		String message = msg + "\n";

		// 获得调用栈信息
		StackTraceElement[] stackTraces = Thread.currentThread()
				.getStackTrace();

		// The whole current-thread stack is appended, including the stack-reading frames
		// themselves; null elements are skipped.
		for (StackTraceElement stackTraceElement : stackTraces) {

			if (stackTraceElement == null)
				continue;

			// 类名+方法名 [(文件名:行数)]
			message += "at:" + stackTraceElement.getClassName() + "."
					+ stackTraceElement.getMethodName() + "("
					+ stackTraceElement.getFileName() + ":"
					+ stackTraceElement.getLineNumber() + ")" + "\n";
		}

		// 输出到控制台
		Log.w(tag, message);
	}

	/** 调试信息 */
	private static void logDebug(String message) {
		Log.d(tag, message);
	}

	/** verbose调试信息 */
	private static void logVerbose(String message) {
		Log.v(tag, message);
	}

	/** 普通消息 */
	private static void logInfo(String message) {
		Log.i(tag, message);
	}

	private static void printDebug(String m) {
		Log.d(tag, m);
	}

	private static void printVerbose(String m) {
		Log.v(tag, m);
	}

	private static void printWarning(String m) {
		Log.w(tag, m);
	}

	private static void printInfo(String m) {
		Log.i(tag, m);
	}

	/**
	 * Builds the same text as warnWithStack but returns it instead of logging it.
	 */
	private static final String withStackTrace(String msg) {
		String message = msg + "\n";
		// 获得调用栈信息
		StackTraceElement[] stackTraces = Thread.currentThread()
				.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTraces) {
			if (stackTraceElement == null) {
				continue;
			}
			// 类名+方法名 [(文件名:行数)]
			message += "at:" + stackTraceElement.getClassName() + "."
					+ stackTraceElement.getMethodName() + "("
					+ stackTraceElement.getFileName() + ":"
					+ stackTraceElement.getLineNumber() + ")\n";
		}
		return message;
	}

}
