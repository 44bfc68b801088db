/*
 * Drives ZhiwenYzLogic.openZhiWenpay on a Robolectric device with fingerprint hardware, one
 * enrolled finger and a secure keyguard. Outcomes land in got: pay's flag is logged as "1" or "0",
 * and excutYzm's argument, "2" in these runs, is logged as it is. "FingerprintValid" reports
 * through pay. "FingerprintValid_Pay" opens only for a member found in the saved ZWKQLOGINLIST and
 * otherwise falls back through excutYzm.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.entity.LoginResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZhiwenYzLogicTest {
    Activity act;
    ShadowFingerprintManager fm;
    List<String> got = new ArrayList<>();
    ZhiwenYzLogic.ZhiwenPayInter inter = new ZhiwenYzLogic.ZhiwenPayInter() {
        public void pay(boolean yzmtpy) { got.add(yzmtpy ? "1" : "0"); }
        public void excutYzm(String wdlfs) { got.add(wdlfs); }
    };

    @Before
    public void device() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Every precondition is switched on here, so a test can turn one off and see the fallback.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fm = Shadow.extract(act.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        shadowOf(act.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // The current member; payFallsBackToPhone swaps it to test matching against the saved
        // list.
        CacheData.vipMember = member(null, "h2");
    }

    static LoginResponse member(String clkid, String hyid) {
        LoginResponse m = new LoginResponse();
        m.setClkid(clkid);
        m.setHyid(hyid);
        return m;
    }

    Dialog open(String type, String isUseMobile) {
        // Reset so that a null return means this call showed no dialog.
        ShadowDialog.reset();
        ZhiwenYzLogic.getInstance().openZhiWenpay(type, isUseMobile, act, inter);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fingerprintValidScansAndAnswersSuccessOrNoSupport() {
        Dialog d = open("FingerprintValid", "1");
        assertTrue(d.isShowing());
        assertEquals("请验证指纹以开启指纹支付...", ((TextView) d.findViewById(R.id.yz_zhiwen_dialog_layout_zwnotice)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzf).getVisibility());
        // Success is delivered late: nothing is recorded until the main looper runs 100 ms on.
        fm.authenticationSucceeds();
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("1"), got);
        assertFalse(d.isShowing());

        // With no enrolled finger, and then with no secure keyguard, no dialog opens and
        // pay(false) is called each time.
        fm.setDefaultFingerprints(0);
        assertNull(open("FingerprintValid", ""));
        shadowOf(act.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        fm.setDefaultFingerprints(1);
        assertNull(open("FingerprintValid", ""));
        assertEquals(Arrays.asList("1", "0", "0"), got);
    }

    @Test
    public void payFallsBackToPhone() {
        // not enabled: the list matches clkid and hyid together, null and "" alike
        assertNull(open("FingerprintValid_Pay", "1"));
        // Member (null, "h") shares its hyid with the first saved entry but not its clkid, so it
        // is still refused.
        ArrayList<LoginResponse> list = new ArrayList<>(Arrays.asList(member("x", "h"), member("", "h2")));
        SharedPreferencesUtils.putObject("ZWKQLOGINLIST", list);
        CacheData.vipMember = member(null, "h");
        assertNull(open("FingerprintValid_Pay", "1"));
        assertEquals(Arrays.asList("2", "2"), got);

        // (null, "h2") matches the saved ("", "h2"), so the pay dialog opens, and isUseMobile "1"
        // shows the phone option.
        CacheData.vipMember = member(null, "h2");
        Dialog d = open("FingerprintValid_Pay", "1");
        assertEquals("请验证已有指纹", ((TextView) d.findViewById(R.id.yz_zhiwen_dialog_layout_zwnotice)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzfline).getVisibility());
        // Choosing the phone option closes the dialog and falls back, which logs the third "2".
        d.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzf).performClick();
        assertFalse(d.isShowing());
        assertEquals(3, got.size());

        // With isUseMobile "0" the phone option is hidden.
        d = open("FingerprintValid_Pay", "0");
        assertEquals(View.GONE, d.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzf).getVisibility());
        // Two failed scans keep the dialog open; the third closes it and falls back.
        fm.authenticationFails();
        fm.authenticationFails();
        assertTrue(d.isShowing());
        fm.authenticationFails();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("2", "2", "2", "2"), got);
    }

    @Test
    public void error7ToastsAndFallsBack() {
        // Saves the current member so the pay type opens its dialog.
        SharedPreferencesUtils.putObject("ZWKQLOGINLIST", new ArrayList<>(Arrays.asList(member(null, "h2"))));
        for (String type : new String[]{"FingerprintValid_Pay", "FingerprintValid"}) {
            Dialog d = open(type, "1");
            // Robolectric keeps the callback of the pending authenticate call in a static field;
            // calling it directly lets the test send any error code.
            FingerprintManager.AuthenticationCallback cb = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
            // Error 5 leaves the dialog open.
            cb.onAuthenticationError(5, "Canceled");
            assertTrue(d.isShowing());
            // Error 7 closes the dialog and toasts the system message followed by the fallback
            // text.
            cb.onAuthenticationError(7, "Too many attempts.");
            assertFalse(d.isShowing());
            assertEquals("Too many attempts. 已为您自动切换到手机验证支付", ShadowToast.getTextOfLatestToast());
        }
        // The pay type falls back through excutYzm ("2"), and the plain type reports pay(false).
        assertEquals(Arrays.asList("2", "0"), got);
    }
}
