package cn.gc.popgame.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The app's one Gson instance; dates in server JSON read as "yyyy-MM-dd HH:mm:ss".
 */
public class GsonUtil {

	public static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object src) {
		return gson.toJson(src);
	}
}
