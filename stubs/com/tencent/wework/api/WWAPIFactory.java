// Stand-in for the WeChat Work (WeCom) Open SDK (not served by any registry): when the
// WeCom app ("com.tencent.wework") is installed, sendMessage hands it the link's fields in
// an Intent and returns true; otherwise it returns false.
package com.tencent.wework.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWMediaLink;

public final class WWAPIFactory {
    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    private WWAPIFactory() {
    }

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return true;
            }

            @Override
            public boolean sendMessage(WWMediaLink msg) {
                if (msg == null) {
                    return false;
                }
                try {
                    context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent().setPackage(WEWORK_PACKAGE)
                        .putExtra("title", msg.title)
                        .putExtra("thumbUrl", msg.thumbUrl)
                        .putExtra("webpageUrl", msg.webpageUrl)
                        .putExtra("description", msg.description)
                        .putExtra("appName", msg.appName)
                        .putExtra("appPkg", msg.appPkg)
                        .putExtra("appId", msg.appId)
                        .putExtra("agentId", msg.agentId)
                        .putExtra("schema", schema);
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
