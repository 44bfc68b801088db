/*
 * Receives the results the WeChat open SDK sends to this activity, passes card-selection results
 * to the shared callbackContext held by CacheData, and then closes. onCreate builds the IWXAPI
 * with the app id stored in SharedPreferencesUtils, registers that id, and hands the launching
 * intent to handleIntent, which calls back onReq or onResp. onResp reports a failed card selection
 * with its error code, a successful one with its card list, logs the extra data returned from a
 * mini-program launch, and finishes the activity.
 */
package cn.fenritor.vip.ui.tjhk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信小程序回调处理
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		api.registerApp(SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests are only logged; unlike onResp, this method never calls finish.
		Log.e("TAG", "WX_RES type" + baseReq.getType());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.e("TAG", "WX_RES errCode 响应错误代码 ERR_AUTH_DENIED 认证被否决 ERR_COMM 一般错误 ERR_OK 正确返回=====" + baseResp.errCode);
		Log.e("TAG", "WX_RES type" + baseResp.getType());
		Log.e("TAG", "WX_RES errStr" + baseResp.errStr);
		// A card selection that is cancelled or fails is answered with its error code.
		if (baseResp.errCode != BaseResp.ErrCode.ERR_OK && baseResp instanceof ChooseCardFromWXCardPackage.Resp
				&& CacheData.getInstance().callbackContext != null) {
			CacheData.getInstance().callbackContext.error(baseResp.errCode);
		}
		// Every branch ends in finish, so the activity closes whatever the code is; any card error
		// was already reported above.
		switch (baseResp.errCode) {
		// 发送失败
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			finish();
			break;
		// 用户取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		// Cancel, failure and any other non-OK code close the activity.
		case BaseResp.ErrCode.ERR_OK:
			// 19: 拉起小程序的回调类型
			if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
				// The cast holds because the type check admits only mini-program launch responses;
				// extMsg may be null, and String.valueOf then logs "null".
				WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
				String extraData = launchMiniProResp.extMsg; 
				Log.e("小程序支付回调===========", String.valueOf(extraData));
				finish();
			} else {
				// Any other successful response that is not a card response gives null here, so
				// only card responses can reach success; a card response with a null cardItemList
				// gets neither success nor error.
				ChooseCardFromWXCardPackage.Resp cardResp = baseResp instanceof ChooseCardFromWXCardPackage.Resp ? (ChooseCardFromWXCardPackage.Resp) baseResp : null;
				if (cardResp != null && cardResp.cardItemList!=null) {
					if (CacheData.getInstance().callbackContext != null) {
						CacheData.getInstance().callbackContext.success(cardResp.cardItemList);
					}
				}
				finish();
			}
			break;
		default:
			finish();
			break;
		}
	}
}
