package cn.fenritor.vip.ui.tjhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Same host and port as the server, so loading the page makes a request the tests can wait
     * for.
     */
    static final String LAUNCH_URL = "http://localhost:8080/fcapp/index.html";
    private HttpServer server;
    /**
     * Copy-on-write because the server thread adds paths while the test thread reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Read by the server thread on each request; tests change it between launches to make the page
     * answer 500.
     */
    private int pageStatus = 200;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The body is JSON whose result is itself a JSON string, {"sts":"0"}.
            byte[] body = "{\"result\":\"{\\\"sts\\\":\\\"0\\\"}\"}".getBytes();
            exchange.sendResponseHeaders(pageStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SharedPreferencesUtils.put("WX_APP_ID", "wx-test");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Waits up to 100 × 50 ms, 5 seconds, then fails listing the paths seen so far.
     */
    private void waitFor(String path) throws InterruptedException {
        for (int i = 0; i < 100 && !requests.contains(path); i++) {
            Thread.sleep(50);
        }
        assertTrue(path + " in " + requests, requests.contains(path));
    }

    @Test
    public void startLoadsThePageAndRegisters() throws Exception {
        Page page = Page.start();
        assertEquals(LAUNCH_URL, page.pageUrl());
        // Both title bars start hidden until the page asks for one.
        assertEquals(View.GONE, page.activity.findViewById(R.id.open_web_url_activity_top1_layout).getVisibility());
        assertEquals(View.GONE, page.activity.findViewById(R.id.open_web_url_activity_top2_layout).getVisibility());
        String rid = SharedPreferencesUtils.get(PropertiesUtil.JPUSH_RID);
        // The stored id carries the ADM_ prefix and more, and the page receives exactly that id.
        assertTrue(rid.length() > "ADM_".length());
        assertEquals("javascript:registIDReceiveSuccess('" + rid + "')", page.loaded());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(
                w -> w.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
        // The version check runs off the main thread, so the test waits for its request.
        waitFor("/customer/download/checkVersion");
        assertEquals("1", SharedPreferencesUtils.get(PropertiesUtil.INITFLAG));
    }

    @Test
    public void storageNavigationAndPushCalls() throws Exception {
        Page page = Page.start();
        page.call("Native_LocalStorage", "{\"type\":\"set\",\"key\":\"token\",\"value\":\"abc\"}");
        // A set and then a get of the same key returns the stored value in the answer.
        assertTrue(page.call("Native_LocalStorage", "{\"type\":\"get\",\"key\":\"token\"}").contains("abc"));

        View bar = page.activity.findViewById(R.id.open_web_url_activity_top1_layout);
        View clearBar = page.activity.findViewById(R.id.open_web_url_activity_top2_layout);
        page.call("Native_Navigation", "{\"methodName\":\"showNav\",\"isTransparent\":\"0\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // isTransparent 1 swaps the bars: the solid bar hides and the transparent one shows.
        page.call("Native_Navigation", "{\"methodName\":\"showNav\",\"isTransparent\":\"1\"}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, clearBar.getVisibility());
        page.call("Native_Navigation", "{\"methodName\":\"setTitle\",\"title\":\"Orders\"}");
        assertEquals("Orders", ((TextView) page.activity.findViewById(R.id.open_web_url_activity_title)).getText().toString());
        page.call("Native_Navigation", "{\"methodName\":\"setNav_bgcolor\",\"bgcolor\":\"#FF0000\"}");
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        // The colour parses with or without a leading #: #FF0000 gives red and 00FF00 green.
        page.call("Native_Navigation", "{\"methodName\":\"setNav_bgcolor\",\"bgcolor\":\"00FF00\"}");
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getBackground()).getColor());
        page.call("Native_Navigation", "{\"methodName\":\"hideNav\"}");
        assertEquals(View.GONE, clearBar.getVisibility());

        SharedPreferencesUtils.put(PropertiesUtil.JPUSH_DATA, "{\"msg\":\"hi\"}");
        page.call("Native_PushFisnish", "");
        // With push data pending, the first call loads openMessage and clears the stored data; the
        // second, with none left, loads the registration callback.
        assertEquals("javascript:openMessage('')", page.loaded());
        assertEquals("", SharedPreferencesUtils.get(PropertiesUtil.JPUSH_DATA));
        page.call("Native_PushFisnish", "");
        assertTrue(page.loaded().startsWith("javascript:registIDReceiveSuccess('ADM_"));

        // Registered under this authority so the badge call reaches Badge; wdNum 3 arrives as
        // badgenumber along with the activity's class name.
        Badge badge = Robolectric.setupContentProvider(Badge.class, "com.huawei.android.launcher.settings");
        page.call("Native_GetBadgeNum", "{\"wdNum\":3}");
        assertEquals(3, badge.extras.getInt("badgenumber"));
        assertEquals(MainActivity.class.getName(), badge.extras.getString("class"));
        // With SEND_SMS granted, the call answers with success.
        shadowOf(page.activity).grantPermissions(android.Manifest.permission.SEND_SMS);
        assertTrue(page.call("Native_SendMsg", "{}").contains("success"));
    }

    /** The launcher's badge, as the page's unread count reaches it. */
    public static class Badge extends CalendarTest.CalendarProvider {
        /**
         * The extras of the last call, kept for the assertions.
         */
        android.os.Bundle extras;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            this.extras = extras;
            return null;
        }
    }

    @Test
    public void backKeyGoesToThePageOrTwicePressedLeaves() throws Exception {
        Page page = Page.start();
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // By default a back key release goes to the page as androidBackAction, here starting with
        // 11.
        assertTrue(page.loaded().startsWith("javascript:androidBackAction('11"));

        // ifActive 1 makes the shell handle back itself: the first press shows a toast asking to
        // press back again to exit.
        page.call("Native_HandleBackActive", "{\"ifActive\":\"1\"}");
        page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // The security manager turns System.exit into an exception so the test JVM survives, while
        // checkPermission allows all else, including restoring the old manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press did not exit.
            throw new AssertionError("a second press within two seconds leaves");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void titleBarBackGoesBackInTheWebView() throws Exception {
        Page page = Page.start();
        page.call("Native_Navigation", "{\"methodName\":\"showNav\",\"isTransparent\":\"0\"}");
        shadowOf(page.webView).pushEntryToHistory("http://localhost:8080/other");
        shadowOf(page.webView).pushEntryToHistory("http://localhost:8080/fcapp/list");
        // With two history entries, the title bar's back arrow moves the web view to the earlier
        // one, /other.
        page.activity.findViewById(R.id.open_web_url_activity_back_img).performClick();
        page.loaded();
        assertEquals("http://localhost:8080/other", page.webView.getUrl());
    }

    @Test
    public void intentsFromOtherApps() throws Exception {
        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "DOOSAN");
        SharedPreferencesUtils.put(PropertiesUtil.NAMESPACE, "http://localhost:8080/fcapp");
        // The trailing newline in username is dropped: the SSO URL ends with username=u1.
        Intent sso = new Intent().putExtra("username", "u1\n").putExtra("password", "p1").putExtra("ddbh", "D9");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, sso).setup();
        Page page = new Page(controller.get());
        assertEquals(LAUNCH_URL, page.pageUrl());
        // The page's first PushFisnish loads a signed fcsso URL on the namespace's host, carrying
        // the three extras.
        page.call("Native_PushFisnish", "");
        String url = page.loaded();
        assertTrue(url, url.startsWith("http://localhost:8080/fcopen/fcsso?sign="));
        assertTrue(url, url.endsWith("&username=u1&password=p1&ddbh=D9"));

        page.call("Native_OpenThirdApp", "");
        // Without the target app the call only shows the not-installed toast.
        assertEquals("未安装斗掌天下", ShadowToast.getTextOfLatestToast());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cn.fenritor.vetechvip://cards?code=1'x")));
        // A cards deep link passes its query to alipayCardsCallBack with the quote escaped as \'.
        assertEquals("javascript:alipayCardsCallBack('code=1\\'x')", page.loaded());
    }

    @Test
    public void companyRules() throws Exception {
        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "JZCTBPRO");
        // The window is secure, and with release-keys tags a dialog asks to download from the
        // official channel; its OK button finishes the activity.
        ShadowBuild.setTags("release-keys");
        Page page = Page.start();
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请前往官方渠道下载正版 app", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertTrue(page.activity.isFinishing());

        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "HAJJ");
        // With test-keys tags HAJJ warns about ROOT, and after OK the activity stays with a secure
        // window.
        ShadowBuild.setTags("test-keys");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("ROOT"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "HBSL");
        // HBSL with no INITFLAG: the window is not secure and the page loads, but INITFLAG stays
        // empty until Native_Agreement sets it to 1 and loads the registration callback.
        SharedPreferencesUtils.put(PropertiesUtil.INITFLAG, "");
        page = Page.start();
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(LAUNCH_URL, page.loaded());
        assertEquals("", SharedPreferencesUtils.get(PropertiesUtil.INITFLAG));
        page.call("Native_Agreement", "");
        assertTrue(page.loaded().startsWith("javascript:registIDReceiveSuccess('ADM_"));
        assertEquals("1", SharedPreferencesUtils.get(PropertiesUtil.INITFLAG));
    }

    @Test
    public void reachabilityBeforeLoading() throws Exception {
        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "SZPT");
        // SZPT probes the page URL first; a 500 shows a dialog asking to log in to the VPN, and
        // nothing loads.
        pageStatus = 500;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("/fcapp/index.html");
        // The sleep lets the probe's response land before the main looper is idled for its result.
        Thread.sleep(200);
        Page.idle();
        assertEquals("请先登录VPN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Page.pageUrl(activity));

        pageStatus = 200;
        requests.clear();
        // With status 200 the same probe passes and the launch URL loads.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("/fcapp/index.html");
        Thread.sleep(200);
        Page.idle();
        assertEquals(LAUNCH_URL, Page.pageUrl(activity));

        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "HAJJ");
        pageStatus = 500;
        requests.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For HAJJ a failing probe repeats; the loop idles the main looper on each pass and stops
        // at three requests.
        for (int i = 0; i < 200 && requests.stream().filter("/fcapp/index.html"::equals).count() < 3; i++) {
            Thread.sleep(50);
            Page.idle();
        }
        Thread.sleep(200);
        Page.idle();
        // Exactly three requests, then a no-network dialog and no page loaded.
        assertEquals(3, requests.stream().filter("/fcapp/index.html"::equals).count());
        assertEquals("无网络连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Page.pageUrl(activity));
    }

    @Test
    public void warnsWhenCoveredWhilePaused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = controller.get().getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The app's own process is reported by the shadow ActivityManager with the importance set
        // here and changed below.
        shadowOf(controller.get().getSystemService(ActivityManager.class)).setProcesses(List.of(info));
        // While the process is still foreground, a pause shows no toast within a second.
        controller.pause();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(ShadowToast.getLatestToast());
        controller.resume();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        controller.pause();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Paused with the process in the background, a toast mentioning the background appears.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("后台"));
    }
}
