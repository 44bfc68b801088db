/*
 * Builds a WeChat SDK PayReq from a PayInfo in one of two ways, chosen by its pay flow. For flow
 * "1", the fields arrive as JSON in out_trade_no and are copied over. Otherwise the request is
 * assembled here with a random nonce, the time in seconds and an MD5 signature over the fields
 * plus the PayInfo key. The fields are logged either way.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.fenritor.vip.ui.tjhk.entity.BasicNameValuePair;
import cn.fenritor.vip.ui.tjhk.pay.PayInfo;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatUtil {
	public static PayReq genPayReq(PayInfo payInfo) {
		PayReq req = new PayReq();
		// Only the exact string "1" takes the JSON branch; null or any other value builds and
		// signs locally.
		if ("1".equals(payInfo.getPayFlow())) {
			if (StringUtils.isNotBlank(payInfo.getOut_trade_no())) {
				JSONObject responsejsonObject;
				try {
					responsejsonObject = new JSONObject(payInfo.getOut_trade_no());

					// A field is copied only when its name occurs anywhere in the raw text. If a
					// name occurs but the JSON lacks that key, getString throws, and the catch
					// leaves the later fields unset and still returns req.
					if (payInfo.getOut_trade_no().contains("appid"))
						req.appId = responsejsonObject.getString("appid");

					if (payInfo.getOut_trade_no().contains("noncestr"))
						req.nonceStr = responsejsonObject.getString("noncestr");

					if (payInfo.getOut_trade_no().contains("package"))
						req.packageValue = responsejsonObject.getString("package");

					if (payInfo.getOut_trade_no().contains("partnerid"))
						req.partnerId = responsejsonObject.getString("partnerid");

					if (payInfo.getOut_trade_no().contains("prepayid"))
						req.prepayId = responsejsonObject.getString("prepayid");

					if (payInfo.getOut_trade_no().contains("sign"))
						req.sign = responsejsonObject.getString("sign");

					if (payInfo.getOut_trade_no().contains("timestamp"))
						req.timeStamp = responsejsonObject.getString("timestamp");

					LogUtils.e("微信支付参数appid=======" + req.appId);
					LogUtils.e("微信支付参数noncestr==========" + req.nonceStr);
					LogUtils.e("微信支付参数package==========" + req.packageValue);
					LogUtils.e("微信支付参数partnerid=======" + req.partnerId);
					LogUtils.e("微信支付参数prepayid=======" + req.prepayId);
					LogUtils.e("微信支付参数sign=======" + req.sign);
					LogUtils.e("微信支付参数timeStamp=======" + req.timeStamp);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// get(String) returns the value decrypted, or null if WX_APP_ID was never stored.
			req.appId = SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID);
			req.partnerId = payInfo.getShh();// 商家号
			req.prepayId = payInfo.getOut_trade_no();// 预付单号码

			req.packageValue = "Sign=WXPay";
			req.nonceStr = getRandomStringByLength(32);
			req.timeStamp = String.valueOf(genTimeStamp());

			// genPackageSign joins the pairs in list order, here alphabetical by name: values A,
			// N, P, R, Y, T and key K give
			// appid=A&noncestr=N&package=P&partnerid=R&prepayid=Y&timestamp=T&key=K.
			List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

			req.sign = genPackageSign(signParams, payInfo);
			Log.e("TAG", "微信支付参数appid=======" + req.appId);
			Log.e("TAG", "微信支付参数noncestr==========" + req.nonceStr);
			Log.e("TAG", "微信支付参数package==========" + req.packageValue);
			Log.e("TAG", "微信支付参数partnerid=======" + req.partnerId);
			Log.e("TAG", "微信支付参数prepayid=======" + req.prepayId);
			Log.e("TAG", "微信支付参数sign=======" + req.sign);
			Log.e("TAG", "微信支付参数timestamp=======" + req.timeStamp);
		}

		return req;
	}

	private static String getRandomStringByLength(int length) {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// nextInt(36) returns 0 to 35, picking uniformly among the 26 lowercase letters and 10
			// digits.
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	private static long genTimeStamp() {
		// Integer division drops the milliseconds, so 5,999 ms becomes 5 seconds.
		return System.currentTimeMillis() / 1000;
	}

	@SuppressLint("DefaultLocale")
	private static String genPackageSign(List<BasicNameValuePair> params, PayInfo payInfo) {
		String packageSign = null;
		try {
			StringBuilder sb = new StringBuilder();

			// Each pair, the last included, is followed by '&', so "key=" can be appended
			// directly; a null value or key appears as the text "null".
			for (int i = 0; i < params.size(); i++) {
				sb.append(params.get(i).getName());
				sb.append('=');
				sb.append(params.get(i).getValue());
				sb.append('&');
			}
			sb.append("key=");
			sb.append(payInfo.getKey());

			// getBytes uses the platform default charset, and the digest is upper-cased; any
			// exception leaves packageSign null.
			packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("orion", packageSign);
		return packageSign;
	}
}
