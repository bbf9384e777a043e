package unicom.hand.redeagle.zhfy.utils;

import android.content.Context;

import java.util.Scanner;

public class UIUtils {
    private static Context context;

    /** Called by the Application once it is created. */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /** The whole text of a raw resource (UTF-8). */
    public static String readRaw(int id) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(id), "UTF-8");
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        return text;
    }
}
