// Stand-in for the UnionPay payment control SDK (not served by any registry): when the
// UnionPay app ("com.unionpay") is installed, startPay hands it the tn and mode in an Intent
// (request code 10) and returns 0; otherwise it returns -1. It never reports a payment.
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class UPPayAssistEx {
    private static final String UNIONPAY_PACKAGE = "com.unionpay";
    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static int startPay(Activity activity, String spId, String sysProvider,
                               String orderInfo, String mode) {
        try {
            activity.getPackageManager().getPackageInfo(UNIONPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent().setPackage(UNIONPAY_PACKAGE)
                .putExtra("tn", orderInfo)
                .putExtra("mode", mode);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }
}
