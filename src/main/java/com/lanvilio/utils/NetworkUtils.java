/*
 * Answers two connectivity questions by scanning every network the ConnectivityManager reports:
 * whether any network is both connected and available, and whether such a network is also of a
 * mobile type. Both methods return false when the list is null or when any exception is thrown,
 * logging the exception instead of passing it on. isMobileType is the shared helper that decides
 * which type codes count as mobile.
 */
package com.lanvilio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvilio.common.DebugLog;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isNetworkAvailable(Context context) {
        boolean netAvailable = false;
        try {
            ConnectivityManager connetManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfos = connetManager.getAllNetworkInfo();
            if (netInfos == null)
                return netAvailable;
            for (int i = 0; i < netInfos.length; i++) {
                // Null entries are skipped, and the first qualifying network ends the scan.
                if (netInfos[i] != null) {
                    if (netInfos[i].isConnected() && netInfos[i].isAvailable()) {
                        netAvailable = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A null context, for example, throws NullPointerException on getSystemService, which
            // lands here and leaves the result false.
            DebugLog.e(TAG , "exception:" + "isNetworkAvailable " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return netAvailable;
    }

    public static boolean isUsingMobileNetwork(Context context) {
        boolean isMobileNetwork = false;
        try {
            ConnectivityManager connetManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfos = connetManager.getAllNetworkInfo();
            if (netInfos == null) {
                return isMobileNetwork;
            }
            for (int i = 0; i < netInfos.length; i++) {
                if (netInfos[i] != null) {
                    // The type is checked first, so a connected Wi-Fi network never counts here
                    // even when it is the only one up.
                    if (isMobileType(netInfos[i].getType())
                            && netInfos[i].isConnected()
                            && netInfos[i].isAvailable()) {
                        isMobileNetwork = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG , "exception:" + "isUsingMobileNetwork " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return isMobileNetwork;
    }

    /**
     * The plain mobile type and its four special-purpose variants all count; Wi-Fi, Ethernet or
     * any other code falls through the switch and returns false.
     */
    private static boolean isMobileType(int type) {
        boolean isMobileType = false;

        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                isMobileType = true;
                break;
        }
        return(isMobileType);
    }
}
