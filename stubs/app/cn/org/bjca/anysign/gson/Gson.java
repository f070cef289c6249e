// Stand-in for the SDK's repackaged Gson, handing on to com.google.gson.
package cn.org.bjca.anysign.gson;

import java.lang.reflect.Type;

public final class Gson {

	private final com.google.gson.Gson gson;

	Gson(com.google.gson.Gson gson) {
		this.gson = gson;
	}

	public String toJson(Object src, Type typeOfSrc) {
		return gson.toJson(src, typeOfSrc);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
}
