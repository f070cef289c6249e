package cn.org.bjca.anysign.android.R3.api.exceptions;

import android.os.Environment;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.canvas.CrashReporter;
import cn.org.bjca.anysign.android.R3.api.net.FileUtils;

/**
 * Uncaught exception handler that formats the throwable and its direct cause, prints them and
 * saves them to a file, then hands the throwable on to the handler that was set before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Both paths sit on external storage and are fixed when the class loads.
	 */
	public static final String crashFilePath = Environment
			.getExternalStorageDirectory() + "/AnySign/lastCrash.txt";
	public static final String logFilePath = Environment
			.getExternalStorageDirectory() + "/AnySign/log.txt";
	private CrashReporter callback;
	// The handler in place before this one (Android's ends the process); it gets each crash after it is saved.
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public CrashHandler() {
		super();
	}

	private CrashReporter getCallback() {
		return callback;
	}

	private void setCallback(CrashReporter callback) {
		this.callback = callback;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {

		String errorMessage = "";

		String exMessage = exception.getMessage();

		errorMessage += exMessage;

		StackTraceElement[] allStack = exception.getStackTrace();

		for (StackTraceElement st : allStack) {

			// 类名+方法名 [(文件名:行数)]
			errorMessage += "at:" + st.getClassName() + "." + st.getMethodName()
					+ "(" + st.getFileName() + ":" + st.getLineNumber() + ")"
					+ "\n";
		}

		errorMessage += "Caused by:";

		if (exception.getCause() != null) {

			errorMessage += exception.getCause().getMessage() + "\n";

			StackTraceElement[] allStackInnner = exception.getCause()
					.getStackTrace();

			for (StackTraceElement st : allStackInnner) {

				// 类名+方法名 [(文件名:行数)]
				errorMessage += "at:" + st.getClassName() + "."
						+ st.getMethodName() + "(" + st.getFileName() + ":"
						+ st.getLineNumber() + ")" + "\n";
			}
		} else {

			// This text is written whenever the cause is null, whatever the real exception type
			// was.
			errorMessage += "null pointer exception";
		}

		// 输出到控制台
		Log.e("AnySignLogger", errorMessage);

		// writeBytes deletes any existing file first, so only the latest crash is kept, and it
		// goes to the log path, not crashFilePath.
		FileUtils.writeBytes(errorMessage.getBytes(), logFilePath);
		if (previous != null) {
			previous.uncaughtException(thread, exception);
		}

	}

}
