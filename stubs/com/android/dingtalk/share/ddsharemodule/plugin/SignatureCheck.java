// Stand-in for the DingTalk share SDK (not served by any registry): reads the MD5 of an
// installed package's first signing certificate from PackageManager.
package com.android.dingtalk.share.ddsharemodule.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public final class SignatureCheck {
    private SignatureCheck() {
    }

    /** Upper-case hex MD5 of the package's first signature, or "" when it can't be read. */
    @SuppressWarnings("deprecation")
    public static String getMD5Signature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
