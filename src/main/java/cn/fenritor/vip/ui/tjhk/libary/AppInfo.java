package cn.fenritor.vip.ui.tjhk.libary;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 应用app信息
 * </p>
 */
public class AppInfo implements Serializable {

	/**
	 * Fixed at 1, so instances serialized by one build keep deserializing as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 应用名称 */
	public String appName;
	/** 应用包名 */
	public String packageName;
	/** 版本名(3.1.2) */
	public String versionName;
	/** 版本号 */
	public int versionCode;
	/** 程序大小 */
	public long length;
	/** 应用是否为用户应用，true为用户应用，false为系统自带 */
	public boolean isUserApp;
	/** 应用第一次安装时间，格式为yyyy-MM-dd HH:mm:ss */
	public String firstInstallTime;
	/** 应用图标 */
	public Drawable icon;
	/** 权限 */
	public String[] requestedPermissions;


	public AppInfo() {

	}

	/**
	 * Parameter order differs from field order: versionCode comes before versionName. icon and
	 * requestedPermissions are not set here and stay null.
	 */
	public AppInfo(String appName, String packageName, int versionCode,
			String versionName, long length, String firstInstallTime,
			boolean isUserApp) {
		super();
		this.appName = appName;
		this.packageName = packageName;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.length = length;
		this.firstInstallTime = firstInstallTime;
		this.isUserApp = isUserApp;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAppName() {
		return appName;
	}


	/**
	 * Never returns blank: a null, empty or whitespace-only packageName yields "cn.fenritor", though
	 * the field itself keeps the blank value.
	 */
	public String getPackageName() {
		if(StringUtils.isNotBlank(packageName)){
			return packageName;
		}else{
			return "cn.fenritor";
		}
	}


	public boolean isUserApp() {
		return isUserApp;
	}
	
	/**
	*@Description: 应用大小
	*@return
	*/
	public long getLength() {
		return length;
	}
	
	/**
	*@Description: 版本号
	*@return
	*/
	public int getVersionCode() {
		return versionCode;
	}
	
	/**
	*@Description: 版本名
	*@return
	*/
	public String getVersionName() {
		return versionName;
	}
	
	/**
	*@Description:第一次安装时间，格式为yyyy-MM-dd HH:mm:ss
	*@return
	*/
	public String getFirstInstallTime() {
		return firstInstallTime;
	}

	/**
	*@Description: 应用图标
	*@return
	*/
	public Drawable getIcon() {
		return icon;
	}
	
	/**
	*@Description:获取应用申请的权限
	*@return
	*/
	public String[] getRequestedPermissions() {
		return requestedPermissions;
	}


	

}
