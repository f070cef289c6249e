/*
 * Sizing conversion and teardown steps shared by signature views.
 */
package cn.org.bjca.anysign.android.R3.api.canvas.base;

public interface SignLifecycle {
	
	/**
	 * 转换尺寸
	 */
	void adjustViewDip();
	
	/**
	 * 清理环境
	 */
	void destroy();
}
