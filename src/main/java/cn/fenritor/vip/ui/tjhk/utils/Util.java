/*
 * Network and device helpers: a background download that sends the saved session cookie, a
 * blocking GET with encoded query parameters, a check of the signing certificate against
 * MainActivity.ONLINE_SIGNATURE, and PNG encoding of bitmaps. The download reports through
 * DownSuccessImpl on the main thread; the GET reports through MainActivity.RequestCallBack on the
 * thread that called it.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.fenritor.vip.ui.tjhk.MainActivity;
import cn.fenritor.vip.ui.tjhk.VeApplication;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.DownSuccessImpl;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.TravelLogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Util {

	/**
	 * 下载文件：把 url 下载到 dir/name，请求带上保存在 TravelLogic.COOKIE_KEY 下的会话 cookie，
	 * 结果（只有 HTTP 200 并写完文件才算成功）在主线程回调。
	 */
	public static void downloadFile(final String dir, final String name, final String url, final DownSuccessImpl downSuccess) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					String cookie = SharedPreferencesUtils.get(TravelLogic.COOKIE_KEY);
					if (StringUtils.isNotBlank(cookie)) {
						conn.setRequestProperty("Cookie", cookie);
					}
					// Any other status, redirects and 206 included, leaves isok false and writes
					// no file.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						File folder = new File(dir);
						// The result of mkdirs is not checked; a folder that cannot be made shows
						// up as the stream's exception.
						folder.mkdirs();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(new File(folder, name));
						byte[] buf = new byte[1024];
						int len;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.close();
						is.close();
						// Reached only after every chunk is written and both streams are closed.
						isok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					LogUtils.e("downloadFile", e.toString());
				}
				final boolean result = isok;
				// The result is posted to the main looper, so the callback may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						downSuccess.isDownLoadSuccess(result);
					}
				});
			}
		}).start();
	}


	/**
	 * GETs the url with the params as its query; the callback hears true only for HTTP 200.
	 */
	public static void requestGet(String url, HashMap<String, String> params, MainActivity.RequestCallBack callBack) {
		// Runs and blocks on the calling thread until the status arrives or a five-second timeout
		// fails it.
		boolean ok = false;
		HttpURLConnection connection = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The first parameter opens the query with ? unless the url already has one: url
				// a?x=1 with k = "v w" becomes a?x=1&k=v+w.
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Only the status line is read; the body is never consumed.
			ok = connection.getResponseCode() == 200;
		} catch (Exception e) {
			LogUtils.e("requestGet", String.valueOf(e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		callBack.execut(ok);
	}

	/**
	 * Genuine-copy check: the installed signing certificate's MD5 must be the release one.
	 */
	public static boolean checkSign() {
		try {
			Context context = VeApplication.getAppContext();
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is compared, and the hex digest is matched ignoring case; a
			// null digest fails the match.
			return signatures != null && signatures.length > 0
					&& MainActivity.ONLINE_SIGNATURE.equalsIgnoreCase(MD5.getMessageDigest(signatures[0].toByteArray()));
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
