package cn.fenritor.vip.ui.tjhk;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** A page callback that keeps the last result it got (status OK or ERROR, and the message). */
public class RecordingCallbackContext extends CallbackContext {
    public PluginResult result;

    public RecordingCallbackContext() {
        // There is no web view. sendPluginResult is overridden, so results never leave this
        // object.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        result = pluginResult;
    }

    public boolean succeeded() {
        // getStatus returns an int, so it is compared with the enum's ordinal.
        return result.getStatus() == PluginResult.Status.OK.ordinal();
    }

    public String message() {
        return result.getStrMessage();
    }
}
