package cn.org.bjca.anysign.android.R3.api.beans.serialize.seal;

import android.os.Build;

import com.google.gson.annotations.Expose;

/**
 * Client OS info. Edition and Version are read from android.os.Build when the object is created.
 */
public class SealClientOS {
	/**
	 * 类型 默认为android
	 */
	@Expose
	public String Name = "Android";
	/**
	 * 版本 android版本
	 */
	@Expose
	public String Edition =Build.VERSION.SDK;
	/**
	 * 补丁版本 默认为None
	 */
	@Expose
	public String ServicePack = "None";
	/**
	 * android版本代号
	 */
	@Expose
	public String Version = Build.VERSION.CODENAME;
	/**
	 * 系统架构 android 32或64位
	 */
	@Expose
	public String OSArch = "32/64";

}
