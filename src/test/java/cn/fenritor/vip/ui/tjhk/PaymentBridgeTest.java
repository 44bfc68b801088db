/*
 * Tests Native_ThirdPay and the related auth, mini program and invoice calls. It installs fake
 * payment apps into the shadow package manager, reads what the activity starts or queries, and
 * feeds results back through onActivityResult or the activity's auth callback. The payType 1
 * answer arrives from another thread, so that test polls for it from the test thread.
 */
package cn.fenritor.vip.ui.tjhk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentBridgeTest {
    Page page;

    @Before
    public void start() throws Exception {
        // Stored before the activity starts; the WeChat order and both query argument lists expect
        // wxapp as the appid.
        SharedPreferencesUtils.put("WX_APP_ID", "wxapp");
        page = Page.start();
    }

    private static ActivityInfo activity(String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.tencent.mm";
        info.name = name;
        return info;
    }

    /**
     * The package signature is the SDK's own private WX_APP_SIGNATURE, so the SDK's signature
     * check of the installed app passes; the metadata names com.tencent.mm.Pay as the pay entry,
     * which is why that activity is listed and where the pay intent goes.
     */
    private void installWeChat() throws Exception {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        weChat.activities = new ActivityInfo[] {activity("com.tencent.mm.plugin.base.stub.WXEntryActivity"), activity("com.tencent.mm.Pay")};
        shadowOf(page.activity.getPackageManager()).installPackage(weChat);
    }

    private String pay(String payType, String fields) throws Exception {
        // pay("5", ",\"tradeNO\":\"J||x\"") sends {"payType":"5","tradeNO":"J||x"}, so fields must
        // begin with a comma.
        return page.call("Native_ThirdPay", "{\"payType\":\"" + payType + "\"" + fields + "}");
    }

    @Test
    public void alipayResultReachesThePage() throws Exception {
        String answer = pay("1", ",\"payFlow\":\"1\",\"tradeNO\":\"app_id=2021&sign=SERVER\"");
        // Polls for up to 200 × 50 ms, 10 seconds, until a string answer starting " s{" has
        // arrived.
        for (int i = 0; i < 200 && !answer.contains(" s{"); i++) {
            Thread.sleep(50);
            answer += page.answers();
        }
        // S01 is Cordova's encoding of a success with status OK and no kept callback, and s marks
        // a string payload.
        assertTrue(answer, answer.endsWith("S01 commonTools1 s{\"payType\":\"1\",\"payResult\":\"\",\"payResultCode\":\"5000\"}"));
    }

    @Test
    public void weChatPayMiniProgramAndInvoiceCards() throws Exception {
        // The order is a JSON string inside tradeNO, so its quotes are escaped twice.
        String order = "{\\\"appid\\\":\\\"wxapp\\\",\\\"noncestr\\\":\\\"n1\\\",\\\"package\\\":\\\"Sign=WXPay\\\",\\\"partnerid\\\":\\\"1900\\\","
                + "\\\"prepayid\\\":\\\"wx01\\\",\\\"sign\\\":\\\"SIGNED\\\",\\\"timestamp\\\":\\\"1700000000\\\"}";
        String serverSigned = ",\"payFlow\":\"1\",\"tradeNO\":\"" + order + "\"";
        // Without the app installed the call fails at once: F09 is an error status, here with an
        // empty string.
        assertTrue(pay("2", serverSigned).endsWith("F09 commonTools1 s"));

        installWeChat();
        // Once installed, the call answers nothing and starts the pay entry, shown in short form
        // as package/.class.
        assertEquals("", pay("2", serverSigned));
        Intent sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm/.Pay", sent.getComponent().flattenToShortString());
        Bundle extras = sent.getExtras();
        assertEquals(asList("wxapp", "1900", "wx01", "n1", "1700000000", "Sign=WXPay", "SIGNED"),
                asList(extras.getString("_wxapi_payreq_appid"), extras.getString("_wxapi_payreq_partnerid"),
                        extras.getString("_wxapi_payreq_prepayid"), extras.getString("_wxapi_payreq_noncestr"),
                        extras.getString("_wxapi_payreq_timestamp"), extras.getString("_wxapi_payreq_packagevalue"),
                        extras.getString("_wxapi_payreq_sign")));

        // A one-slot array lets the anonymous cursor record the selection arguments of the latest
        // content query.
        String[][] args = new String[1][];
        shadowOf(page.activity.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                args[0] = selectionArgs;
            }
        });
        pay("6", ",\"userName\":\"gh_1\",\"path\":\"pages/pay\"");
        // The mini program launch passes the appid, userName and path, then "0" and "".
        assertEquals(asList("wxapp", "gh_1", "pages/pay", "0", ""), asList(args[0]));

        page.call("Native_GetPostInfo", "{\"appid\":\"wxapp\",\"signature\":\"CS\",\"noncestr\":\"n2\",\"timestamp\":\"1700000001\"}");
        // The invoice card query fills unset positions with null and gives SHA1 as the sign type,
        // in this order.
        assertEquals(asList("wxapp", null, "SHA1", "CS", "1700000001", "n2", null, "INVOICE", "1", null), asList(args[0]));
    }

    /** With UnionPay installed, the page's call starts it with the tn, and its result comes back to the page. */
    private void unionPayRoundTrip(String key, String payload, String tn) throws Exception {
        PackageInfo unionPay = new PackageInfo();
        unionPay.packageName = "com.unionpay";
        shadowOf(page.activity.getPackageManager()).installPackage(unionPay);
        page.call(key, payload);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        // The intent carries the tn, mode "00" and request code 10; the result below must use that
        // same code.
        assertEquals(asList(tn, "00", 10), asList(started.intent.getStringExtra("tn"), started.intent.getStringExtra("mode"), started.requestCode));

        page.activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // pay_result comes back as payResultCode with payType 3, even when the call was
        // Native_UPPay.
        assertTrue(page.answers().endsWith("S01 commonTools1 s{\"payType\":\"3\",\"payResult\":\"\",\"payResultCode\":\"success\"}"));
        // a later result, such as a share's return, is not taken for the payment
        page.activity.onActivityResult(11, Activity.RESULT_OK, new Intent());
        assertEquals("", page.answers());
    }

    @Test
    public void unionPayResultComesBackAsJson() throws Exception {
        unionPayRoundTrip("Native_ThirdPay", "{\"payType\":\"3\",\"tradeNO\":\"TN1\"}", "TN1");
    }

    @Test
    public void cmbAppOpensOnTheOrderLink() throws Exception {
        // Only the text before || becomes jsonRequestData, so J||x yields jsonRequestData=J at the
        // end of the link.
        pay("5", ",\"tradeNO\":\"J||x\"");
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200007&serverid=CMBEUserPay&requesttype=post"
                + "&cmb_app_trans_parms_start=here&charset=utf-8&jsonRequestData=J", view.getDataString());
    }

    @Test
    public void upPayStartsUnionPayWithTheTnAndAnswersTheResult() throws Exception {
        unionPayRoundTrip("Native_UPPay", "{\"data\":\"TN2\",\"title\":\"t\",\"methodType\":\"m\",\"djdm\":\"D1\"}", "TN2");
    }

    @Test
    public void alipayAuthCodeReachesTheCallback() throws Exception {
        // The real OpenAuthTask answers 5000 at once here (within 3 s of the clock's start): the page gets the code as an error.
        assertTrue(page.call("Native_GetAlipayAuthCode", "2021000").endsWith("F09 commonTools1 n5000"));
        // The first log entry under tag "-----" reports a business failure with result code 5000.
        assertTrue(ShadowLog.getLogsForTag("-----").get(0).msg.startsWith("业务失败，结果码: 5000"));
        RecordingCallbackContext waiting = new RecordingCallbackContext();
        // Swapping in a recorder before onResult makes the callback's result observable.
        CacheData.getInstance().callbackContext = waiting;
        Bundle result = new Bundle();
        result.putString("auth_code", "AC");
        // 9000 with an auth_code of AC sends AC to the waiting callback as its message.
        page.activity.openAuthCallback.onResult(9000, "", result);
        assertEquals("AC", waiting.message());
    }
}
