package cn.org.bjca.anysign.android.R3.api;

import com.google.gson.annotations.Expose;

/**
 * 时间标签。
 */
public class TimeTag {
	public enum Position {
		above_sign_img, below_sign_img, to_right_of_sign_img
	};
	
	@Expose
	private int position;
	@Expose
	private String label;

	/**
	 * Stores the position as its index in Position (0 above, 1 below, 2 right) and the label; a
	 * null position throws.
	 */
	public TimeTag(Position position, String label) {
		switch (position) {
			case above_sign_img:
				this.position = 0;
				break;
			case below_sign_img:
				this.position = 1;
				break;
			case to_right_of_sign_img:
				this.position = 2;
				break;
		}
		this.label = label;
	}
}
