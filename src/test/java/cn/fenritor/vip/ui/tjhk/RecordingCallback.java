package cn.fenritor.vip.ui.tjhk;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** A CallbackContext that keeps what native code answers the page. */
public class RecordingCallback extends CallbackContext {
    public final List<PluginResult> results = new ArrayList<>();

    public RecordingCallback() {
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    public String last() {
        return results.isEmpty() ? null : results.get(results.size() - 1).getMessage();
    }
}
