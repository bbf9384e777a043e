package com.lanvilio.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for the logic layer.
 */
public class LogicUtils {

    /**
     * A member as the engine lists it ("h323:10.0.0.1", " sip:1001 ") back to the form it was
     * invited with: the protocol header and blanks are left out.
     */
    public static String filterInviteIpIllegalCharacter(String member) {
        if (member == null) {
            return "";
        }
        return member.trim().replaceFirst("^(?i)(sip|h323):", "");
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
