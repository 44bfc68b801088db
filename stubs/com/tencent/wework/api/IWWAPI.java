// Stand-in for the WeChat Work (WeCom) Open SDK (not served by any registry): the API handle.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaLink;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean sendMessage(WWMediaLink msg);
}
