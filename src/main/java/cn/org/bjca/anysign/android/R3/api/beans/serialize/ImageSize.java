/*
 * Width and height with a unit, dp by default, that Gson writes through the @Expose fields.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

public class ImageSize {
	@Expose
	public int Width;
	@Expose
	public int Height;
	
	@Expose
	public String Unit="dp";
	
	public ImageSize(int width,int heigh){
		this.Width = width;
		this.Height = heigh;
	}
	
	public void set(int width,int height){
		this.Width = width;
		this.Height = height;
	}
	
	/**
	 * Converts pixel input through ConfigManager when the unit is dp or pt; with any other Unit
	 * the old values stay. Example: with Unit "pt", Width becomes cg.pixelToPt(width).
	 */
	public void set(ConfigManager cg,int width,int height){
		if("dp".equals(Unit)){
			Width = cg.pixelToDp(width);
			Height = cg.pixelToDp(height);
		}else if("pt".equals(Unit)){
			Width = cg.pixelToPt(width);
			Height = cg.pixelToPt(height);
		}
	}
	
	/**
	 * Stores the values as given for dp or pt, without conversion; cg is not used.
	 */
	public void setComment(ConfigManager cg,int width,int height){
		if("dp".equals(Unit)){
			Width = width;
			Height = height;
		}else if("pt".equals(Unit)){
			Width = width;
			Height = height;
		}
	}

}
