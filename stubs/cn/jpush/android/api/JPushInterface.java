// Stand-in for the JPush Android SDK (not served by any registry): a local push service
// with no server. init() makes a random registration id once and keeps it for the install
// in the app's own SharedPreferences ("jpush_standin"); alias and tags are only stored there.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static volatile boolean debug;
    private static volatile boolean initialized;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static synchronized void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, "");
        if (id.isEmpty()) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            id = sb.toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        initialized = true;
        if (debug) {
            Log.d("JPushInterface", "stand-in initialized, registration id " + id);
        }
    }

    public static String getRegistrationID(Context context) {
        if (!initialized) {
            return "";
        }
        return prefs(context).getString(KEY_ID, "");
    }

    /**
     * In this stub the callback gets code 0 at once on the calling thread, with no check of alias
     * or tags, unlike JPush, which reports the result asynchronously after contacting its server.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString(KEY_ALIAS, alias);
        }
        if (tags != null) {
            editor.putStringSet(KEY_TAGS, new HashSet<>(tags));
        }
        editor.commit();
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
