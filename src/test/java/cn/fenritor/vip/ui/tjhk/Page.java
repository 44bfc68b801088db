/*
 * Drives the Cordova bridge the way cordova.js does: it reaches the activity's private appView and
 * the engine's bridge by reflection, takes the bridge secret once from a gap_init prompt, then
 * sends exec calls and drains queued messages with that secret. The main looper is idled before
 * each drain so that work posted by plugins has already run.
 */
package cn.fenritor.vip.ui.tjhk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** The page's side of the Cordova bridge, used as cordova.js uses it, on a started MainActivity. */
public class Page {
    public final MainActivity activity;
    public final WebView webView;
    private final CordovaWebView appView;
    private final CordovaBridge bridge;
    private final int secret;
    /**
     * Incremented before use, so a Page's first call has callback id commonTools1, which the tests
     * match in answers.
     */
    private int callbackId;

    public Page(MainActivity activity) throws Exception {
        this.activity = activity;
        this.webView = activity.findViewById(R.id.cordovaWebView);
        appView = (CordovaWebView) field(CordovaActivity.class, "appView", activity);
        bridge = (CordovaBridge) field(SystemWebViewEngine.class, "bridge", appView.getEngine());
        // Asks the bridge for its secret, with the loaded page's URL as the prompt's origin; every
        // later exec and message retrieval must present this number.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(pageUrl(), "", "gap_init:0"));
    }

    /**
     * getDeclaredField finds only fields declared on type itself, so type must be the declaring
     * class and not a subclass.
     */
    static Object field(Class<?> type, String name, Object of) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The page Cordova loaded (javascript: calls aside). */
    public String pageUrl() throws Exception {
        return pageUrl(activity);
    }

    public static String pageUrl(MainActivity activity) throws Exception {
        // Stays null while Cordova has loaded nothing, which the reachability test asserts.
        return (String) field(CordovaWebViewImpl.class, "loadedUrl", field(CordovaActivity.class, "appView", activity));
    }

    public static Page start() throws Exception {
        return new Page(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** cordova.exec(ok, err, "commonTools", key, [key, payload]): what the page gets back so far. */
    public String call(String key, String payload) throws Exception {
        // The payload goes in as a JSON string, not a parsed object, so args reads like
        // ["Native_UPPay","{\"data\":\"TN2\",...}"].
        String args = new JSONArray().put(key).put(payload).toString();
        String answer = bridge.jsExec(secret, "commonTools", key, "commonTools" + (++callbackId), args);
        // A null synchronous answer becomes "", so the result is then only the queued messages.
        return (answer == null ? "" : answer) + answers();
    }

    /** Later answers, after the main looper has run. */
    public String answers() throws Exception {
        idle();
        // Retrieved messages leave the queue, so a later drain returns only newer ones; the
        // payment test relies on this when it expects "".
        String messages = bridge.jsRetrieveJsMessages(secret, false);
        return messages == null ? "" : messages;
    }

    public String loaded() {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs only tasks due now; delayed work needs idleFor, as the fingerprint test uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
