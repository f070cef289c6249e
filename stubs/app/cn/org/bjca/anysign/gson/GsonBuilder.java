// Stand-in for the SDK's repackaged Gson builder, handing on to com.google.gson.
package cn.org.bjca.anysign.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

public final class GsonBuilder {

	private static final Class<?>[] MARKS = {
			cn.org.bjca.anysign.gson.annotations.Expose.class,
			cn.org.bjca.anysign.json.annotation.JsonField.class,
			cn.org.bjca.anysign.serialize.annotation.Serialized.class,
			cn.org.bjca.anysign.serialize.annotation.SerializedField.class,
			cn.org.bjca.anysign.common.annotation.Serialized.class };

	private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

	/** Writes and reads only the fields marked with one of the SDK's field annotations. */
	public GsonBuilder a() {
		builder.setExclusionStrategies(new ExclusionStrategy() {
			@SuppressWarnings("unchecked")
			public boolean shouldSkipField(FieldAttributes f) {
				for (Class<?> mark : MARKS) {
					if (f.getAnnotation((Class<? extends Annotation>) mark) != null) {
						return false;
					}
				}
				return true;
			}

			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		return this;
	}

	/** Leaves HTML characters unescaped. */
	public GsonBuilder b() {
		builder.disableHtmlEscaping();
		return this;
	}

	public Gson create() {
		return new Gson(builder.create());
	}
}
