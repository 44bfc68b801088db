/*
 * Tests WXEntryActivity under Robolectric by putting a RecordingCallbackContext into the CacheData
 * singleton's callbackContext, delivering one WeChat response and checking the callback and that
 * the activity finishes. A card-package response should pass its cardItemList through as the
 * success message. A mini-program response should only be logged and leave callback.result null. A
 * share response sent through the OpenSDK's intent route should be handled while the activity is
 * created and should answer nothing.
 */
package cn.fenritor.vip.ui.tjhk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.fenritor.vip.ui.tjhk.RecordingCallbackContext;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void chosenInvoiceCardsReachTheCallback() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        RecordingCallbackContext callback = new RecordingCallbackContext();
        CacheData.getInstance().callbackContext = callback;
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        // A JSON array string; the test expects exactly this string as the callback message,
        // unparsed and unchanged.
        resp.cardItemList = "[{\"card_id\":\"pInvoice\",\"encrypt_code\":\"E1\",\"app_id\":\"wxapp\"}]";

        // Calling onResp directly skips the intent route, so the callback may be set after
        // create().
        activity.onResp(resp);
        assertTrue(callback.succeeded());
        assertEquals(resp.cardItemList, callback.message());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramResultIsReadAndTheActivityCloses() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        RecordingCallbackContext callback = new RecordingCallbackContext();
        CacheData.getInstance().callbackContext = callback;
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"payResult\":\"success\"}";

        activity.onResp(resp);
        // ShadowLog records android.util.Log calls, and extMsg must be the first entry under this
        // exact tag.
        assertEquals(resp.extMsg, ShadowLog.getLogsForTag("小程序支付回调===========").get(0).msg);
        assertNull(callback.result);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareResultFromWeChatClosesAndAnswersNothing() {
        // The callback must be in place before the activity is built, because here the response
        // arrives in the launch intent and is handled during create().
        RecordingCallbackContext callback = new RecordingCallbackContext();
        CacheData.getInstance().callbackContext = callback;
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting the app's own package makes the OpenSDK's intent go to this app's entry
        // activity.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        // Writes the response's fields into the bundle, which the activity reads back from its
        // intent.
        new SendMessageToWX.Resp().toBundle(args.bundle);
        // The OpenSDK checks this key for this value when handling an intent and ignores intents
        // without it.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);

        // Robolectric records the started activity instead of launching it; that recorded intent
        // becomes the activity's launch intent here.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        assertNull(callback.result);
        assertTrue(activity.isFinishing());
    }
}
