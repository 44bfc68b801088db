// Stand-in for the Tencent QQ Open SDK (not served by any registry): the listener that
// Tencent.shareToQQ reports to.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
