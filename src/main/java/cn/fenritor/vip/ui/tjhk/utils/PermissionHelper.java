/*
 * Checks which permissions a PermissionInterface asks for are still denied, and reports success at
 * once when none are. Otherwise it asks for them only on the first attempt for a request code,
 * optionally behind an explanation dialog. A mark list kept in shared preferences under
 * APPPERMISSIONMARK records which codes have been tried. The activity must pass the system's
 * answer to requestPermissionsResult, which turns the grant array into success or failure. The
 * data string and CallbackContext are only handed through to requestPermissionsSuccess.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import cn.fenritor.vip.ui.tjhk.entity.PermissionMark;
import cn.fenritor.vip.ui.tjhk.service.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;

public class PermissionHelper {

    /**
     * Supplies the permission list, request code, explanation text and the success and failure
     * callbacks.
     */
    private PermissionInterface mPermissionInterface;
    private Activity mActivity;

    /**
     * Carried unchanged to requestPermissionsSuccess so the caller can finish the work that needed
     * the permissions.
     */
    private String data;
    private CallbackContext callbackContext;

    public PermissionHelper(@NonNull Activity mActivity, @NonNull String data, @NonNull CallbackContext callbackContext,@NonNull PermissionInterface mPermissionInterface) {
        this.mActivity = mActivity;
        this.data = data;
        this.callbackContext = callbackContext;
        this.mPermissionInterface = mPermissionInterface;
    }

    /**
     * 申请权限
     */
    public void requestPermissions() {
        // 如果被拒绝的权限为空，代表不需要申请权限，可以继续下面流程
        final String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            mPermissionInterface.requestPermissionsSuccess(data,callbackContext);
        } else {
            // Reads the stored mark list, or null when nothing has been saved yet.
            List<PermissionMark> permissionMarkList = SharedPreferencesUtils.getObject(PropertiesUtil.APPPERMISSIONMARK ,null);
            boolean isShowDialog = false ;
            //1:表示该权限已经请求过
            if (permissionMarkList != null && permissionMarkList.size() > 0) {
                for (int i = 0; i < permissionMarkList.size(); i++) {
                    PermissionMark mark = permissionMarkList.get(i) ;
                    // The request code is compared as a decimal string, so code 100 matches a mark
                    // with key "100" and value "1". The loop does not stop early; any single match
                    // sets the flag.
                    if ((mPermissionInterface.getPermissionsRequestCode() + "").equals(mark.getKey()) && "1".equals(mark.getValue())) {
                        isShowDialog = true ;
                    }
                }
            }
            // The explanation dialog and system request are shown only on the first attempt for a
            // request code; later calls with denied permissions report the failure.
            if (isShowDialog) {
                mPermissionInterface.requestPermissionsFail();
            } else {
                if (permissionMarkList == null) {
                    permissionMarkList = new ArrayList<>() ;
                }
                // The mark is saved before any dialog or system prompt appears. If the user
                // rejects or cancels, the next call for this code therefore fails straight away
                // without asking again.
                PermissionMark markPer = new PermissionMark() ;
                markPer.setKey(mPermissionInterface.getPermissionsRequestCode() + "");
                markPer.setValue("1");
                permissionMarkList.add(markPer) ;
                SharedPreferencesUtils.putObject(PropertiesUtil.APPPERMISSIONMARK,permissionMarkList);

                // A null or blank explanation skips the dialog and goes straight to the system
                // request.
                String msg = mPermissionInterface.getPermissionsExplain() ;
                if(StringUtils.isNotBlank( msg)){
                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.setTitle("说明");
                    alertDialog.setMessage(msg);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the permissions still denied are requested, under the same code
                            // that requestPermissionsResult later matches.
                            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejecting closes the dialog and reports the failure.
                            dialog.dismiss();
                            mPermissionInterface.requestPermissionsFail();
                        }
                    });
                    alertDialog.show();
                }else{
                    PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
                }
            }
        }
    }

    /**
     * Returns true when the request code belongs to this helper and the result was handled, and
     * false so the caller can route other codes elsewhere.
     */
    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            // An empty result array, as from a cancelled request, grants nothing.
            boolean isAllGranted = grantResults.length > 0 ;
            // A single denial fails the whole request, e.g. results {GRANTED, DENIED} lead to
            // requestPermissionsFail.
            for (int gResult : grantResults) {
                if (gResult == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false ;
                    break;
                }
            }
            if (isAllGranted) {
                mPermissionInterface.requestPermissionsSuccess(data,callbackContext);
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            return true;
        }
        return false ;
    }
}
