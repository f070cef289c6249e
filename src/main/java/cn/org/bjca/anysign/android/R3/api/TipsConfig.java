/*
 * Mutable settings for a tip message: text, size 20, white colour and zero offsets by default.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Color;

public class TipsConfig {
	public String msg;
	public int msgSize = 20;
	public int color = Color.WHITE;
	public int top = 0;
	public int left = 0;
	public int right = 0;
}
