package cn.fenritor.vip.ui.tjhk.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * The hex MD5 of the bytes, in lower case; null if MD5 is unavailable.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				// Masked to 0..255 and zero-padded to two digits, so byte -1 prints as "ff" and 10
				// as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
