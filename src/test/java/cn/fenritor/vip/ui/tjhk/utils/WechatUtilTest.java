/*
 * Checks how WechatUtil.genPayReq fills a PayReq from a PayInfo. With payFlow "1" it copies a
 * request the server has already signed; otherwise it builds and signs one on the device.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import cn.fenritor.vip.ui.tjhk.pay.PayInfo;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatUtilTest {

    @Test
    public void serverSignedRequestIsTakenFromTheJson() {
        PayInfo info = new PayInfo();
        info.setPayFlow("1");
        // With payFlow "1", out_trade_no carries the whole signed request as JSON, and each field
        // is copied as it is, sign included.
        info.setOut_trade_no("{\"appid\":\"wxapp\",\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"partnerid\":\"1900\","
                + "\"prepayid\":\"wx01\",\"sign\":\"SIGNED\",\"timestamp\":\"1700000000\"}");

        PayReq req = WechatUtil.genPayReq(info);
        assertEquals(asList("wxapp", "n1", "Sign=WXPay", "1900", "wx01", "SIGNED", "1700000000"),
                asList(req.appId, req.nonceStr, req.packageValue, req.partnerId, req.prepayId, req.sign, req.timeStamp));
    }

    @Test
    public void localRequestIsSignedWithMd5UpperCaseOverItsFieldsInOrderAndTheKey() throws Exception {
        // The app id comes from shared preferences, not from PayInfo.
        SharedPreferencesUtils.put("WX_APP_ID", "wxapp");
        PayInfo info = new PayInfo();
        info.setShh("1900");
        info.setOut_trade_no("wx02");
        info.setKey("apikey");

        PayReq req = WechatUtil.genPayReq(info);
        // shh becomes partnerId and out_trade_no becomes prepayId; the nonce is random, so only
        // its 32-character length is checked.
        assertEquals(asList("wxapp", "1900", "wx02", "Sign=WXPay", 32),
                asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr.length()));
        // The fields are joined in key order, then "&key=" and the key is appended, giving
        // appid=wxapp&noncestr=...&timestamp=...&key=apikey.
        String signed = "appid=wxapp&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=1900&prepayid=wx02&timestamp="
                + req.timeStamp + "&key=apikey";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032X keeps leading zeros,
        // which gives 32 upper-case hex digits.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
    }
}
