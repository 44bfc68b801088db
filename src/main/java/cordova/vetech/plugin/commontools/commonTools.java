package cordova.vetech.plugin.commontools;

import cn.fenritor.vip.ui.tjhk.cache.CacheData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * The Cordova plugin the page calls: cordova.exec(ok, err, "commonTools", action, [functionKey, payloadJson]).
 * Every call goes to the listener MainActivity registers in CacheData.
 */
public class commonTools extends CordovaPlugin {

    public interface IonicBroadcastListener {
        void callback(String key, JSONArray data, CallbackContext callbackContext);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        IonicBroadcastListener listener = CacheData.getInstance().ionicBroadcastListener;
        // Before MainActivity registers its listener, returning false makes Cordova answer the
        // page with an invalid-action error.
        if (listener == null) {
            return false;
        }
        // The action name is passed on as the key. The listener owns callbackContext and must
        // answer it.
        listener.callback(action, args, callbackContext);
        return true;
    }
}
