package cn.fenritor.vip.ui.tjhk.utils;

import android.os.Build;

import java.io.File;

public class RootUtil {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
			"/system/app/Superuser.apk"};

	/**
	 * Rooted when the system was built with test keys or an su binary is present.
	 */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		// Build.TAGS contains "test-keys" on builds not signed with release keys.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		// One existing path is enough. An su installed anywhere else goes unnoticed.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
