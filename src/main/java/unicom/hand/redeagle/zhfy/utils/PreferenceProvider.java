package unicom.hand.redeagle.zhfy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import unicom.hand.redeagle.R;

/**
 * The app's stored values, kept in SharedPreferences. "ip" and "ip2" are the YMS server and proxy
 * server; they default to the string resources yms_server and yms_proxy_server.
 */
public class PreferenceProvider {
    private Context context;
    private SharedPreferences sp;

    public PreferenceProvider(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("redeagle", Context.MODE_PRIVATE);
    }

    /**
     * The saved service list (json of ItemBean). While nothing is saved it is the shipped list,
     * res/raw/xzfw.
     */
    public String getjson() {
        String json = sp.getString("json", "");
        if (TextUtils.isEmpty(json)) {
            json = UIUtils.readRaw(R.raw.xzfw);
        }
        return json;
    }

    public void setjson(String json) {
        sp.edit().putString("json", json).apply();
    }

    /** The browsing history of stations (json of MyCityBean2). */
    public String getCollectjson() {
        return sp.getString("collectjson", "");
    }

    public void setCollectjson(String json) {
        sp.edit().putString("collectjson", json).apply();
    }

    public String getIp() {
        return sp.getString("ip", context.getString(R.string.yms_server));
    }

    public String getIp2() {
        return sp.getString("ip2", context.getString(R.string.yms_proxy_server));
    }
}
