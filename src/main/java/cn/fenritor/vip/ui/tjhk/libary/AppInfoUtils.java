/*
 * Reads this app's own package metadata from the PackageManager into an AppInfo and keeps it in a
 * static cache, and adds helpers that look up a package's uid and check running tasks or services
 * through ActivityManager. getAppInfo fills the cache lazily through getInfo, so the package
 * lookup runs at most once per process after it succeeds.
 */
package cn.fenritor.vip.ui.tjhk.libary;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cn.fenritor.vip.ui.tjhk.VeApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AppInfoUtils {

	private  static String phonenumber;
	private  static AppInfo appinfo;
	
	/**
	 * <p>获取应用信息</p>
	 * @return
	 */
	public static AppInfo getAppInfo(){
		// A null cache means either the first call or an earlier lookup that failed and returned
		// null, so a failed lookup is retried on the next call.
		if(appinfo == null){
			appinfo=getInfo();
		}
		return appinfo;
	}
	public static String getANDROID_ID() {
		String ANDROID_ID = Settings.Secure.getString(VeApplication.getAppContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		return ANDROID_ID;
	}

	/**
	 * <p>
	 * 获取应用信息
	 * </p>
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static AppInfo getInfo() {
		AppInfo apkinfo = null;
		// 包管理器
		PackageManager packageManager = VeApplication.getAppContext().getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(VeApplication.getAppContext().getPackageName(), 
					PackageManager.GET_CONFIGURATIONS);
			// 应用包名
			String packageName = packageInfo.packageName;
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// 应用名
			String appName = applicationInfo.loadLabel(packageManager).toString();
			// 是否为用户应用
			boolean isUserApp = false; 
			// true为用户应用，false为系统自带
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				// Only an app with the FLAG_SYSTEM bit set counts as a system app; every other app
				// is treated as a user app.
				isUserApp = false;
			} else {
				isUserApp = true;
			}

			// version code
			int versionCode = packageInfo.versionCode;
			// version name
			String versionName = packageInfo.versionName;
			// 应用安装路径
			String sourceDir = applicationInfo.sourceDir;
			// 通过安装路径构建文件，获得文件大小
			long length = new File(sourceDir).length();
			// 安装时间
			String firstInstallTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(packageInfo.firstInstallTime));
			// Length is the APK file's size in bytes at sourceDir, or 0 if File.length cannot read
			// that file.
			apkinfo = new AppInfo(appName, packageName, versionCode, versionName, length, firstInstallTime,isUserApp);
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the stack trace is printed and null is returned, and
			// getAppInfo passes that null on to its callers.
			e.printStackTrace();
		}
		return apkinfo;
	}

	

	// 获取正在运行的应用
	public static boolean isAppRunning(final Context context, final String packageName) {
		boolean isAppRunning = false;
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Only the first 100 running tasks are checked, and a task matches only when its base
		// activity belongs to packageName.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);  
		if(list.size()>0){
			for (ActivityManager.RunningTaskInfo info : list) {  
				if (info.baseActivity.getPackageName().equals(packageName)) {  
					isAppRunning = true;  
					break;  
				}  
			}  
		}

		return isAppRunning;  
	}

	// app uid
	public static int getPackageUid(Context context,String pkgName){
		// -1 is the result when the package is not installed or any exception is thrown, so
		// callers should test for it before using the uid.
		int uid = -1;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
			if(info != null){
				uid = info.uid;
			}
		} catch (Exception e) {
		}
		return uid;
	}

	//根据uid查询进程
	public static boolean isProcessRunning(Context context, int uid) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Scans at most 200 running services and stops at the first one whose uid matches; a
		// process that has no running service is never found.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(200);
		if(services.size()>0){
			for (ActivityManager.RunningServiceInfo appProcess : services) {
				if (uid == appProcess.uid) {
					return true;
				}
			}
		}
		return false;
	}
}
