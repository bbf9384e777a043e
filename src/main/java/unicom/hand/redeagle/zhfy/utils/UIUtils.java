package unicom.hand.redeagle.zhfy.utils;

import android.content.Context;

public class UIUtils {
    private static Context context;

    /** Called by the Application once it is created. */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
