package cn.fenritor.vip.ui.tjhk.utils;

import android.os.Handler;
import android.os.Looper;

import cn.fenritor.vip.ui.tjhk.utils.fileutiles.DownSuccessImpl;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.TravelLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						File folder = new File(dir);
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
						isok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					LogUtils.e("downloadFile", e.toString());
				}
				final boolean result = isok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						downSuccess.isDownLoadSuccess(result);
					}
				});
			}
		}).start();
	}
}
