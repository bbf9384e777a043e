package unicom.hand.redeagle.zhfy;

import android.app.Application;
import android.util.Log;

import com.lanvilio.sdk.LanvilioApi;

import unicom.hand.redeagle.R;
import unicom.hand.redeagle.zhfy.utils.PreferenceProvider;
import unicom.hand.redeagle.zhfy.utils.UIUtils;

/**
 * The app's Application: holds the stored preferences and starts the SDK with the app key.
 */
public class AppApplication extends Application {
    private static final String TAG = "AppApplication";
    public static PreferenceProvider preferenceProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        UIUtils.init(this);
        preferenceProvider = new PreferenceProvider(this);
        // Without a valid key the SDK refuses to start ("无效的appKey"); the screens still work,
        // only registration and calls need the SDK.
        try {
            LanvilioApi.instance().init(this, getString(R.string.app_key));
        } catch (RuntimeException e) {
            Log.e(TAG, "SDK init failed: " + e.getMessage());
        }
    }
}
