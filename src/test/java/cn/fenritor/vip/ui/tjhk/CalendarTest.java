/*
 * Drives the page's Native_LocalNotification bridge calls against an in-memory calendar provider,
 * checking what lands in the calendars, events and reminders tables and that permission is asked
 * only after an explanation dialog. Each test starts the activity with Page.start, sends a call
 * with page.call and uses Robolectric shadows to grant permissions, press dialog buttons and read
 * toasts.
 */
package cn.fenritor.vip.ui.tjhk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The device's calendar, kept in memory: rows by table, each with its _id. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Keyed by the URI's first path segment, so calendars, events and reminders each get their
         * own live list, and a test holding one sees later changes.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();
        /**
         * One counter serves every table, so ids never repeat across tables.
         */
        private int nextId;

        List<ContentValues> rows(Uri uri) {
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Updates change nothing and report 0 rows, so the replace test can pass only if the new
         * title arrives through insert and the old row goes through delete.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("_id", ++nextId);
            rows(uri).add(values);
            // Query parameters such as the sync-adapter flags are dropped, so the answer is the
            // plain table URI plus the id, whose last segment CalendarUtil parses.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), nextId);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = projection != null ? projection : new String[]{"_id", CalendarContract.Events.TITLE};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows(uri)) {
                Object[] values = new Object[columns.length];
                // Columns the row lacks read as null.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // Selection is ignored; only the id ending the URI picks the row, and 1 or 0 rows are
            // reported.
            long id = ContentUris.parseId(uri);
            return rows(uri).removeIf(row -> row.getAsLong("_id") == id) ? 1 : 0;
        }
    }

    @Test
    public void insertReplaceAndDeleteEvents() throws Exception {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Page page = Page.start();
        shadowOf(page.activity).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // A live list, so later asserts see each insert and delete.
        List<ContentValues> events = calendar.rows(CalendarContract.Events.CONTENT_URI);

        page.call("Native_LocalNotification", "{\"opt\":\"I\",\"lzbt\":\"Flight\",\"lznr\":\"CA123\",\"lzsj\":\"26-12-20 10:00:00\"}");
        // No calendar existed, so this call added exactly one.
        assertEquals(1, calendar.rows(CalendarContract.Calendars.CONTENT_URI).size());
        assertEquals("Flight", events.get(0).getAsString(CalendarContract.Events.TITLE));
        // The event lasts two hours: DTEND is DTSTART plus 7,200,000 ms.
        assertEquals(events.get(0).getAsLong(CalendarContract.Events.DTSTART) + 2 * 3600 * 1000,
                (long) events.get(0).getAsLong(CalendarContract.Events.DTEND));
        ContentValues reminder = calendar.rows(CalendarContract.Reminders.CONTENT_URI).get(0);
        assertEquals(events.get(0).getAsLong("_id"), reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));

        // U finds the old event by lzybt and leaves one event carrying the new lzbt title.
        page.call("Native_LocalNotification", "{\"opt\":\"U\",\"lzybt\":\"Flight\",\"lzbt\":\"Flight 2\",\"lznr\":\"CA9\",\"lzsj\":\"26-12-21 10:00:00\"}");
        assertEquals(1, events.size());
        assertEquals("Flight 2", events.get(0).getAsString(CalendarContract.Events.TITLE));
        // The existing calendar is reused.
        assertEquals(1, calendar.rows(CalendarContract.Calendars.CONTENT_URI).size());

        page.call("Native_LocalNotification", "{\"opt\":\"D\",\"lzbt\":\"Flight 2\"}");
        assertTrue(events.isEmpty());
    }

    @Test
    public void calendarExplainsAndAsksAfterTheAttachmentsExplanation() throws Exception {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Page page = Page.start();
        page.call("Native_AccessoryLook", "{\"fjjh\":[{\"tpdz\":\"http://x/a.pdf\",\"fjlx\":\"pdf\",\"fjmc\":\"a.pdf\",\"origin\":\"http://x\"}]}");
        // Dismisses the attachment call's dialog with its negative button, so the next dialog can
        // only come from the calendar call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        page.call("Native_LocalNotification", "{\"opt\":\"I\",\"lzbt\":\"Flight\",\"lznr\":\"CA123\",\"lzsj\":\"26-12-20 10:00:00\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("日历"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work so the permission request is on record before it is read.
        Page.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), asList(asked.requestedPermissions));
        shadowOf(page.activity).grantPermissions(asked.requestedPermissions);
        // Feeding the grant back lets the held-back insert go through.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Flight", calendar.rows(CalendarContract.Events.CONTENT_URI).get(0).getAsString(CalendarContract.Events.TITLE));
    }

    @Test
    public void deniedCalendarToasts() throws Exception {
        Page page = Page.start();
        page.call("Native_LocalNotification", "{\"opt\":\"D\",\"lzbt\":\"Flight\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Page.idle();
        String[] asked = shadowOf(page.activity).getLastRequestedPermission().requestedPermissions;
        // The answer is sent under code 989 with both permissions denied.
        page.activity.onRequestPermissionsResult(989, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您拒绝了日历权限"));
    }
}
