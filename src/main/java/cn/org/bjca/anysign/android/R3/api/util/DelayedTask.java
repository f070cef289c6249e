package cn.org.bjca.anysign.android.R3.api.util;

import cn.org.bjca.anysign.android.R3.api.timer.TimeoutTimer;

/**
 * A timeout handler with a fixed delay in milliseconds.
 */
public abstract class DelayedTask extends TimeoutTimer {

	/**
	 * delay becomes the timeout, in milliseconds, applied on each start().
	 */
	public DelayedTask(int delay) {
		super(delay);
	}
}
