/*
 * Finds a calendar to write events into, making a local one when the provider lists none. The
 * public method tries the query first and only inserts when it returns -1; both steps turn an
 * exception or an empty answer into -1.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class CalendarUtil {

	private static final String CALENDARS_NAME = "fenritor";
	private static final String CALENDARS_ACCOUNT_NAME = "fenritor@local";
	private static final String CALENDARS_DISPLAY_NAME = "行程提醒";

	/**
	 * The id of the calendar to write to, adding a local calendar account when there is none;
	 * negative on failure.
	 */
	public static int checkAndAddCalendarAccount(Context context) {
		int id = checkCalendarAccount(context);
		// Zero is a valid row id, so only a negative value means none was found.
		if (id >= 0) {
			return id;
		}
		return (int) addCalendarAccount(context);
	}

	private static int checkCalendarAccount(Context context) {
		Cursor cursor = null;
		try {
			// Any calendar on the device counts, and the first row's id is taken.
			cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
					new String[]{CalendarContract.Calendars._ID}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return -1;
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static long addCalendarAccount(Context context) {
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
		value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
		value.put(CalendarContract.Calendars.VISIBLE, 1);
		value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
		value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
		// Only a sync adapter may insert into the calendars table, so the URI flags the caller as
		// one and names the local account it acts for.
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
				.build();
		try {
			Uri result = context.getContentResolver().insert(uri, value);
			// The returned URI ends in the new row id, so .../calendars/7 gives 7, which the
			// caller then narrows to int.
			return result == null ? -1 : Long.parseLong(result.getLastPathSegment());
		} catch (Exception e) {
			return -1;
		}
	}
}
