// Stand-in for the JPush Android SDK (not served by any registry): the callback that
// JPushInterface.setAliasAndTags answers with a result code (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
