/*
 * Encrypts strings as UTF-8 with DES in ECB mode and PKCS5 padding under a fixed key, and hands
 * back Base64 with no line breaks; decryptBase64 undoes both steps. A new Cipher is built on every
 * call, and each direction turns any exception into null.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The preferences' own encoding: DES, then Base64.
 */
public class DesEncode {

	private static final String KEY = "FenrItor";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	public static String encryptBase64(String value) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null for anything this class did not make, "" included.
	 */
	public static String decryptBase64(String value) {
		try {
			byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
			// Checked before any cipher is built, so empty input never reaches doFinal.
			if (bytes.length == 0) {
				return null;
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
