// Stand-in for the VK SDK's com.vk.sdk.util.VKUtil: certificate fingerprints of an installed package.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VKUtil {

    /** SHA-1 fingerprints (upper-case hex) of the package's signing certificates; empty when it has none. */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        Signature[] signatures;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown package gives an empty array here; the VK SDK returns null instead.
            return new String[0];
        }
        if (signatures == null) return new String[0];
        String[] result = new String[signatures.length];
        try {
            for (int i = 0; i < signatures.length; i++) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                byte[] digest = md.digest(signatures[i].toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) hex.append(String.format("%02X", b));
                result[i] = hex.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            return new String[0];
        }
        return result;
    }
}
