/*
 * Checks PermissionHelper against a stub PermissionInterface that asks for SEND_SMS under request
 * code 987 and logs its success and failure callbacks in calls. A permission already granted
 * succeeds at once. Otherwise the helper shows the explanation dialog: its positive button
 * requests the permission and its negative button fails. requestPermissionsResult then turns the
 * system's answer for code 987 into success or failure.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import cn.fenritor.vip.ui.tjhk.RecordingCallbackContext;
import cn.fenritor.vip.ui.tjhk.service.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback logs a string, so the tests can assert both the order of calls and the data
     * passed to success.
     */
    private final PermissionInterface screen = new PermissionInterface() {
        public int getPermissionsRequestCode() { return 987; }
        public String getPermissionsExplain() { return "why"; }
        public String[] getPermissions() { return new String[]{Manifest.permission.SEND_SMS}; }
        public void requestPermissionsSuccess(String data, CallbackContext callbackContext) { calls.add("success " + data); }
        public void requestPermissionsFail() { calls.add("fail"); }
    };

    @Test
    public void grantedAnswersAtOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity).grantPermissions(Manifest.permission.SEND_SMS);
        // Already granted: success with the data "d" arrives synchronously, and no explanation
        // dialog is built.
        new PermissionHelper(activity, "d", new RecordingCallbackContext(), screen).requestPermissions();
        assertEquals(List.of("success d"), calls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstAskExplainsThenAsksLaterAsksFail() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PermissionHelper helper = new PermissionHelper(activity, "d", new RecordingCallbackContext(), screen);
        helper.requestPermissions();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("why", shadowOf(dialog).getMessage().toString());
        // The positive button leads to a system request for exactly the stub's permission; idling
        // the main looper lets that request run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Reset so the null check below sees only dialogs from the next call.
        ShadowAlertDialog.reset();
        // A new helper on the same activity, after one unanswered request, fails at once without
        // explaining again.
        new PermissionHelper(activity, "d", new RecordingCallbackContext(), screen).requestPermissions();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("fail"), calls);

        // Another request code is not handled; it returns false and logs no callback.
        assertEquals(false, helper.requestPermissionsResult(1, new String[0], new int[0]));
        // The answers go to the first helper: a denial logs "fail" and a grant logs "success d".
        helper.requestPermissionsResult(987, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        helper.requestPermissionsResult(987, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("fail", "fail", "success d"), calls);
    }

    @Test
    public void rejectingTheExplanationFails() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new PermissionHelper(activity, "d", new RecordingCallbackContext(), screen).requestPermissions();
        // Declining the explanation logs a single failure.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("fail"), calls);
    }
}
