/*
 * Process-wide holder of shared runtime state: one eagerly created instance reached through
 * getInstance carries callbacks, flags and strings. The static context and vipMember fields are
 * shared directly on the class, not through the instance.
 */
package cn.fenritor.vip.ui.tjhk.cache;

import android.content.Context;

import cn.fenritor.vip.ui.tjhk.entity.LoginResponse;

import cordova.vetech.plugin.commontools.commonTools;

import org.apache.cordova.CallbackContext;

public class CacheData  {
    public static Context context;
    public CallbackContext callbackContext;
    public CallbackContext otherCallbackContext;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CacheData cacheData = new CacheData();
    public static LoginResponse vipMember = new LoginResponse();
    public boolean isNeedUpdate = false;
    public String packageName;
    public String payType="";
    public commonTools.IonicBroadcastListener ionicBroadcastListener;
    public static  CacheData getInstance() {
        return cacheData;
    }
    public String data;
    public String doosanUrl="";
    public boolean h5IsAlready = false;
    public String userinfo="";
    public String thirdUrl="";


}
