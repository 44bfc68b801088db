package cn.fenritor.vip.ui.tjhk.pay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * Alipay payment: the order goes to the SDK's PayTask off the UI thread, the result status
 * (resultStatus, e.g. 9000 paid, 6001 cancelled) comes back to the callback on the UI thread.
 */
public class AlipayTools {
	private Activity activity;
	private PayInfo payInfo;
	private PayCallBack callBack;

	public interface PayCallBack {
		void execut(String resultcode);
	}

	public AlipayTools(Activity activity, PayInfo payInfo, PayCallBack callBack) {
		this.activity = activity;
		this.payInfo = payInfo;
		this.callBack = callBack;
	}

	public void toPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the user has finished in Alipay, so it has to run off the UI
				// thread.
				Map<String, String> result = new PayTask(activity).payV2(getPayString(), true);
				final String resultStatus = result.get("resultStatus");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity has to still be alive here. The callback gets null if the
						// result has no resultStatus.
						callBack.execut(resultStatus);
					}
				});
			}
		}).start();
	}

	/**
	 * The order string handed to the SDK: the server's as it is with payFlow "1", otherwise
	 * the mobile securitypay order made here from PayInfo and signed with its private key.
	 */
	String getPayString() {
		if ("1".equals(payInfo.getPayFlow())) {
			return payInfo.getOut_trade_no();
		}
		String orderInfo = "partner=\"" + payInfo.getShh() + "\""
				+ "&seller_id=\"" + payInfo.getSkzh() + "\""
				+ "&out_trade_no=\"" + payInfo.getOut_trade_no() + "\""
				+ "&subject=\"" + payInfo.getSubject() + "\""
				+ "&body=\"" + payInfo.getBody() + "\""
				+ "&total_fee=\"" + payInfo.getPrice() + "\""
				+ "&notify_url=\"" + payInfo.getHddz() + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\""
				+ "&return_url=\"m.alipay.com\"";
		try {
			// The signature covers exactly orderInfo as built. It is URL-encoded because Base64
			// text can contain +, / and =.
			String sign = URLEncoder.encode(sign(orderInfo, payInfo.getKey()), "UTF-8");
			return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			e.printStackTrace();
			// If signing fails for any reason, the unsigned order string is returned.
			return orderInfo;
		}
	}

	private static String sign(String content, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps line breaks out of the signature, which has to sit inside one quoted
		// value.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
