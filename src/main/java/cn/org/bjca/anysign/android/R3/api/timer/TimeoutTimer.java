package cn.org.bjca.anysign.android.R3.api.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTimeout on the main thread once the given time has passed since the last start().
 */
public abstract class TimeoutTimer {

	/**
	 * All timers share one main-thread handler. Each removes only its own task, so timers never
	 * cancel each other.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final int timeout;

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			onTimeout();
		}
	};

	public TimeoutTimer(int timeout) {
		this.timeout = timeout;
	}

	public abstract void onTimeout();

	/** Arms the timer, or re-arms it if it is already waiting. */
	public void start() {
		handler.removeCallbacks(task);
		// timeout is in milliseconds, counted from this call.
		handler.postDelayed(task, timeout);
	}

	public void cancel() {
		handler.removeCallbacks(task);
	}
}
