/*
 * Wraps android.util.Log so each message passes through String.valueOf, and adds a helper that
 * logs the app's signing key hashes.
 */
package com.valneto.partner.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * android.util.Log that takes null text.
 */
public class Log {

    public static void e(String tag, String message) {
        // A null message is logged as the text "null".
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    /**
     * Logs the hash of each key the app is signed with, in the form the Facebook console asks for.
     */
    public static void generateKeyHash(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures with the app's signing certificates.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1; the digest is Base64-encoded on one line, without wrapping.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                e("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // A missing package or digest algorithm is logged under the same tag instead of
            // thrown.
            e("KeyHash", e.toString());
        }
    }
}
