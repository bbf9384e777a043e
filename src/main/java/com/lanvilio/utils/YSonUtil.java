/*
 * Wraps one shared Gson instance, set to write nulls, pretty-print, serialize complex map keys and
 * honour version annotations up to 1.0, for converting JSON strings and model objects.
 */
package com.lanvilio.utils;

import com.lanvilio.common.DebugLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class YSonUtil {
	public static final String TAG = "YSonUtil";

	public static final Gson gson = new GsonBuilder()
	.enableComplexMapKeySerialization().serializeNulls()
	.setPrettyPrinting().setVersion(1.0).create();
	public static <T> T convertJson2Model(String json, Class<T> modelClz)
			throws JsonSyntaxException {
		T result = null;
		try {
			// Any parse failure is swallowed and null returned, so null can mean either bad input
			// or a JSON null.
			result = gson.fromJson(json, modelClz);
		} catch (Exception e) {
		}
		return result;
	}

	public static String convertModel2Json(Object obj) throws JsonSyntaxException {
		try {
			return gson.toJson(obj);
		} catch (Exception e) {
			DebugLog.e(TAG, "json covert error:" + obj.getClass().getSimpleName());
			throw new JsonSyntaxException("convert error");
		}
	}
}
