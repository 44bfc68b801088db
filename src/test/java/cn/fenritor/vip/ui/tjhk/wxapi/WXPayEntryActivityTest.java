/*
 * Tests WXPayEntryActivity.onResp with a RecordingCallbackContext placed in CacheData. A payment
 * response's errCode should come back as a success message holding a JSON string with payType "2",
 * an empty payResult and the code as a string, and the activity should finish.
 */
package cn.fenritor.vip.ui.tjhk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.fenritor.vip.ui.tjhk.RecordingCallbackContext;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultReachesTheWaitingCallbackAsJson() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        RecordingCallbackContext callback = new RecordingCallbackContext();
        CacheData.getInstance().callbackContext = callback;
        PayResp resp = new PayResp();
        // ERR_USER_CANCEL is -2, which should appear as payResultCode "-2" below.
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;

        activity.onResp(resp);
        assertTrue(callback.succeeded());
        // An exact string comparison, so key order and string-typed values are all part of the
        // contract.
        assertEquals("{\"payType\":\"2\",\"payResult\":\"\",\"payResultCode\":\"-2\"}", callback.message());
        assertTrue(activity.isFinishing());

        // a response that is not a payment's is still answered, with code -1
        activity.onResp(new SendAuth.Resp());
        // The same callback is answered a second time, and message() is expected to hold this
        // latest answer.
        assertEquals("{\"payType\":\"2\",\"payResult\":\"\",\"payResultCode\":\"-1\"}", callback.message());
    }
}
