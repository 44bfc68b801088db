/*
 * Checks how AlipayTools builds the order string and on which thread it reports the payment
 * result. With payFlow "1", the order from the server in out_trade_no comes back unchanged.
 * Otherwise the PayInfo fields are joined as quoted key=value pairs, in a fixed order with
 * constant entries appended, and signed with SHA1withRSA using the Base64 PKCS#8 key in key.
 */
package cn.fenritor.vip.ui.tjhk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayToolsTest {

    @Test
    public void orderIsTheServersOrMadeFromPayInfoAndSignedWithItsKey() throws Exception {
        PayInfo info = new PayInfo();
        info.setPayFlow("1");
        info.setOut_trade_no("app_id=2021&biz_content=%7B%7D&sign=SERVER");
        // The activity and callback are null, so getPayString needs only the PayInfo.
        assertEquals("app_id=2021&biz_content=%7B%7D&sign=SERVER", new AlipayTools(null, info, null).getPayString());

        // A new 1024-bit RSA pair for each run. getEncoded on the private key gives PKCS#8 bytes,
        // which are Base64-encoded into key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        info = new PayInfo();
        info.setShh("2088");
        info.setSkzh("pay@example.com");
        info.setOut_trade_no("T1");
        info.setSubject("机票");
        info.setBody("北京-上海");
        info.setPrice("0.01");
        info.setHddz("http://localhost/notify");
        info.setKey(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));

        // Splits the string into the signed content and the quoted sign, with sign_type "RSA"
        // required last.
        Matcher order = Pattern.compile("(.*)&sign=\"(.*)\"&sign_type=\"RSA\"")
                .matcher(new AlipayTools(null, info, null).getPayString());
        assertTrue(order.matches());
        assertEquals("partner=\"2088\"&seller_id=\"pay@example.com\"&out_trade_no=\"T1\"&subject=\"机票\"&body=\"北京-上海\""
                + "&total_fee=\"0.01\"&notify_url=\"http://localhost/notify\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"", order.group(1));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(order.group(1).getBytes("UTF-8"));
        // The sign is URL-encoded Base64. Undoing both and verifying the UTF-8 bytes of the
        // content with the public key shows that the sign covers exactly that content.
        assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(order.group(2), "UTF-8"))));
    }

    @Test
    public void sdkResultStatusComesBackOnTheUiThread() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PayInfo info = new PayInfo();
        info.setPayFlow("1");
        info.setOut_trade_no("app_id=2021&sign=SERVER");
        // One-element arrays let the lambda store the status and its thread for the checks below.
        String[] status = new String[1];
        Thread[] thread = new Thread[1];

        new AlipayTools(activity, info, resultcode -> {
            status[0] = resultcode;
            thread[0] = Thread.currentThread();
        }).toPay();
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper each round so a callback
        // posted to it can run.
        for (int i = 0; i < 200 && status[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The real PayTask answers 5000 at once here: it refuses any pay within 3 s of the clock's
        // start (Robolectric's clock starts near 0), so it never leaves the machine.
        assertEquals("5000", status[0]);
        // The callback ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
