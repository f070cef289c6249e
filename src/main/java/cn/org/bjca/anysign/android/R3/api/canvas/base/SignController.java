/*
 * Control contract for a signature view: signed state, image export, clear, undo and redo, plus
 * the scale and commitment limits that PagedSignView enforces.
 */
package cn.org.bjca.anysign.android.R3.api.canvas.base;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.crypto.KeyAlgorithm;
import cn.org.bjca.anysign.android.R3.api.crypto.RsaKeyAlgorithm;

public interface SignController {

	public static class CaptureParams{
		
		/**
		 * Public and mutable; PagedSignView rewrites an out-of-range scale in the instance it
		 * receives.
		 */
		public int top;
		public int left;
		public int scale;
		public CaptureParams() {
		}

		public CaptureParams(int left,int top,int scale) {
			this.top = top;
			this.left = left;
			this.scale = scale;
		}


		/**
		 * Matches "RSA" without regard to case and returns a new RsaKeyAlgorithm; any other name
		 * returns null, and a null name throws.
		 */
		public static KeyAlgorithm getProvider(String algoName) {

			if (algoName.equalsIgnoreCase("RSA")) {
				return new RsaKeyAlgorithm();
			}
			return null;
		}
	}

	/**
	 * scale 的默认值
	 */
	int DEFAULT_SCALE = 25;
	
	/**
	 * scale 的最大值
	 */
	int MAX_SCALE = 99;
	
	/**
	 * 默认 commitment 的长度
	 */
	int COMMITMENT_LENGTH = 40;
	
	/**
	 * 是否已有笔迹
	 */
	boolean isSigned();
		
	Bitmap getSignatureImage();
	
	/**
	 * 清除画布
	 */
	public void clear();
	
	/**
	 * 重做这一笔
	 */
	public void redo();
	
	/**
	 * 撤销这一笔
	 */
	public void undo();
	
	
}
