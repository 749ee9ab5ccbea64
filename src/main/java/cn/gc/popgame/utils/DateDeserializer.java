/*
 * Turns JSON strings in the "yyyy-MM-dd HH:mm:ss" pattern into Date objects for Gson.
 * Non-primitive elements and empty strings give null, and text that doesn't match the pattern
 * raises IllegalArgumentException wrapping the ParseException.
 */
package cn.gc.popgame.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * One static formatter is shared by every call and uses the default locale and time zone.
	 */
	public final static SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
		Date date = null;

		// A JSON null, object or array is not a JsonPrimitive, so the method returns null for it.
		if (json instanceof JsonPrimitive)
		{
			String s = json.getAsJsonPrimitive().getAsString();
			if (s != null && !s.equals(""))
			{
				try {
					date = TIMESTAMP_FMT.parse(s);
				}
				catch (ParseException e) {
					throw new IllegalArgumentException("时间格式有误，无法解析", e);
				}
			}
		}
		return date;
	}

}
