/*
 * Checks an app key against the running app: the key is Base64 text that is RSA-decrypted with a
 * built-in PKCS#8 private key. It passes only when the plaintext equals the app's package name.
 * encrypt drives the check through getPackageName and decode, logs both results, and returns false
 * when either is null or empty.
 */
package com.lanvilio.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {
    private static String decode(String encryptContent) {
        String decodeString = null;
        try {
            String privateKey = "PRIVATE_KEY_PLACEHOLDER";

            // The key string is read as URL-safe Base64, while the app key below is read with the
            // standard alphabet.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.URL_SAFE));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decode = Base64.decode(encryptContent, Base64.DEFAULT);
            // Bad Base64, a bad key or wrong padding all leave decodeString null; the bytes become
            // text in the platform default charset.
            decodeString = new String(cipher.doFinal(decode));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return decodeString;
    }

    // 获取包名
    private static String getPackageName(Application context) {
        String packageName = "";
        try {
            // If the package manager lookup throws, the empty default is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            packageName = info.packageName;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static boolean encrypt(Application context, String appKey) {
        String packageName = getPackageName(context);
        Log.e("encrypt", "packageName : " + packageName);
        String decodeResult = decode(appKey);
        Log.e("encrypt", "decodeResult : " + decodeResult);
        // A null or empty value on either side rejects the key.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(decodeResult)) {
            return packageName.equals(decodeResult);
        }
        return false;
    }
}
