/*
 * Shows a long toast when, half a second after an activity pauses, the app's process is not the
 * foreground one and no resume came in between. onPause sets the shared paused flag and posts the
 * check to the main looper; onResume clears the flag and drops every pending post, so moving
 * between the app's own screens never toasts.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

/**
 * 防劫持：页面暂停后若本应用已不在前台（被其他应用覆盖），提醒用户。
 */
public class AntiHijackingUtils {

	private static final long CHECK_DELAY = 500;
	private static AntiHijackingUtils instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean paused;

	public static AntiHijackingUtils getinstance() {
		if (instance == null) {
			instance = new AntiHijackingUtils();
		}
		return instance;
	}

	public void onResume() {
		paused = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void onPause(final Activity activity) {
		paused = true;
		final Context context = activity.getApplicationContext();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (paused && !isAppOnForeground(context)) {
					Toast.makeText(context, "应用已进入后台运行，请注意当前界面是否为本应用", Toast.LENGTH_LONG).show();
				}
			}
		}, CHECK_DELAY);
	}

	private static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null process list counts as not in front, so the toast shows.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
