/*
 * Catching Throwable swallows Errors too; only the task name and the throwable's toString are
 * printed to standard output, with no stack trace.
 */
package com.android.thread;

/**
 * 后台任务：run() 调用 deal()，任何异常都在此吞掉，不会结束线程池中的线程
 */
public abstract class SafeThread implements Runnable {
	private final String name;

	public SafeThread(String name) {
		this.name = name;
	}

	public abstract void deal();

	@Override
	public void run() {
		try {
			deal();
		} catch (Throwable e) {
			System.out.println("任务异常(" + name + ")：" + e);
		}
	}
}
