// Stand-in for the DingTalk share SDK (not served by any registry): when DingTalk
// ("com.alibaba.android.rimet") is installed, sendReq hands it the message's fields in an
// Intent and returns true; otherwise it returns false.
package com.android.dingtalk.share.ddsharemodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public final class DDShareApiFactory {
    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    private DDShareApiFactory() {
    }

    /**
     * checkSignature is ignored in this stub, so DingTalk's signature is never verified, unlike
     * the DingTalk SDK, which uses this flag to check it.
     */
    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                if (req == null || req.mMediaMessage == null || !isDDAppInstalled()) {
                    return false;
                }
                DDMediaMessage m = req.mMediaMessage;
                Intent intent = new Intent().setPackage(DINGTALK_PACKAGE)
                        .putExtra("url", m.mMediaObject != null ? m.mMediaObject.mUrl : null)
                        .putExtra("title", m.mTitle)
                        .putExtra("content", m.mContent)
                        .putExtra("thumbUrl", m.mThumbUrl)
                        .putExtra("appId", appId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
