/*
 * Receives WeChat pay results and passes each one to the shared callbackContext in CacheData as a
 * JSON-encoded PayResultInfo, then closes. Both onCreate and onNewIntent hand their intent to
 * handleIntent, so a result sent to an instance that is already running is handled too. onResp
 * reports the SDK error code for pay responses and -1 for any other type, while onReq closes
 * without reporting anything.
 */
package cn.fenritor.vip.ui.tjhk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.pay.PayResultInfo;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;
import cn.fenritor.vip.ui.tjhk.utils.SimpleJsonUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 
 *  微信支付回调处理activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() pointing at the newest intent rather than the one that first started
		// the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    public void onReq(BaseReq req) {
    	finish();
    }

	@Override
	public void onResp(BaseResp resp) {
		Log.e("TAG", "WX_RES errCode 响应错误代码 ERR_AUTH_DENIED 认证被否决 ERR_COMM 一般错误 ERR_OK 正确返回=====" + resp.errCode);
		Log.e("TAG", "WX_RES type" + resp.getType());
		Log.e("TAG", "WX_RES errStr" + resp.errStr);
		if(ConstantsAPI.COMMAND_PAY_BY_WX==resp.getType()){
			payWxPayResult(resp.errCode);
		}else{
			// -1 marks a response that is not a pay response, so the caller is still answered.
			paySuccess(-1);
		}
		finish();
	}
	
	/**
	 * 处理并返回微信支付结果
	 */
	private void payWxPayResult(int errCode){
		Log.e("TAG", "WX_RES errCode 响应错误代码 ERR_AUTH_DENIED 认证被否决 ERR_COMM 一般错误 ERR_OK 正确返回=====");
		paySuccess(errCode);
		finish();
	}
	
	/**
	 * 将微信支付结果回调给js
	 */
	public void paySuccess(int resultcode){
		PayResultInfo resultinfo = new PayResultInfo();
		resultinfo.setPayType("2");
		// For example, a successful payment (ERR_OK, 0) is sent as "0"; payResult stays empty, so
		// this code is the only outcome the caller gets.
		resultinfo.setPayResultCode(String.valueOf(resultcode));
		resultinfo.setPayResult("");
		String toJson = SimpleJsonUtils.toJson(resultinfo);
		Log.e("toJson", toJson);
		// The result always goes through success, even for a failed or cancelled payment, so the
		// caller must read payResultCode to tell them apart.
		CacheData.getInstance().callbackContext.success(toJson);
	}
}
