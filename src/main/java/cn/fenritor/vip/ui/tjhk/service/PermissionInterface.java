package cn.fenritor.vip.ui.tjhk.service;

import org.apache.cordova.CallbackContext;

/**
 * What PermissionHelper asks of the screen it requests permissions for.
 */
public interface PermissionInterface {

	/**
	 * Identifies this screen's request, so the permission result can be matched back to it.
	 */
	int getPermissionsRequestCode();

	String getPermissionsExplain();

	String[] getPermissions();

	void requestPermissionsSuccess(String resultData, CallbackContext callbackContext);

	void requestPermissionsFail();
}
