/*
 * Turns any object into JSON with a new default Gson per call, field names as keys.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import com.google.gson.Gson;

public class SimpleJsonUtils {

	public static String toJson(Object object) {
		return new Gson().toJson(object);
	}
}
