// Stand-in for the DingTalk share SDK (not served by any registry): the send request.
package com.android.dingtalk.share.ddsharemodule.message;

public final class SendMessageToDD {
    private SendMessageToDD() {
    }

    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
