/*
 * Runs the page's download paths against a local HTTP server: the app update that resumes when the
 * network returns, attachment viewing with the WebView session cookie, and saving a picture to
 * Pictures. The server logs each request except checkVersion in asked as its path plus its Range
 * header, or its Cookie when no range came; tests compare that log to see which requests were made
 * and in what order. Downloads finish on other threads, so until polls while idling the main
 * looper.
 */
package cn.fenritor.vip.ui.tjhk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.webkit.CookieManager;

import cn.fenritor.vip.ui.tjhk.libary.photo.BitmapUtilsTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadBridgeTest {
    static final String ORIGIN = "http://localhost:8080/";
    /**
     * Filled in serve with byte i equal to i mod 256, so a wrongly joined file cannot compare
     * equal.
     */
    final byte[] apk = new byte[3000];
    /**
     * Written by server threads and read by the test thread.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    volatile String check = "{}";
    HttpServer server;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
            byte[] body = path.endsWith("checkVersion") ? check.getBytes("UTF-8") : path.endsWith(".apk") ? apk : "%PDF-1.4".getBytes();
            if (!path.endsWith("checkVersion")) {
                // A ranged request logs its range, a plain one its cookie, which shows as null
                // when none was sent.
                asked.add(path + " " + (range != null ? range : ex.getRequestHeaders().getFirst("Cookie")));
            }
            if (range == null) {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (range.startsWith("bytes=0-")) {
                ex.sendResponseHeaders(206, 0);
                ex.getResponseBody().write(apk, 0, 1500);
                ex.getResponseBody().flush();
                throw new IOException("connection lost");
            } else {
                ex.sendResponseHeaders(206, 1500);
                ex.getResponseBody().write(apk, 1500, 1500);
            }
            ex.close();
        });
        server.start();
        CookieManager.getInstance().setCookie(ORIGIN, "FCC_SESSION=s7");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Up to 500 polls 20 ms apart, about ten seconds, idling the main looper each time so posted
     * callbacks run; the assert fails the test on timeout.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(20);
            Page.idle();
        }
    }

    static Page granted() throws Exception {
        Page page = Page.start();
        shadowOf(page.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        return page;
    }

    @Test
    public void networkComingBackResumesTheUpdateDownload() throws Exception {
        check = "{\"result\":{\"sts\":\"1\",\"gxsm\":\"x\",\"bbh\":\"2.0\",\"qzgx\":\"0\",\"admUrl\":\"" + ORIGIN + "app.apk\"}}";
        Page page = granted();
        String pkg = page.activity.getPackageName();
        File file = new File(page.activity.getExternalCacheDir(), "vdms_2.0.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature("0102")};
        // The installed package and the downloaded archive get the same signature.
        shadowOf(page.activity.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = archive.signatures;
        shadowOf(page.activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button1).performClick();
        SharedPreferences saved = page.activity.getSharedPreferences("download_file", 0);
        // The first attempt stops at 1500 bytes when the server breaks off, and that progress is
        // saved in the download_file preferences.
        until(() -> saved.getInt("curr_length", 0) == 1500);
        assertEquals(Map.of("curr_length", 1500, "download_file1", 1500), saved.getAll());

        ConnectivityManager cm = page.activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network plus the connectivity broadcast is what starts the resume.
        page.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        // Two requests per attempt, plain then ranged; the resume asks from byte 1500 to the end,
        // 2999.
        assertEquals(Arrays.asList("/app.apk null", "/app.apk bytes=0-2999", "/app.apk null", "/app.apk bytes=1500-2999"), asked);
        // All 3000 bytes match, so the second part was appended at offset 1500.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The installer gets a content URI under the package authority, not a file path.
        assertEquals("content://" + pkg + "/downloads/vdms_2.0.apk", install[0].getDataString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void accessoryLookDownloadsWithTheSessionCookieAndOpensByType() throws Exception {
        Page page = granted();
        // %1$s reuses the file name as the attachment name; the two plain %s fill path and type.
        String look = "{\"fjjh\":[{\"tpdz\":\"" + ORIGIN + "f/%s\",\"fjlx\":\"%s\",\"fjmc\":\"%1$s\",\"origin\":\"" + ORIGIN + "\"}]}";
        page.call("Native_AccessoryLook", String.format(look, "a.zip", "zip"));
        // A zip gets a toast and no request, as asked later holds only the pdf.
        assertEquals("暂不支持打开此类文件", ShadowToast.getTextOfLatestToast());
        page.call("Native_AccessoryLook", String.format(look, "a.pdf", "pdf"));
        Intent[] open = new Intent[1];
        until(() -> (open[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(List.of("/f/a.pdf FCC_SESSION=s7"), asked);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("application/pdf", open[0].getType());
        // Attachments land in a FILE_DOWNLOAD_LOCATION folder under the provider's downloads root.
        assertEquals("content://" + page.activity.getPackageName() + "/downloads/FILE_DOWNLOAD_LOCATION/a.pdf", open[0].getDataString());
    }

    @Test
    public void savePictureGoesStraightToPicturesWhenStorageIsGranted() throws Exception {
        Robolectric.setupContentProvider(BitmapUtilsTest.Media.class, "media");
        // Cleared so only this test's media calls are seen.
        BitmapUtilsTest.calls.clear();
        Page page = granted();
        page.call("Native_SavePicture", "{\"file\":\"" + ORIGIN + "p.jpg\",\"picName\":\"x\"}");
        assertNull(shadowOf(page.activity).getLastRequestedPermission());
        until(() -> !BitmapUtilsTest.calls.isEmpty());
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
        assertEquals(1, saved.length);
        // The name embeds picName x and an eight-digit date and six-digit time.
        assertTrue(saved[0].getName(), saved[0].getName().matches("FENRITOR_x_\\d{8}_\\d{6}\\.jpg"));
        // The bytes are kept exactly as served.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(List.of("/p.jpg FCC_SESSION=s7"), asked);
        // The saved file is handed to a media scan once, by canonical path.
        assertEquals(List.of("scan_file " + saved[0].getCanonicalPath()), BitmapUtilsTest.calls);
    }
}
