/*
 * Drives the app's update flow and its ranged downloader against a local HttpServer under
 * Robolectric. setUp starts handlers that answer the version check from the check field and serve
 * the 3000-byte APK whole or by Range. Other handlers hold or cut replies on the asked and answer
 * latches, so a test can act while a request is in flight. Download tests build a DownLoadFile
 * through download(), whose listener turns callbacks into strings in events. Update tests call
 * UpdateApkLogic.updateApk and read the shown dialog, the saved file and the started install
 * intent.
 */
package cn.fenritor.vip.ui.tjhk.updateapk;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static cn.fenritor.vip.ui.tjhk.DownloadBridgeTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.entity.DownLoadFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkLogicTest {
    static final String PKG = "cn.fenritor.vip.ui.tjhk";
    /**
     * Static, so it outlives a single test; setUp refills it with 7s each time, which undoes the
     * byte pattern that severalThreadsFetchTheirOwnRangesAndCompleteOnce writes.
     */
    static final byte[] APK = new byte[3000];
    /**
     * Range headers seen by /app.apk, in arrival order; copy-on-write because server threads add
     * to it while the test thread reads it.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * asked opens when /slow.apk is reached; answer is opened by the test to release replies held
     * in awaitAnswer. JUnit builds a new instance per test, so each test gets fresh latches.
     */
    final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
    /**
     * Body of the next version-check reply; it is read on a server thread, hence volatile.
     */
    volatile String check;
    HttpServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(APK, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/customer/download/checkVersion", ex -> send(ex, 200, check.getBytes("UTF-8")));
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null) {
                send(ex, 200, APK);
                return;
            }
            ranges.add(range);
            // Strips the "bytes=" prefix, so "bytes=750-1499" gives from 750 and to 1499.
            String[] fromTo = range.substring(6).split("-");
            // The end is inclusive, so one is added, and it is capped at the array length:
            // "bytes=2250-2999" copies indexes 2250 to 2999, which is 750 bytes.
            send(ex, 206, Arrays.copyOfRange(APK, Integer.parseInt(fromTo[0]), Math.min(APK.length, Integer.parseInt(fromTo[1]) + 1)));
        });
        // Any ranged request gets a 206 with only 1000 zero bytes, whatever range was asked, so a
        // download expecting more receives less than it asked for.
        server.createContext("/short.apk", ex -> send(ex, ex.getRequestHeaders().containsKey("Range") ? 206 : 200,
                ex.getRequestHeaders().containsKey("Range") ? new byte[1000] : APK));
        server.createContext("/slow.apk", ex -> {
            // Tells the test the request has arrived, then keeps the client waiting until answer
            // opens; the reply is a 500, so the download can only fail.
            asked.countDown();
            awaitAnswer();
            send(ex, 500, new byte[0]);
        });
        server.createContext("/halves.apk", ex -> {
            if (!ex.getRequestHeaders().containsKey("Range")) {
                send(ex, 200, APK);
                return;
            }
            // Declares the full 3000 bytes but sends only the first 1000, flushed so the client
            // sees progress. It then stops until answer opens before writing the rest.
            ex.sendResponseHeaders(206, APK.length);
            ex.getResponseBody().write(APK, 0, 1000);
            ex.getResponseBody().flush();
            awaitAnswer();
            ex.getResponseBody().write(APK, 1000, APK.length - 1000);
            ex.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the installed package the signature "0102"; an archive() with the same value
        // passes installApk's check, and one with "0a0b" does not.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[]{new Signature("0102")};
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Holds a server reply until the test lets it go on. */
    void awaitAnswer() throws IOException {
        try {
            // A timeout is ignored, so a reply held past 10 seconds goes on anyway instead of
            // hanging the server thread.
            answer.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // HttpHandler may only throw IOException, so an interrupt is wrapped in one.
            throw new IOException(e);
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        // The length goes out before the body; HttpExchange treats 0 as a chunked reply of no
        // fixed length, which is what /slow.apk's empty 500 uses.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Builds the version-check reply. sts chooses whether a newer version is offered and qzgx
     * whether the dialog can be dismissed. bbh "2.0" becomes the "V2.0" label and the vdms_2.0.apk
     * file name.
     */
    static String answer(String sts, String qzgx) {
        return "{\"result\":{\"sts\":\"" + sts + "\",\"gxsm\":\"修复若干问题\",\"bbh\":\"2.0\",\"qzgx\":\"" + qzgx
                + "\",\"admUrl\":\"http://app.update-server.example:8080/app.apk\"}}";
    }

    /** A DownLoadFile of the test server's path into the cache, its listener's calls kept in events. */
    DownLoadFile download(String path, int threads) {
        // Deleted first so bytes left from an earlier run cannot satisfy onComplete's comparison.
        File file = new File(activity.getCacheDir(), "d.apk");
        file.delete();
        DownLoadFile download = new DownLoadFile(activity, "http://app.update-server.example:8080" + path, file.getPath(), threads, new DownLoadFile.DownLoadListener() {
            @Override public void getProgress(long total, long current) { events.add("progress"); }
            @Override public void onFailure() { events.add("failure"); }
            @Override public void onComplete() {
                try {
                    // Compares the whole file with APK, so a file with misplaced or missing ranges
                    // logs "incomplete" instead of "complete".
                    events.add(Arrays.equals(APK, Files.readAllBytes(file.toPath())) ? "complete" : "incomplete");
                } catch (IOException e) {
                    events.add(e.toString());
                }
            }
            @Override public void onStarted() { }
        });
        // Empties the "download_file" preferences after construction, so each test starts with
        // that store empty.
        activity.getSharedPreferences("download_file", 0).edit().clear().commit();
        return download;
    }

    @Test
    public void severalThreadsFetchTheirOwnRangesAndCompleteOnce() throws Exception {
        // Gives each position its own byte, wrapping every 256, so a range written at the wrong
        // offset changes the file and shows as "incomplete".
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // Four threads over 3000 bytes split it into 750-byte parts, with one Range request each,
        // as the set below lists.
        download("/app.apk", 4).downLoad();
        until(() -> events.contains("complete") || events.contains("incomplete"));
        // Leaves time for a stray extra request or a second onComplete to show up before the exact
        // checks run.
        Thread.sleep(300);
        // Compared as sets, since the threads' requests arrive in any order.
        assertEquals(Set.of("bytes=0-749", "bytes=750-1499", "bytes=1500-2249", "bytes=2250-2999"), Set.copyOf(ranges));
        // Progress may repeat any number of times; all other callbacks together must be exactly
        // one "complete".
        assertEquals(List.of("complete"), events.stream().filter(e -> !e.equals("progress")).toList());
    }

    @Test
    public void pausedDownloadWaitsAndGoesOnWhenResumed() throws Exception {
        DownLoadFile download = download("/halves.apk", 1);
        download.downLoad();
        // The first event is progress from the first 1000 bytes of /halves.apk, so the pause lands
        // while the body is half sent.
        until(() -> !events.isEmpty());
        download.onPause();
        // Releases the rest of the body while paused; 300 ms later there must still be no
        // completion.
        answer.countDown();
        Thread.sleep(300);
        assertFalse(events.contains("complete"));
        // Resuming must finish the file to reach "complete", since onComplete compares every byte.
        download.onStart();
        until(() -> events.contains("complete"));
    }

    @Test
    public void downloadWithoutAListenerStillWritesTheFile() throws Exception {
        File file = new File(activity.getCacheDir(), "plain.apk");
        // The three-argument constructor takes no listener, so completion is seen only by polling
        // the file's contents.
        new DownLoadFile(activity, "http://app.update-server.example:8080/app.apk", file.getPath()).downLoad();
        until(() -> {
            try {
                return Arrays.equals(APK, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void cancelAndPauseWhileTheLengthIsAskedThrowNothing() throws Exception {
        DownLoadFile download = download("/slow.apk", 2);
        download.downLoad();
        // Waits until /slow.apk holds the request, so pause, start and cancel all run while it is
        // pending.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        download.onPause();
        download.onStart();
        download.cancel();
        // Releasing the 500 reply must end in a failure callback, and none of the calls above may
        // throw.
        answer.countDown();
        until(() -> events.contains("failure"));
    }

    @Test
    public void rangeAnsweredShortReportsAFailure() throws Exception {
        // /short.apk returns 1000 bytes for a 3000-byte range, which must end in failure and never
        // in "complete".
        download("/short.apk", 1).downLoad();
        until(() -> events.contains("failure"));
        assertFalse(events.contains("complete"));
    }

    /**
     * Package info for an archive file; setPackageArchiveInfo uses it so installApk sees the given
     * signature on the downloaded APK.
     */
    static PackageInfo archive(String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    @Test
    public void newerVersionShowsItsDialogAndAForcedOneHasNoWayOut() {
        // With qzgx "1" the close layout shows and button2 dismisses the dialog.
        check = answer("1", "1");
        UpdateApkLogic.updateApk(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V2.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_update_dialog_layout).getVisibility());
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());

        // With qzgx "0", button2 and the close layout are hidden and the dialog cannot be
        // cancelled, which leaves only the update button.
        check = answer("1", "0");
        UpdateApkLogic.updateApk(activity, false);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.button2_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.close_update_dialog_layout).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void nothingNewToastsOnlyWhenCheckedByHand() {
        check = "{\"result\":{\"sts\":\"0\"}}";
        UpdateApkLogic.updateApk(activity, false);
        // An automatic check (false) stays silent, while the check by hand (true) shows a toast.
        assertNull(ShadowToast.getLatestToast());
        UpdateApkLogic.updateApk(activity, true);
        assertEquals("已更新至最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadAsksForStorageThenFetchesByRangeAndInstallsAMatchingApk() throws Exception {
        File apk = new File(activity.getExternalCacheDir(), "vdms_2.0.apk");
        // Registered before the download, at the path the file will be saved to, so installApk
        // finds a signature matching the installed package.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive("0102"));
        check = answer("1", "0");
        UpdateApkLogic.updateApk(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button1).performClick();
        // button1 first asks for storage permission under ACCESS_COARSE_WRITE instead of
        // downloading.
        assertEquals(UpdateApkLogic.ACCESS_COARSE_WRITE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // what MainActivity.onRequestPermissionsResult does for 998 once both are granted
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        UpdateApkLogic.contunecallback.execut(true);
        View install = dialog.findViewById(R.id.button3_layout);
        // Polls for up to 500 rounds of 20 ms, idling the main looper each round so posted UI
        // updates run, until the install button appears.
        for (int i = 0; i < 500 && install.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One thread, so one range covers all 3000 bytes.
        assertEquals(Arrays.asList("bytes=0-2999"), ranges);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The install intent points at a content URI under the package's authority, not at the
        // file path, and grants read access to it.
        assertEquals("content://" + PKG + "/downloads/vdms_2.0.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void versionWithASlashIsDownloadedInsideTheCache() throws Exception {
        // Granted up front, so button1 starts the download without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        File apk = new File(activity.getExternalCacheDir(), "vdms_2.1_beta.apk");
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive("0102"));
        // Turns bbh into "2.1/beta"; the file is expected as vdms_2.1_beta.apk directly in the
        // external cache, not in a subfolder made by the slash.
        check = answer("1", "1").replace("2.0", "2.1/beta");
        UpdateApkLogic.updateApk(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button1).performClick();
        until(() -> dialog.findViewById(R.id.button3_layout).getVisibility() == View.VISIBLE);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void apkSignedByAnotherKeyIsDeletedAndNeverInstalled() throws IOException {
        File apk = new File(activity.getExternalCacheDir(), "vdms_2.0.apk");
        // The file is written here by the test, and installApk is called without any download.
        Files.write(apk.toPath(), APK);
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive("0a0b"));
        // The archive's "0a0b" differs from the installed "0102", so the file must be deleted and
        // no install activity started.
        UpdateApkLogic.installApk(activity, apk);
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
