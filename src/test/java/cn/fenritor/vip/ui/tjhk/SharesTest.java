/*
 * Tests the share calls for WeChat, QQ, DingTalk and WeChat Work: each first needs its app id or
 * its app's package, then either fetches the thumb or starts the target app with the shared fields
 * as extras. Packages are installed as bare PackageInfo entries, and the WeChat test runs a local
 * HTTP server to see the thumb request.
 */
package cn.fenritor.vip.ui.tjhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharesTest {
    static final String SHARE = "{\"title\":\"Trip\",\"description\":\"Beijing\",\"webpageUrl\":\"http://localhost/t\",\"thumb\":\"%s\"}";

    /**
     * Only the package name is set, which is enough for the installed checks these tests make.
     */
    private static void install(Page page, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(page.activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatShareFetchesTheThumb() throws Exception {
        Page page = Page.start();
        // No WX_APP_ID is stored yet, so the share stops with a toast saying the WeChat AppID must
        // not be empty.
        page.call("Native_WeChatShare", String.format(SHARE, ""));
        assertEquals("微信AppID不能为空！", ShadowToast.getTextOfLatestToast());

        List<String> fetched = new ArrayList<>();
        // Port 0 takes any free port; the handler records each request path and answers with fixed
        // bytes decoded from Base64.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            byte[] png = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            SharedPreferencesUtils.put("WX_APP_ID", "wx-test");
            ShadowToast.reset();
            // The thumb URL points at this server, and the fetch has finished by the time call
            // returns, so fetched can be checked at once.
            page.call("Native_WeChatShare", String.format(SHARE, "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png"));
            assertEquals(List.of("/thumb.png"), fetched);
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            // Stopped in finally so the server ends even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void qqDingTalkAndWeChatWorkGetWhatThePageShares() throws Exception {
        Page page = Page.start();
        page.call("Native_QQShare", String.format(SHARE, ""));
        // Without the QQ package the call only shows a toast asking to check that QQ is installed.
        assertEquals("请检查手机QQ客户端是否安装", ShadowToast.getTextOfLatestToast());

        install(page, "com.tencent.mobileqq");
        page.call("Native_QQShare", String.format(SHARE, ""));
        Intent qq = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // QQ gets the description as summary and webpageUrl as targetUrl.
        assertEquals("Beijing", qq.getStringExtra("summary"));
        assertEquals("http://localhost/t", qq.getStringExtra("targetUrl"));

        install(page, "com.alibaba.android.rimet");
        page.call("Native_DingDingShare", String.format(SHARE, "http://localhost/t.png"));
        Intent ding = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.alibaba.android.rimet", ding.getPackage());
        assertEquals("Trip", ding.getStringExtra("title"));
        assertEquals("http://localhost/t", ding.getStringExtra("url"));
        // DingTalk gets the title, the url and the thumb URL as passed.
        assertEquals("http://localhost/t.png", ding.getStringExtra("thumbUrl"));

        install(page, "com.tencent.wework");
        page.call("Native_Wxwork", String.format(SHARE, "http://localhost/t.png"));
        Intent work = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.wework", work.getPackage());
        assertEquals("VIP", work.getStringExtra("appName"));
        // agentId is whatever the preference holds, so the test reads it rather than fixing a
        // value; only the end of webpageUrl is checked.
        assertEquals(SharedPreferencesUtils.get(PropertiesUtil.WXWORKAGENTID), work.getStringExtra("agentId"));
        assertEquals("Beijing", work.getStringExtra("description"));
        assertTrue(work.getStringExtra("webpageUrl").endsWith("/t"));
    }
}
