/*
 * Reports Java heap figures through a lazily held Runtime reference and native heap figures
 * straight from Debug, all in bytes.
 */
package cn.org.bjca.anysign.android.R3.api.util;

import android.os.Debug;

import java.lang.ref.SoftReference;

public final class MemoryUtil {

	// Java层内存相关接口
	private static SoftReference<Runtime> runtimeRef = null;

	/**
	 * @return Java运行时已占用内存大小
	 */
	public static final long getTotalMemory() {
		ensureRuntime();
		return runtimeRef.get().totalMemory(); // 总内存
	}

	/**
	 * @return Java层内存使用大小
	 */
	public static final long getUsedMemory() {
		ensureRuntime();
		Runtime rt = runtimeRef.get();
		// Used memory is total minus free: with 64 MB total and 24 MB free, this returns 40 MB in
		// bytes.
		return rt.totalMemory() - rt.freeMemory(); // 已使用内存
	}

	/**
	 * @return Java最大可申请内存大小
	 */
	public static final long getMaxMemory() {
		ensureRuntime();
		return runtimeRef.get().maxMemory(); // 最大可申请
	}

	/**
	 * @return Native层已分配的内存空间
	 */
	public static final long getNativeAllocatedSize() {
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * @return Native层剩余的内存空间
	 */
	public static final long getNativeFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	private static void ensureRuntime() {
		// Rebuilds the reference when it has not been made yet or when its referent has been
		// cleared.
		if (null == runtimeRef || null == runtimeRef.get()) {
			runtimeRef = new SoftReference<Runtime>(Runtime.getRuntime());
		}
	}
}
