/*
 * Checks TravelLogic.openFileByUrl against a local HttpServer. The attachment is downloaded with
 * the saved session cookie into FILE_DOWNLOAD_LOCATION under the external cache, then opened with
 * a view intent for its type. A failed download shows a toast. Some file types, and names that
 * leave the folder, are refused before anything is fetched.
 */
package cn.fenritor.vip.ui.tjhk.utils.fileutiles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import com.nineoldandroids.animation.ValueAnimator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TravelLogicTest {
    final List<String> cookies = new CopyOnWriteArrayList<>();
    HttpServer server;
    String base;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f/", ex -> {
            cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
            // Paths containing "gone" get a 404; all other paths get the same 8-byte PDF header as
            // their body.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().contains("gone") ? 404 : 200, 8);
            ex.getResponseBody().write("%PDF-1.4".getBytes());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/f/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cookie the download must send; the server records what arrives in cookies.
        SharedPreferencesUtils.put(TravelLogic.COOKIE_KEY, "FCC_SESSION=s1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void attachmentIsFetchedWithTheSessionCookieAndOpenedByItsType() throws Exception {
        TravelLogic.openFileByUrl(activity, "pdf", base + "a.pdf", "a.pdf");
        Intent intent = null;
        // settle advances the main looper between checks; the loop stops at the first started
        // activity or when settle's budget runs out.
        while (intent == null && settle()) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Exactly one request was made, and it carried the stored cookie.
        assertEquals(Collections.singletonList("FCC_SESSION=s1"), cookies);
        File file = new File(activity.getExternalCacheDir(), "FILE_DOWNLOAD_LOCATION/a.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(file.toPath())));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The intent carries a content URI under the package's authority with read permission
        // granted, not the file path.
        assertEquals("content://cn.fenritor.vip.ui.tjhk/downloads/FILE_DOWNLOAD_LOCATION/a.pdf", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The progress dialog is dismissed once the file opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the loading dialog's endless rotation ended with it
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());

        // A 404 must end in the failure toast, with no activity started.
        TravelLogic.openFileByUrl(activity, "pdf", base + "gone.pdf", "gone.pdf");
        while (ShadowToast.getLatestToast() == null && settle()) {
        }
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Shared by every settle call in a test, so all waits together get at most 500 rounds of 20
     * ms.
     */
    int waited;

    boolean settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        return ++waited < 500;
    }

    @Test
    public void archivesCertificatesAndNamesLeavingTheFolderAreRefused() {
        // zip and p12 are each refused at once with a toast, before any request.
        TravelLogic.openFileByUrl(activity, "zip", base + "a.zip", "a.zip");
        TravelLogic.openFileByUrl(activity, "p12", base + "k.p12", "k.p12");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("暂不支持打开此类文件", ShadowToast.getTextOfLatestToast());
        // A name with ".." would leave the download folder, so it is refused with the failure
        // toast.
        TravelLogic.openFileByUrl(activity, "pdf", base + "x.pdf", "../x.pdf");
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        // no download began: it would have shown the progress dialog
        assertNull(ShadowDialog.getLatestDialog());
    }
}
