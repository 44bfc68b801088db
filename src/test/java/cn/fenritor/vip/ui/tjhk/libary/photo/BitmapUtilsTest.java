/*
 * Checks that BitmapUtils.setIndexImageDonwload fetches an image over HTTP sending the stored
 * session cookie, writes the bytes under the given folder, asks the media provider to scan the
 * file, and toasts. A local HttpServer and the stub Media provider both append to calls. The order
 * of the entries therefore shows that the GET came before the scan.
 */
package cn.fenritor.vip.ui.tjhk.libary.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.TravelLogic;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    /**
     * Static so the registered provider can reach it, and copy-on-write because the server thread
     * appends while the test thread reads its size. It outlives a test, so the test clears it
     * before use.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** The media provider: MediaScannerConnection asks it to scan a file. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An entry looks like "scan_file " followed by the path that was asked to be scanned.
            calls.add(method + " " + arg);
            return null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pictureIsSavedInPicturesWithTheSessionCookieAndScanned() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", ex -> {
            calls.add("GET " + ex.getRequestHeaders().getFirst("Cookie"));
            // The declared length of 3 matches the three body bytes, which the test later reads
            // back from the saved file.
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[]{1, 2, 3});
            ex.close();
        });
        server.start();
        calls.clear();
        // Registered under the authority "media", so media-scan requests land in call() above.
        Robolectric.setupContentProvider(Media.class, "media");
        // The handler must see exactly this string in its Cookie header for the first assertion to
        // pass.
        SharedPreferencesUtils.put(TravelLogic.COOKIE_KEY, "FCC_SESSION=s1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = Environment.getExternalStorageDirectory() + "/Pictures/";
        BitmapUtils.setIndexImageDonwload(activity, dir, "FENRITOR_a.jpg", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg", true);
        // Polls for up to 500 × 20 ms = 10 s until both the GET and the scan entry are in. Idling
        // the main looper each round runs whatever was posted to it, such as the scan request and
        // the toast.
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        File file = new File(dir, "FENRITOR_a.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals("GET FCC_SESSION=s1", calls.get(0));
        // The scanned path is compared in canonical form, as the code reports it.
        assertEquals("scan_file " + file.getCanonicalPath(), calls.get(1));
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }
}
