/*
 * A cached pool reuses idle threads and otherwise starts new ones without a limit; this class
 * never shuts it down.
 */
package com.android.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPool {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void excute(SafeThread thread) {
		pool.execute(thread);
	}
}
