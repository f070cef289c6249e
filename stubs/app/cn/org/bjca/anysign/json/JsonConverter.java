// Stand-in for the SDK's JSON converter used by the local buffer, over com.google.gson: writes
// every field (names as keys, nulls left out) except bitmaps, references and interface-typed fields.
package cn.org.bjca.anysign.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonConverter {

	private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		public boolean shouldSkipClass(Class<?> clazz) {
			return clazz.isInterface() && !clazz.getName().startsWith("java.util.")
					|| java.lang.ref.Reference.class.isAssignableFrom(clazz)
					|| clazz.getName().equals("android.graphics.Bitmap");
		}
	}).create();

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
