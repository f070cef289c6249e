package cn.org.bjca.anysign.android.R3.api;

import cn.org.bjca.anysign.serialize.annotation.SerializedField;

/**
 * 时间标签。
 */
public class TimeTag {
	public enum Position {
		above_sign_img, below_sign_img, to_right_of_sign_img
	};
	
	@SerializedField
	private int position;
	@SerializedField
	private String label;

	/**
	 * The position argument is only switched on; neither position nor label is stored, and a null
	 * argument throws.
	 */
	public TimeTag(Position position, String label) {
		switch (position) {
			case above_sign_img:
				break;
			case below_sign_img:
				break;
			case to_right_of_sign_img:
				break;
		}
	}
}
