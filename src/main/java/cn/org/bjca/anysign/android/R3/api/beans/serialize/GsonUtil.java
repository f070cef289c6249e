/*
 * Lazily built singleton around one Gson that writes only @Expose fields and leaves HTML
 * characters unescaped. Every getJsonStr in these classes goes through it.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtil {
	
	private static Gson gson;
	private static GsonUtil instance;
	
	private GsonUtil(){
		GsonBuilder builder=new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		// Characters such as < > & = stay literal in the output instead of becoming unicode
		// escapes.
		builder.disableHtmlEscaping();
		// The Gson is static but assigned here, so it exists only after getInstance has run once.
		gson = builder.create();
	}
	
	public static final GsonUtil getInstance(){
		// The lock covers both the check and the creation, so concurrent first calls build a
		// single instance.
		synchronized(GsonUtil.class){
			if(null==instance)
				instance = new GsonUtil();
		}
		return instance;
	}
	
	public final String getJsonStr(Object o,Type type){
		return gson.toJson(o, type);
	}
	
	public final Object parseJsonStr(String jsonStr,Type type){
		return gson.fromJson(jsonStr, type);
	}

}
