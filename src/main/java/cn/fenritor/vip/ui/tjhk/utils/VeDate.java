package cn.fenritor.vip.ui.tjhk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VeDate {

	private static final String SHORT = "yyyy-MM-dd";

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getStringDateShort() {
		return new SimpleDateFormat(SHORT).format(new Date());
	}

	/**
	 * sj1 minus sj2 in whole days, as text; "" when either is not a yyyy-MM-dd date.
	 */
	public static String getTwoDay(String sj1, String sj2) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe. Parsing is
		// lenient and uses the default time zone.
		SimpleDateFormat format = new SimpleDateFormat(SHORT);
		try {
			long diff = format.parse(sj1).getTime() - format.parse(sj2).getTime();
			// Rounded rather than truncated, so a 23- or 25-hour day across a clock change still
			// counts as one. E.g. the 10th minus the 1st of a month gives "9", and swapping them
			// gives "-9".
			return String.valueOf(Math.round(diff / (24 * 60 * 60 * 1000.0)));
		} catch (Exception e) {
			return "";
		}
	}
}
