/*
 * Exercises the page's Native_FingerPrints calls on a Robolectric device given fingerprint
 * hardware, one enrolled print and a secure keyguard, with a fresh Page for each test. Every call
 * carries the same member, and what one call stores, such as a save, is seen by later calls in the
 * same test, so the order of calls in each test matters.
 */
package cn.fenritor.vip.ui.tjhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintBridgeTest {
    /**
     * Closes the JSON object that call opens; member is itself a JSON string, so its inner quotes
     * are escaped twice.
     */
    static final String MEMBER = ",\"member\":\"{\\\"clkid\\\":\\\"c1\\\",\\\"hyid\\\":\\\"h1\\\"}\"}";
    Page page;
    ShadowFingerprintManager fingerprints;

    @Before
    public void device() throws Exception {
        page = Page.start();
        shadowOf(page.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = Shadow.extract(page.activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(page.activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    private String call(String func) throws Exception {
        // For example, call("CheckSupport") sends
        // {"func":"CheckSupport","member":"{\"clkid\":\"c1\",\"hyid\":\"h1\"}"}.
        return page.call("Native_FingerPrints", "{\"func\":\"" + func + "\"" + MEMBER);
    }

    @Test
    public void checkSupportFollowsSaveAndDelete() throws Exception {
        assertTrue(call("CheckSupport").contains("{\"support\":\"1\",\"open\":\"0\"}"));
        call("SaveFingerPrint");
        // Saving twice and then deleting once leaves open at 0, so a repeated save does not stack.
        call("SaveFingerPrint");
        assertTrue(call("CheckSupport").contains("{\"support\":\"1\",\"open\":\"1\"}"));
        call("DeleteFingerPrint");
        assertTrue(call("CheckSupport").contains("{\"support\":\"1\",\"open\":\"0\"}"));
        fingerprints.setDefaultFingerprints(0);
        assertTrue(call("CheckSupport").contains("{\"support\":\"0\",\"open\":\"0\"}"));
    }

    @Test
    public void validAndPayScanTheFingerprint() throws Exception {
        // Clears earlier dialogs so that getLatestDialog returns the one this call opens.
        ShadowDialog.reset();
        call("FingerprintValid");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        fingerprints.authenticationSucceeds();
        // The scan result reaches the page only after the main looper runs its posted work, hence
        // idleFor rather than the plain idle inside call; " s1" is a string payload of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.answers().endsWith(" s1"));

        // Before any save, the pay check answers s2 at once, without a scan.
        String notSaved = call("FingerprintValid_Pay");
        assertTrue(notSaved, notSaved.endsWith(" s2"));
        call("SaveFingerPrint");
        call("FingerprintValid_Pay");
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.answers().endsWith(" s1"));

        fingerprints.setDefaultFingerprints(0);
        // With no enrolled print, the check answers s0 without showing a scan.
        assertTrue(call("FingerprintValid").endsWith(" s0"));
    }
}
