/*
 * Wraps one shared Gson instance that converts between JSON and models, and rethrows any Gson
 * failure as a bare JsonSyntaxException so that callers such as LogicTask can treat every
 * conversion error the same way.
 */
package com.lanvilio.vcm.logic.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvilio.vcm.logic.common.Model;

/**
 * Json辅助类
 */
public class YSonUtil {

	public static final String TAG = "YSonUtil";

	/**
	 * 注意：getClz可以直接用respnseClz,前提是基类和respnse的属性都是json相兼容的；前提是基类和子类的名字是一样的
	 *      如果不兼容，各模块添加负责基类的能量
	 *
	 * @param getJsonString
	 * @param getClz
	 * @param <T>
	 * @return
	 * @throws JsonSyntaxException
	 */
	public static <T extends Model> T convertJson2Model(String getJsonString, Class<T> getClz) throws JsonSyntaxException {
		try {
			return gson.fromJson(getJsonString, getClz);
		} catch (Exception e) {
			Log.e(TAG, "json covert error:" + getJsonString);
			// The thrown exception carries no cause, so only the logged input shows what failed.
			throw new JsonSyntaxException("convert error");
		}
	}

	public static String convertModel2Json(Object getModel) throws JsonSyntaxException {
		try {
		    return gson.toJson(getModel);
        } catch (Exception e) {
            Log.e(TAG, "json covert error:" + getModel.getClass().getSimpleName());
             throw new JsonSyntaxException("convert error");
        }
	}

	public static final Gson gson =
			new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().setPrettyPrinting().setVersion(1.0).create();
}
