/*
 * Keeps the application context of whatever context init receives, so no activity is held.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.content.Context;

public class AppUtils {

	private static Context context;

	public static void init(Context context) {
		AppUtils.context = context.getApplicationContext();
	}
}
