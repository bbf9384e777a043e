/*
 * One shared Gson instance; getJson turns any object into its JSON text with it.
 */
package unicom.hand.redeagle.zhfy.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String getJson(Object object) {
        return gson.toJson(object);
    }
}
