/*
 * Hosts a Cordova web app and serves as the native side of its bridge. onCreate stores an
 * IonicBroadcastListener in CacheData. Its callback maps a function key sent by the page to a
 * numbered tag, then the tag to one handler per feature: payment, sharing, push badge, pictures,
 * calendar, fingerprint, navigation bar and stored values. Results go back through the Cordova
 * CallbackContext, often parked in CacheData until an SDK, activity result or permission result
 * arrives, or as javascript: URLs loaded into the web view. The static COMMON_ACCESS_PERMISSION
 * chooses which permissions PermissionHelper asks for and which handler runs after a grant. The
 * COMPID preference chooses the startup steps: secure window, a reachability check before loading,
 * SDK setup, and update, signature and root checks.
 */
package cn.fenritor.vip.ui.tjhk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.helper.Logger;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.entity.LoginResponse;
import cn.fenritor.vip.ui.tjhk.entity.PermissionMark;
import cn.fenritor.vip.ui.tjhk.entity.SceneryDetailsPicture;
import cn.fenritor.vip.ui.tjhk.libary.photo.BitmapUtils;
import cn.fenritor.vip.ui.tjhk.libary.photo.PhotoPicker;
import cn.fenritor.vip.ui.tjhk.pay.AlipayTools;
import cn.fenritor.vip.ui.tjhk.pay.PayInfo;
import cn.fenritor.vip.ui.tjhk.pay.PayResultInfo;
import cn.fenritor.vip.ui.tjhk.service.PermissionInterface;
import cn.fenritor.vip.ui.tjhk.updateapk.UpdateApkLogic;
import cn.fenritor.vip.ui.tjhk.utils.AntiHijackingUtils;
import cn.fenritor.vip.ui.tjhk.utils.CalendarUtil;
import cn.fenritor.vip.ui.tjhk.utils.FingerprintUtil;
import cn.fenritor.vip.ui.tjhk.utils.LogUtils;
import cn.fenritor.vip.ui.tjhk.utils.MD5;
import cn.fenritor.vip.ui.tjhk.utils.PermissionHelper;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.RootUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;
import cn.fenritor.vip.ui.tjhk.utils.SimpleJsonUtils;
import cn.fenritor.vip.ui.tjhk.utils.Util;
import cn.fenritor.vip.ui.tjhk.utils.WechatUtil;
import cn.fenritor.vip.ui.tjhk.utils.ZhiwenYzLogic;
import cn.fenritor.vip.ui.tjhk.utils.fileutiles.TravelLogic;

import com.alipay.sdk.app.OpenAuthTask;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.android.dingtalk.share.ddsharemodule.plugin.SignatureCheck;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaLink;
import com.unionpay.UPPayAssistEx;

import cordova.vetech.plugin.commontools.commonTools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionInterface so that PermissionHelper can ask this activity for the request
 * code, the permission list and the explanation text, and can report success or failure back. All
 * four answers branch on COMMON_ACCESS_PERMISSION.
 */
public class MainActivity extends CordovaActivity implements PermissionInterface {
	/**
	 * Static QQ SDK instance, created on the first qqShare call. Every activity result is also
	 * passed to it in onActivityResult.
	 */
	public static Tencent mTencent;
	private static final String CURRENT_USING_APP_ID = "package_app_id_holder";
	/**
	 * Compared by checkShareToDingDingValid with the DingTalk app id stored in preferences; only
	 * an exact match passes.
	 */
	private static final String ONLINE_APP_ID = "YOUR_DINGTALK_APP_ID";
	private static final String ONLINE_PACKAGE_NAME = "package_name_holder";
	//钉钉签名app
	public static final String ONLINE_SIGNATURE = "48972A027A262917D85B3A3134BEAAE3";
	/**
	 * Request code given to the photo picker. onActivityResult reads picked photos only for a
	 * RESULT_OK result with this code and a non-null intent.
	 */
	public static  final int UPDATE_HEAR_IMG = 100;
	/**
	 * Window used by isFastClick: a back-bar tap less than this many milliseconds after the
	 * previous one counts as fast and is dropped.
	 */
	private static final int MIN_DELAY_TIME= 2000;  // 2秒
	/**
	 * Time of the previous isFastClick call. It is static, so every instance of this activity
	 * shares it, and it is updated even when a tap is dropped.
	 */
	private static long lastClickTime;
	/**
	 * Message codes handled by mHandler: an alias message carries a String in obj, a tag message
	 * carries a Set of tags.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	//权限请求码
	private static final int FILIS_ACCESS_COARSE_WRITE = 985;
	/**
	 * These codes also act as keys. COMMON_ACCESS_PERMISSION is set to one of them and the
	 * PermissionInterface methods branch on it; permissionsAlert stores the code it receives as
	 * its shown-once mark.
	 */
	private static final int CAMERA_ACCESS_READ_WRITE = 986;
	private static final int SENDSMS_ACCESS_READ_WRITE = 987;
	private static final int PICTRUE_ACCESS_SAVE=988;
	private static final int CALENDAR_ACCESS_READ_WRITE = 989;
	/**
	 * Static, so whichever handler set it last decides what PermissionHelper asks for and what
	 * runs on success. It must be set before PermissionHelper.requestPermissions is called.
	 */
	private static int COMMON_ACCESS_PERMISSION=888;

	/**
	 * Reachability probe for launchUrl that is scheduled at the moment; createRequestTask makes a
	 * fresh one for every try.
	 */
	private TimerTask task;
	private RelativeLayout back2_img;
	private  ImageView  back_img;
	private  RelativeLayout title_rl1;
	private  RelativeLayout title_rl2;
	private  TextView title_tv;
	/**
	 * Replaced on each CheckSupport call; it answers the hardware, keyguard and
	 * enrolled-fingerprint checks.
	 */
	private FingerprintUtil fingerprintUtil;
	/**
	 * Latest helper. onRequestPermissionsResult gives it the first chance at every permission
	 * result.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * Attachment chosen by accessoryLook. filesCallback opens it once storage access is confirmed,
	 * and it stays set after use.
	 */
	SceneryDetailsPicture sceneryDetailsPicture;
	/**
	 * Created by regToWx. wxShareNwe and wxReceiver use it, so they depend on initSdkData having
	 * run first.
	 */
	IWXAPI wxShareApi;
	/**
	 * The single settings dialog, built and then reused by openCameraSetting.
	 */
	AlertDialog dialog=null;
	/**
	 * Request code for the phone-state and storage request made by requestPermission;
	 * onRequestPermissionsResult handles its result itself.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 1003;
	/**
	 * Set from the page through Native_HandleBackActive. While it is true, dispatchKeyEvent passes
	 * back-key releases to normal key handling instead of calling the page's androidBackAction.
	 */
	Boolean isActiveBack= false;
	/**
	 * Receives the Alipay OpenAuthTask result and answers the callback that aliCompaneyPay parked
	 * in CacheData. Code 9000 sends the auth_code taken from the result bundle; any other code is
	 * sent as the error value.
	 */
	final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
		@Override
		public void onResult(int resultCode, String memo, Bundle result) {
			Log.d("123", memo);
			if (resultCode == 9000) {
				Log.e("+++++", String.format("业务成功，结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, memo,
						MainActivity.bundleToString(result)));
				String   auth_code = result.getString("auth_code");
				CacheData.getInstance().callbackContext.success(auth_code);

			} else {
				Log.d("-----", String.format("业务失败，结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, memo,
						MainActivity.bundleToString(result)));
				CacheData.getInstance().callbackContext.error(resultCode);
			}
		}
	};
	/**
	 * Run by checkFilesSdCardPermission. On true it opens the attachment stored by accessoryLook.
	 * It does nothing when no attachment is stored or its address is blank.
	 */
	PermissionsResultCallback filesCallback = new PermissionsResultCallback() {
		@Override
		public void resultCallback(boolean isOk) {
			if(isOk) {
				if (sceneryDetailsPicture != null && StringUtils.isNotBlank(sceneryDetailsPicture.getTpdz())) {
					TravelLogic.openFileByUrl(MainActivity.this, sceneryDetailsPicture.getTplx(),
							sceneryDetailsPicture.getTpdz(), sceneryDetailsPicture.getTpmc());
				}
			}
		}
	};
	/**
	 * Debounce flag for netReceiver. It stays false for one second after a restart, so a burst of
	 * connectivity broadcasts causes at most one restart per second.
	 */
	private  boolean flag = true;
	/**
	 * When an active, available network appears, restarts the APK download through UpdateApkLogic.
	 * It does so only when that logic has both a download callback and its button layout set.
	 */
	BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only CONNECTIVITY_ACTION is acted on. The ethernet and Wi-Fi actions that
			// initReceiver also registers reach this method but fail this test.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager manager =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo  activeNetwork=manager.getActiveNetworkInfo();
				if(activeNetwork!=null&&activeNetwork.isAvailable()&&flag) {
					Log.e("payreceiver", "------");
					if(UpdateApkLogic.downRequestCallBack!=null&&UpdateApkLogic.qjbutton1_layout!=null){
						UpdateApkLogic.downRequestCallBack.reStart();
					}
					flag=false;
					// A one-shot Timer clears the debounce after 1000 ms and then cancels itself,
					// which ends its thread.
					final Timer  timer=new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							flag=true;
							timer.cancel();
						}
					},1000);

				}else{
					Log.e("payreceiver", "+++++++++");
				}
			}

		}
	};

	/**
	 * Registered by regToWx for WeChat's refresh broadcast. Each time the broadcast arrives it
	 * registers the app id again on the wxShareApi made there.
	 */
	BroadcastReceiver wxReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 将该app注册到微信
			wxShareApi.registerApp(SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before super.init. init builds the web view through makeWebView,
		// which looks up cordovaWebView in this layout.
		setContentView(R.layout.webview_load_layout);
		super.init();
		title_rl1=findViewById(R.id.open_web_url_activity_top1_layout );
		title_rl2=findViewById(R.id.open_web_url_activity_top2_layout );
		back_img = findViewById(R.id.open_web_url_activity_back_img);
		back2_img=findViewById(R.id.open_web_url_activity_img);
		title_tv=findViewById(R.id.open_web_url_activity_title);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		back2_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backClick();
			}
		});
		// Other code reaches this activity through CacheData.context; ADLoadingFisnish,
		// initJumpData and the permission requests cast it back to MainActivity or Activity.
		CacheData.context = this;
		CacheData.getInstance().packageName = getPackageName();
		// Marks the page as not yet ready. Until ADLoadingFisnish runs, initJumpData stores its
		// SSO URL instead of loading it.
		CacheData.getInstance().h5IsAlready = false;
		Intent intent = getIntent();
		// Handles a single-sign-on launch before the first page loads; onNewIntent repeats this
		// for later launches.
		initJumpData(intent);
		//初始化receiver
		initReceiver();
		Bundle extras = getIntent().getExtras();
		// Cordova's cdvStartInBackground extra sends the task to the back, so the app starts
		// without coming to the front.
		if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
			moveTaskToBack(true);
		}
		String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		// FLAG_SECURE keeps this window out of screenshots and screen recordings for these two
		// compid values.
		if("HAJJ".equals(compid)||"JZCTBPRO".equals(compid)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		}
		if("HAJJ".equals(compid)||"SZPT".equals(compid)){/*下面两个项目，在进入前先检查是否能访问到再加载url,不能则提示需要连接vpn*/
			loadUrlToH5Page();
		}else{
			loadUrl(launchUrl);
		}

		// For these three compids, SDK setup (WeChat, JPush, tags) waits until the page sends
		// Native_Agreement, tag 18. Every other compid sets it up here.
		if(!"SYKJFKY".equals(compid)&&!"BDCSAPP".equals(compid)&&!"HBSL".equals(compid)){
			initSdkData();
		}
		String flag = SharedPreferencesUtils.get(PropertiesUtil.INITFLAG);
		// For the three deferred compids, update and integrity checks run here only once an
		// earlier run has stored INITFLAG as "1". On a first run they run later inside
		// initSdkData, which still sees INITFLAG unset. For every other compid this branch always
		// runs.
		if("1".equals(flag)||(!"SYKJFKY".equals(compid)&&!"BDCSAPP".equals(compid)&&!"HBSL".equals(compid))){
			checkAppUpdate();
			if("HAJJ".equals(compid) || "JZCTBPRO".equals(compid)||"HBSL".equals(compid)) {
				checkSign();
				checkRoot();
			}
		}
		//添加receiver监听
		commonTools.IonicBroadcastListener ionicBroadcastListener = new commonTools.IonicBroadcastListener() {
			@Override
			public void callback(String key, JSONArray data, CallbackContext callbackContext) {
				// A page call is a JSON array: element 0 is the function key and the optional
				// element 1 is a JSON string for the handler. For example, ["Native_SavePicture",
				// "{\"file\":...}"] gives tag 19 and calls requestSavePermission. An unknown key
				// leaves the tag at -1, so no case runs.
				int nativeTag=-1;
				String responseData = "";
				try {
					if (data != null && data.length() > 0) {
						String functionKey = data.getString(0);
						if (data.length() > 1) {
							responseData = data.getString(1);
							LogUtils.d(responseData);
						}
						switch (functionKey) {
							case "Native_WeChatShare":
								nativeTag = 5;
								break;
							case "Native_AccessoryLook":
								nativeTag = 0;
								break;
							case "Native_ThirdPay":
								nativeTag = 1;
								break;
							case "Native_UPPay":
								nativeTag = 2;//银联
								break;
							case "Native_LocalNotification":
								nativeTag = 3;
								break;
							case "Native_Wxwork":
								nativeTag = 4;
								break;
							case "Native_QQShare":
								nativeTag = 7;
								break;
							case "Native_DingDingShare":
								nativeTag = 6;
								break;
							case "Native_GetPostInfo":
								nativeTag = 8; //微信开票
								break;
							case "Native_PushFisnish":
								nativeTag = 9;
								break;
							case "Native_GetBadgeNum":
								nativeTag = 10;
								break;
							case "Native_GetImagePicker":
								nativeTag = 11;
								break;
							case "Native_SendMsg":
								nativeTag = 12;
								break;
							case "Native_LocalStorage":
								nativeTag = 13;
								break;
							case "Native_OpenThirdApp":
								nativeTag = 14;
								break;
							case "Native_HandleBackActive":
								nativeTag = 15;
								break;
							case "Native_Navigation":
								nativeTag = 16;
								break;
							case "Native_FingerPrints":
								nativeTag = 17;
								break;
							case "Native_Agreement":
								nativeTag = 18;
								break;
							case "Native_SavePicture":
								nativeTag = 19;
								break;
							case "Native_GetAlipayAuthCode":
								nativeTag = 20;
								break;
						}
						switch (nativeTag) {
							case 0:
								accessoryLook(responseData, callbackContext);
								break;
							case 1:
								thirdPay(responseData, callbackContext);
								break;
							case 2:
								upionPay(responseData, callbackContext);
								break;
							case 3:
								localNotifty(responseData, callbackContext);
								break;
							case 4:
								wxWorkShare(responseData, callbackContext);

								break;
							case 5:
								wxShareNwe(responseData, callbackContext);
								break;
							case 6:
								dingdingShare(responseData, callbackContext);
								break;
							case 7:
								qqShare(responseData, callbackContext);
								break;
							case 8:
								wxInvocie(responseData, callbackContext);
								break;
							case 9:
								pushHelperLoadingFisnish();
								break;
							case 10:
								pushHelperSetBadge(responseData);
								break;
							case 11:
								cameraNotifty(responseData, callbackContext);
								break;
							case 12:
								sendMsgNotify(responseData, callbackContext);
								break;
							case 13:
								operateCookId(responseData, callbackContext);
								break;
							case 14:
								jumpToThirdApp();
								break;
							// {"ifActive":"1"} sets isActiveBack, so back-key releases go to
							// normal key handling; any other value gives them to the page again. A
							// missing ifActive throws, and the catch below swallows the exception.
							case 15: {
								JSONObject responsejsonObject = new JSONObject(responseData);
								String ifActive = responsejsonObject.getString("ifActive");
								isActiveBack="1".equals(ifActive);
								break;
							}
							case 16:
								handleNavigation(responseData, callbackContext);
								break;
							case 17: //指纹验证
								fingerprintOperation(responseData, callbackContext);
								break;
							// Native_Agreement performs the deferred SDK setup for the compids
							// that onCreate skips.
							case 18:
								initSdkData();
								break;
							case 19: //保存图片
								requestSavePermission(responseData,callbackContext);
								break;
							case 20: //支付宝授权码获取
								aliCompaneyPay(responseData, callbackContext);
								break;
						}
					}
				} catch (Exception e) {
					// Exceptions that reach here are only printed; this catch sends nothing to
					// callbackContext.
					e.printStackTrace();
				}
			}
		};
		// The commonTools plugin reaches this listener through CacheData, so page calls are
		// handled only after onCreate has stored it.
		CacheData.getInstance().ionicBroadcastListener = ionicBroadcastListener;
	}

	/**
	 * Save-picture flow. It marks PICTRUE_ACCESS_SAVE as the pending permission set; after storage
	 * is granted, requestPermissionsSuccess calls savePicture with the same data and callback.
	 */
	private void requestSavePermission(String responseData,CallbackContext callbackContext) {

			COMMON_ACCESS_PERMISSION=PICTRUE_ACCESS_SAVE;
			permissionHelper = new PermissionHelper(this, responseData, callbackContext,this);
			permissionHelper.requestPermissions();

	}

	/**
	 * Downloads the picture named in the "file" field into Pictures on external storage. Before
	 * that, it copies the FCC_SESSION cookie of the configured site (WXXTFWDZ with "fcapp"
	 * removed) into preferences under TravelLogic.COOKIE_KEY. With picName "ticket" the file is
	 * named prefix_ticket_yyyyMMdd_HHmmss.jpg; without picName the middle part is dropped.
	 */
	private void savePicture(String responseData, CallbackContext callbackContext) {
		try {
			// This is a substring test on the raw JSON, so data without the text "file" is ignored
			// without any answer to the page.
			if (responseData.contains("file")) {
				String urlorgion = SharedPreferencesUtils.get(PropertiesUtil.WXXTFWDZ);
				urlorgion = urlorgion.replace("fcapp", "");
				String cook = appView.getCookieManager().getCookie(urlorgion);
				if (StringUtils.isNotBlank(cook)) {
					// A cookie header such as "a=1; FCC_SESSION=x; b=2" splits into parts, and
					// only the first part containing FCC_SESSION is stored. It keeps its leading
					// space: " FCC_SESSION=x".
					String[] cookieResult = cook.split(";");
					for (int i = 0; i < cookieResult.length; i++) {
						String item = cookieResult[i];
						if (StringUtils.isNotBlank(item) && item.contains("FCC_SESSION")) {
							SharedPreferencesUtils.put(TravelLogic.COOKIE_KEY, item);
							break;
						}
					}
				}
				JSONObject responsejsonObject = new JSONObject(responseData);
				String dataUrl = responsejsonObject.getString("file");
				String tpmc = "";
				if (responseData.contains("picName")) {
					tpmc = responsejsonObject.getString("picName") + "_";
				}
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
				String timeName = "FENRITOR_" + tpmc + timeStamp + ".jpg";
				BitmapUtils.setIndexImageDonwload(this, Environment.getExternalStorageDirectory() + "/Pictures/", timeName, dataUrl, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the app with WeChat and JPush. It stores the JPush registration id with the "ADM_"
	 * prefix under JPUSH_RID, tags the device with the compid, and passes the id to the page's
	 * registIDReceiveSuccess. While INITFLAG is not "1" it also starts the update check and, for
	 * three compids, the signature and root checks. It then stores "1", so these checks happen
	 * here only once until preferences are cleared.
	 */
	private void initSdkData() {
		//注册微信
		regToWx();
		//极光注册
		JPushInterface.init(getApplicationContext());
		String ridResult = JPushInterface.getRegistrationID(getApplicationContext());
		String rid = "ADM_"+ridResult;
		LogUtils.e("rid===========" + rid);
		SharedPreferencesUtils.put(PropertiesUtil.JPUSH_RID,rid);
		String compidtag = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		// setTag only posts to mHandler, so the JPush tag call runs later from the main looper.
		setTag(compidtag);
		if(StringUtils.isNotBlank(rid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String url = "javascript:registIDReceiveSuccess('"+rid+"')";
					loadUrl(url);
				}
			});

		}
		String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		String  flag = SharedPreferencesUtils.get(PropertiesUtil.INITFLAG);
		if(!"1".equals(flag)) {
			checkAppUpdate();
			if("HAJJ".equals(compid) || "JZCTBPRO".equals(compid)||"HBSL".equals(compid)) {
				checkSign();
				checkRoot();
			}
		}
		// Storing the flag after the checks is what makes onCreate's INITFLAG test true on later
		// starts.
		SharedPreferencesUtils.put(PropertiesUtil.INITFLAG,"1");
	}

	/**
	 * Both back buttons on the native bars come here. A tap within MIN_DELAY_TIME of the previous
	 * one is dropped. After going back in the web history, both bars are hidden when the current
	 * URL contains "fcapp".
	 */
	private void backClick() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFastClick()) {
					appView.backHistory();
					String url=appView.getUrl();
					if (url!=null&&url.contains("fcapp")){
						title_rl1.setVisibility(View.GONE);
						title_rl2.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Uses the SystemWebView already in the activity layout rather than creating one, which is why
	 * onCreate sets the layout before init.
	 */
	@Override
	protected CordovaWebView makeWebView() {
		SystemWebView webView = findViewById(R.id.cordovaWebView);
		return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
	}

	/**
	 * Replaces Cordova's default view setup, so the layout set in onCreate stays. It only applies
	 * the BackgroundColor preference and gives the web view focus.
	 */
	@Override
	protected void createViews() {
		if (preferences.contains("BackgroundColor")) {
			int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
			// Background of activity:
			appView.getView().setBackgroundColor(backgroundColor);
		}
		appView.getView().requestFocusFromTouch();
	}

	/**
	 * 处理原生 nav 的显示与隐藏逻辑
	 *
	 * @param data
	 * @param callbackContext
	 */
	private void handleNavigation(final String data, CallbackContext callbackContext){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Data without "methodName" is ignored. showNav with isTransparent "0" shows
					// the opaque bar (top1) and hides the other; any other isTransparent value
					// does the reverse. hideNav hides both bars, setTitle sets the title text, and
					// setNav_bgcolor colours only the opaque bar.
					if(data.contains("methodName")){
						JSONObject responsejsonObject = new JSONObject(data);
						String methodName = responsejsonObject.getString("methodName");
						if("showNav".equals(methodName)){
							String isTransparent = responsejsonObject.getString("isTransparent");
							if("0".equals(isTransparent)){
								title_rl1.setVisibility(View.VISIBLE);
								title_rl2.setVisibility(View.GONE);
							}else{
								title_rl1.setVisibility(View.GONE);
								title_rl2.setVisibility(View.VISIBLE);
							}
						}else if("hideNav".equals(methodName)){
							title_rl1.setVisibility(View.GONE);
							title_rl2.setVisibility(View.GONE);
						}else if("setTitle".equals(methodName)){
							String title = responsejsonObject.getString("title");
							title_tv.setText(title);
						}else if("setNav_bgcolor".equals(methodName)){
							String bgcolor = responsejsonObject.getString("bgcolor");
							// A colour without '#' gets one added, so "ff0000" and "#ff0000" both
							// give red. Color.parseColor throws IllegalArgumentException for an
							// unparsable value, and the JSONException catch below does not handle
							// it.
							if(StringUtils.contains(bgcolor, "#")){
								title_rl1.setBackgroundColor(Color.parseColor(bgcolor));
							}else{
								title_rl1.setBackgroundColor(Color.parseColor("#" + bgcolor));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A relaunch of the running activity may carry an Alipay card-package return link, an SSO
		// launch bundle, or both, so both are checked.
		super.onNewIntent(intent);
		//手机绑定的支付宝卡包回调
		alipayHandleData(intent);
		initJumpData(intent);
	}

	/**
	 * Only data URIs whose scheme equals the one tested here are passed on, and their raw query
	 * string goes to the page.
	 */
	private void alipayHandleData(Intent intent) {
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				if ("cn.fenritor.vetechvip".equals(scheme)) {
					String query = data.getQuery();
					Log.i(TAG, "query:" + query);
					alipayCallbak(query);
				}

			}
		}

	}

	private void alipayCallbak(final String query) {
			// 转义后再拼入脚本，避免外部链接注入脚本
			final String safeQuery = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String url = "javascript:alipayCardsCallBack('"+safeQuery+"')";
					loadUrl(url);
				}
			});

	}

	private void initJumpData(Intent intent) {
		// Runs only for the compid checked below. It builds a single-sign-on URL from the launch
		// extras and either loads it at once or leaves it in CacheData.doosanUrl for
		// ADLoadingFisnish. username and password are required; ddbh, rwid, skipType and isbpm are
		// appended when present, each with newlines removed.
		String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		//判断是否有跳转链接
		if("DOOSAN".equals(compid)){
			// Cleared first, so a launch without credentials cannot reload an older SSO URL.
			CacheData.getInstance().doosanUrl="";
			// After onNewIntent, setIntent makes getIntent return this intent.
			setIntent(intent);
			if(intent!=null) {
				Bundle bundle = intent.getExtras();
			    if(bundle!=null&& StringUtils.isNotBlank(bundle.getString("username"))) {
					String username = bundle.getString("username");
					String password = bundle.getString("password");
					String ddbh = bundle.getString("ddbh");
					String rwid = bundle.getString("rwid");
					String skipType = bundle.getString("skipType");
					String isbpm = bundle.getString("isbpm");
					if(StringUtils.isNotBlank(username)&&StringUtils.isNotBlank(password)){
						username=username.replace("\n","");
						password=password.replace("\n","");
						StringBuilder  sb=new StringBuilder();
						sb.append("username=").append(username).append("&password=").append(password);
						if(StringUtils.isNotBlank(ddbh)) {
							ddbh=ddbh.replace("\n","");
							sb.append("&ddbh=").append(ddbh);
						}
						if(StringUtils.isNotBlank(rwid)){
							rwid=rwid.replace("\n","");
							sb.append("&rwid=").append(rwid);
						}
						if(StringUtils.isNotBlank(skipType)){
							skipType=skipType.replace("\n","");
							sb.append("&skipType=").append(skipType);
						}
						if(StringUtils.isNotBlank(isbpm)){
							isbpm=isbpm.replace("\n","");
							sb.append("&isbpm=").append(isbpm);
						}
						String key="YOUR_SSO_SIGN_KEY";
						long time=System.currentTimeMillis();
						// The sign is the MD5 of the key text followed by the millisecond
						// timestamp, and the same timestamp goes into the URL beside it.
						String sign=MD5.getMessageDigest((key+time).getBytes());
						String newx_url=SharedPreferencesUtils.get(PropertiesUtil.NAMESPACE);
						if(StringUtils.isNotBlank(newx_url)){
							// "fcapp" in the namespace URL becomes "fcopen". The resulting URL has
							// the form
							// <namespace>/fcsso?sign=..&timestamp=..&username=..&password=..
							// followed by the optional fields.
							newx_url=newx_url.replace("fcapp","fcopen");
						}
						String url=newx_url+"/fcsso?sign="+sign+"&timestamp="+time+"&"+sb.toString();
						CacheData.getInstance().doosanUrl =url;
						if(CacheData.getInstance().h5IsAlready) {
							Log.e("sso","===================加载跳转url====================");
							((MainActivity)(CacheData.context)).loadUrl(url);
						}
					}
				}
		    }
		}
	}
	public void ADLoadingFisnish(){
		// Only the first call does anything: it sets h5IsAlready to true and loads a pending SSO
		// URL. After that, later calls return at once, and initJumpData loads new SSO URLs
		// directly.
		if(!CacheData.getInstance().h5IsAlready) {
			CacheData.getInstance().h5IsAlready=true;
			runOnUiThread(new Runnable() {//所有的和原生交互的需要时刻保证都是跑在主线程中去
				@Override
				public void run() {
					String url = CacheData.getInstance().doosanUrl;
					if (StringUtils.isNotBlank(url)){
						((MainActivity) (CacheData.context)).loadUrl(url);
					}
				}
			});
		}
	}

	private void jumpToThirdApp() {
		// Runs only for one compid. It launches the package named here, or shows a toast when that
		// package has no launch intent.
		String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		if("DOOSAN".equals(compid)){
			Intent intent=getPackageManager().getLaunchIntentForPackage("com.doosan.elight");
			if(intent==null){
				Toast.makeText(this, "未安装斗掌天下", Toast.LENGTH_LONG).show();
			}else{
				startActivity(intent);
			}
		}
	}
	/**
	 * map排序
	 * @param map
	 * @return
	 */
	private String getMapToString(Map<String, String> map) {
		// Joins the entries as key=value pairs in ascending key order, trimming values and leaving
		// out blank ones. The '&' is added after every key but the last, whatever its value, so
		// {a:" ", b:"2", c:"3"} gives "&b=2&c=3". A null value throws NullPointerException.
		Set<String> keySet = map.keySet();
		// 将set集合转换为数组
		String[] keyArray = keySet.toArray(new String[keySet.size()]);
		// 给数组排序(升序)
		Arrays.sort(keyArray);
		// 因为String拼接效率会很低的，所以转用StringBuilder
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyArray.length; i++) {
			// 参数值为空，则不参与签名 这个方法trim()是去空格
			if (map.get(keyArray[i]).trim().length() > 0) {
				sb.append(keyArray[i]).append("=").append(map.get(keyArray[i]).trim());
			}
			if (i != keyArray.length - 1) {
				sb.append("&");
			}

		}
		return sb.toString();
	}

	public void pushHelperLoadingFisnish(){
		// Called when the page reports it has loaded. It resends the stored JPush id, delivers a
		// stored push payload once, and for one compid marks the page ready for SSO.
		runOnUiThread(new Runnable() {//所有的和原生交互的需要时刻保证都是跑在主线程中去
			@Override
			public void run() {
				String rid =SharedPreferencesUtils.get(PropertiesUtil.JPUSH_RID);
				if(StringUtils.isNotBlank(rid)){
					String url = "javascript:registIDReceiveSuccess('"+rid+"')";
					loadUrl(url);
				}

				String data = SharedPreferencesUtils.get(PropertiesUtil.JPUSH_DATA);
				if(StringUtils.isNotBlank(data)){
					// The payload is passed as a quoted JavaScript string. The stored copy is then
					// cleared, so a second load does not deliver it again.
					String notify_url = "javascript:sendMessageContent("+ toJsStringLiteral(data) + ")";
					((MainActivity)(CacheData.context)).loadUrl(notify_url);
					String forGroundStatus = "javascript:openMessage('')";
					((MainActivity)(CacheData.context)).loadUrl(forGroundStatus);
					SharedPreferencesUtils.set(PropertiesUtil.JPUSH_DATA,"");
				}

				String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
				if("DOOSAN".equals(compid)){
					ADLoadingFisnish();
				}
			}
		});
	}

	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	public void pushHelperSetBadge(String data){
		try {
			// Reads wdNum from the page data; when it is absent the count is 0. The count goes to
			// setHuaweiBadge, and malformed JSON is ignored without any answer.
			int badge = 0;
			JSONObject responsejsonObject=new JSONObject(data);
			if(data.contains("wdNum")) {
				badge = responsejsonObject.getInt("wdNum");
			}
			setHuaweiBadge(badge,this);
		} catch (JSONException e) {
		}
	}

	private static String bundleToString(Bundle bundle) {
		// Builds one key=>value line per bundle entry for the log; a null bundle gives the text
		// "null".
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append("=>").append(bundle.get(key)).append("\n");
		}
		return sb.toString();
	}

	private void requestPermission(String data, CallbackContext callbackContext){
		// Parks data and callback in CacheData. When phone state or storage is missing it asks for
		// both; otherwise it starts Alipay authorisation at once. After a request,
		// onRequestPermissionsResult resumes with the parked values, but only when every
		// permission was granted.
		CacheData.getInstance().callbackContext = callbackContext;
		CacheData.getInstance().data = data;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
		} else {
			//调用返回的方法
			aliCompaneyPay(data, callbackContext);
		}
	}
	//支付宝授权
	private void aliCompaneyPay(String data, CallbackContext callbackContext) {
		// The page data is used as the app_id in the Alipay authorisation URL. OpenAuthTask opens
		// Alipay and reports to openAuthCallback, which answers the callback stored here. If
		// starting the task throws, a dialog shows the exception text.
		try {
			CacheData.getInstance().callbackContext = callbackContext;
			Map<String, String> bizParams = new HashMap<String, String>();
			bizParams.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id="+data+"&scope=auth_user&state=init");
			OpenAuthTask task = new OpenAuthTask(MainActivity.this);
			task.execute("alicompaneypay", OpenAuthTask.BizType.AccountAuth, bizParams, openAuthCallback, true);
		}catch(Exception e1){
			try {
				AlertDialog.Builder  dlg=new AlertDialog.Builder(this);
				dlg.setMessage("alicompaneypay企业码支付报错了===="+e1);
				dlg.setTitle("温馨提示");
				dlg.setCancelable(false);
				dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				dlg.create();
				dlg.show();
			}catch(Exception e){

			}

		}
	}

	/**
	 * 图片选择器
	 * @param responseData
	 * @param callbackContext
	 */
	public void photoPicker(String responseData, CallbackContext callbackContext) {
		// Parks data and callback in CacheData for onActivityResult. With storage read and write
		// granted, it opens the picker for up to maxCount photos, with camera and three columns;
		// otherwise it asks for both under CAMERA_ACCESS_READ_WRITE. maxCount must parse as an
		// integer, and a parse error is only logged.
		try {
			CacheData.getInstance().callbackContext = callbackContext;
			CacheData.getInstance().data = responseData;
			JSONObject responsejsonObject = new JSONObject(responseData);
			String maxCountStr = responsejsonObject.getString("maxCount");
			int maxCount=Integer.parseInt(maxCountStr);
			String[] PERMISSION = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&&ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				//打开相册，拍照功能开启
				ArrayList<String> imagePaths = new ArrayList<>();
				PhotoPicker.builder()
						.setPhotoCount(maxCount)
						.setGridColumnCount(3)
						.setShowGif(false)
						.setShowCamera(true)
						.setSelected(imagePaths)
						.start(MainActivity.this,UPDATE_HEAR_IMG);
			} else {
				ActivityCompat.requestPermissions((Activity) CacheData.context, PERMISSION, CAMERA_ACCESS_READ_WRITE);
			}
		}catch(Exception e){
			Logger.e(TAG,"报错了============================"+e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//保存图片选择器回来的数据
		if(resultCode== Activity.RESULT_OK&&requestCode==UPDATE_HEAR_IMG&&intent!=null) {
			try {
				CallbackContext callbackContext= CacheData.getInstance().callbackContext;
				String responseData=CacheData.getInstance().data;
				JSONObject responsejsonObject = new JSONObject(responseData);
				// Defaults are quality 80 and no size limits. Options are read with getString and
				// parsed, so "quality":"60" and "quality":60 both work. An outputType other than 0
				// or 1 throws in fromValue and ends this branch in the catch below.
				int quality = 80;
				int targetWidth = -1;
				int targetHeight = -1;
				MainActivity.OutputType outputType = MainActivity.OutputType.BASE64_STRING;
				if(responsejsonObject.has("quality")) {
					quality = Integer.parseInt(responsejsonObject.getString("quality"));
				}
				if(responsejsonObject.has("width")) {
					targetWidth = Integer.parseInt(responsejsonObject.getString("width"));
				}
				if(responsejsonObject.has("height")) {
					targetHeight = Integer.parseInt(responsejsonObject.getString("height"));
				}
				if(responsejsonObject.has("outputType")) {
					outputType = MainActivity.OutputType.fromValue(Integer.parseInt(responsejsonObject.getString("outputType")));
				}
				int maxKB = -1;
				if(responsejsonObject.has("imgsize")) {
					maxKB = Integer.parseInt(responsejsonObject.getString("imgsize"));
				}
				// Without any of these limits the picked files go to the page as they are.
				boolean limited = responsejsonObject.has("quality") || targetWidth > 0 || targetHeight > 0 || maxKB > 0;
				ArrayList<String> photoPaths = intent.getStringArrayListExtra("SELECTED_PHOTOS");
				//处理数据，处理后返回
				ArrayList<String>  base64Paths=new ArrayList<String>();
				for(int i=0;i<photoPaths.size();i++) {
					Logger.e(TAG,"===================================================="+photoPaths.get(i));
					Logger.e(TAG,"====================================================");
					Logger.e(TAG,"====================================================");
					Logger.e(TAG,"====================================================");
					Logger.e(TAG,"====================================================");
					if (!TextUtils.isEmpty(photoPaths.get(i))) {
						try {
							InputStream is = new FileInputStream(photoPaths.get(i));
							int size = is.available();
							byte[] buffer = new byte[size];
							is.read(buffer);
							is.close();
							if (limited) {
								buffer = limitImage(buffer, targetWidth, targetHeight, quality, maxKB);
							}
							String imagestr = Base64.encodeToString(buffer, Base64.NO_WRAP);
							base64Paths.add(imagestr);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// A file that fails to read is left out, so the array can be shorter than the
				// selection.
				callbackContext.success(new JSONArray(base64Paths).toString());
			}catch (Exception e){
				Logger.e(TAG,"报错了============================"+e);
			}catch(OutOfMemoryError e){
				Toast.makeText(this, "您选择的图片过多，请重新选择！", Toast.LENGTH_SHORT).show();
				Logger.e(TAG,"报错了============================"+e);
			}

		}else if("3".equals(CacheData.getInstance().payType)&& intent != null) {
			// One result for each UnionPay payment: later results are no longer taken for it.
			CacheData.getInstance().payType = "";
			// pay_result from the UnionPay screen goes back unchanged as payResultCode, with
			// payType "3".
			String str = intent.getStringExtra("pay_result");
			PayResultInfo resultinfo = new PayResultInfo();
			resultinfo.setPayType("3");
			resultinfo.setPayResult("");
			resultinfo.setPayResultCode(str);
			String toJson = SimpleJsonUtils.toJson(resultinfo);
			Log.d("银联支付回调数据:", toJson);
			CacheData.getInstance().callbackContext.success(toJson);

		}
		// Every activity result is also offered to the QQ SDK instance, when it exists, so its
		// flows can finish.
		if(mTencent != null){
			mTencent.onActivityResult(requestCode,resultCode,intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * The picked image, read whole, as JPEG at the given quality, scaled down to fit the given
	 * width and height (each only when above 0), its quality lowered by 10 at a time until it is at
	 * most maxKB (when above 0). A file that is no image is kept as it was read.
	 */
	private static byte[] limitImage(byte[] read, int targetWidth, int targetHeight, int quality, int maxKB) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(read, 0, read.length, options);
		// Example: a 4000x3000 photo with width 1000 and no height gives scale 0.25 and a target
		// of 1000x750. inSampleSize doubles to 2, then 4 (1000>=1000 and 750>=750), and stops
		// before 8, so the decode is already 1000x750 and no extra scaling follows. Scale never
		// goes above 1, so small pictures are never enlarged.
		float scale = 1;
		if (targetWidth > 0) {
			scale = Math.min(scale, (float) targetWidth / options.outWidth);
		}
		if (targetHeight > 0) {
			scale = Math.min(scale, (float) targetHeight / options.outHeight);
		}
		int width = Math.max(1, Math.round(options.outWidth * scale));
		int height = Math.max(1, Math.round(options.outHeight * scale));
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(read, 0, read.length, options);
		if (bitmap == null) {
			return read;
		}
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		do {
			// The first compression uses the given quality, then each retry lowers it by 10 while
			// the output is larger than maxKB*1024 bytes. From 80 the tries are 80, 70 and so on
			// down to 10; the last output is returned even if it is still too large.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (maxKB > 0 && out.size() > maxKB * 1024 && quality > 0);
		return out.toByteArray();
	}

	/**
	 * 微信开票调用
	 * @param resultdata
	 */
	public void wxInvocie(String resultdata, CallbackContext callbackContext){
		// Asks WeChat to open its card package for invoice selection. The page sends appid,
		// signature, noncestr and timestamp; signature becomes cardSign. Without "appid" nothing
		// is sent and this method answers nothing; a JSON error goes to callbackContext.error.
		CacheData.getInstance().callbackContext = callbackContext;
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		msgApi.registerApp(SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
		try {
			JSONObject responsejsonObject = new JSONObject(resultdata);
			if (resultdata.contains("appid")) {
				String appId = responsejsonObject.getString("appid");
				String signType = responsejsonObject.getString("signature");
				String nonceStr = responsejsonObject.getString("noncestr");
				String timestamp = responsejsonObject.getString("timestamp");
				ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
				req.appId = appId; // 此处应填写appId
				req.cardType = "INVOICE";
				req.cardSign = signType; // 步骤2中得到的cardSign字段
				req.nonceStr = nonceStr; // 步骤2中得到的noncestr
				req.timeStamp = timestamp; // 步骤2中得到的timestamp字段
				req.signType = "SHA1"; // 这里只能填入SHA1, 不然API会报签名错误
				req.canMultiSelect = "1";
				if (req.checkArgs()) {
					// result在CallBack的onResp()接口获取
					msgApi.sendReq(req);
				}
			}
		}catch(JSONException e){
			callbackContext.error(e.getMessage());
		}
	}
	public void wxWorkShare(String resultdata, CallbackContext callbackContext){
		// Shares a link to the WeCom app using the app id, agent id and scheme stored in
		// preferences; the link carries this app's label and package. title, description,
		// webpageUrl and thumb must all be present, and a missing thumb throws before anything is
		// sent.
		final String APPID = SharedPreferencesUtils.get(PropertiesUtil.WXWORKAPPID);
		final  String AGENTID = SharedPreferencesUtils.get(PropertiesUtil.WXWORKAGENTID);
		final  String SCHEMA =SharedPreferencesUtils.get(PropertiesUtil.WXWORKSCHEMA);
		IWWAPI wwapi = WWAPIFactory.createWWAPI(MainActivity.this);
		wwapi.registerApp(SCHEMA);
		int labelRes = getApplicationInfo().labelRes;
		if(resultdata.contains("title")&&resultdata.contains("description")&&resultdata.contains("webpageUrl")){
			try {
				JSONObject responsejsonObject = new JSONObject(resultdata);
				String title = responsejsonObject.getString("title");
				String description = responsejsonObject.getString("description");
				String webpageUrl = responsejsonObject.getString("webpageUrl");
				String thumbUrl = responsejsonObject.getString("thumb");
				WWMediaLink link = new WWMediaLink();
				link.title = title;
				link.thumbUrl = thumbUrl;
				link.webpageUrl = webpageUrl;
				link.description =description;
				link.appName = getString(labelRes);
				link.appPkg =this.getPackageName();
				link.appId = APPID;
				link.agentId = AGENTID;
				wwapi.sendMessage(link);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void regToWx() {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxShareApi = WXAPIFactory.createWXAPI(this,  SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID) , true);

		// 将应用的appId注册到微信
		wxShareApi.registerApp(SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));

		//建议动态监听微信启动广播进行注册到微信
		registerReceiver(wxReceiver, new IntentFilter(
				"com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		LogUtils.e("weixin注册初始化===========" + SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
	}
	private void wxShareNwe(String resultdata, CallbackContext callbackContext) {
		// Shares a web page to a WeChat chat through the wxShareApi from regToWx; a blank app id
		// only shows a toast. A thumb URL, when given, is read with a blocking stream, scaled to
		// 120x150 and attached; an IOException only drops the thumb. title, description,
		// webpageUrl and thumb must all exist in the JSON.
		String WX_APP_ID =SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID);
		if(StringUtils.isBlank(WX_APP_ID )){
			Toast.makeText(this, "微信AppID不能为空！", Toast.LENGTH_LONG).show();
		}else if (resultdata.contains("title") && resultdata.contains("description") && resultdata.contains("webpageUrl")) {
			try {
				LogUtils.e("weixin分享开始===========");
				WXWebpageObject webpage = new WXWebpageObject();
				JSONObject responsejsonObject = new JSONObject(resultdata);
				String title = responsejsonObject.getString("title");
				String description = responsejsonObject.getString("description");
				String webpageUrl = responsejsonObject.getString("webpageUrl");
				String thumbUrl = responsejsonObject.getString("thumb");
				webpage.webpageUrl = webpageUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				if(StringUtils.isNotBlank(thumbUrl)) {
					try {
						Bitmap thumb = BitmapFactory.decodeStream(new URL(thumbUrl).openStream());
						Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 150, true);
						thumb.recycle();
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
			    //0为分享到会话，1为分享到朋友圈，2为分享到收藏
				LogUtils.e("weixin分享结束===========");
				wxShareApi.sendReq(req);
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e("weixin分享报错===========" + e);
			}
		}
	}
	public void wxShare(String resultdata, CallbackContext callbackContext) {
		// Same share as wxShareNwe, except that it makes its own API object without signature
		// checking, always uses the app icon as the thumb, and needs no thumb field.
		IWXAPI api = WXAPIFactory.createWXAPI(this, SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID), false);
		if(resultdata.contains("title")&&resultdata.contains("description")&&resultdata.contains("webpageUrl")){
			try {
				WXWebpageObject webpage = new WXWebpageObject();
				JSONObject responsejsonObject = new JSONObject(resultdata);
				String title = responsejsonObject.getString("title");
				String description = responsejsonObject.getString("description");
				String webpageUrl = responsejsonObject.getString("webpageUrl");
				webpage.webpageUrl = webpageUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				//0为分享到会话，1为分享到朋友圈，2为分享到收藏
				api.sendReq(req);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	// 判断是否支持钉钉分享API 和签名匹配 两种方式
	private boolean checkShareToDingDingValid() {
		// Valid only when the stored DingTalk app id equals ONLINE_APP_ID and the MD5 signature
		// that SignatureCheck reports for this package equals ONLINE_SIGNATURE. The first mismatch
		// found shows its own toast.
		boolean isValid = false;
		String  dingAppid=SharedPreferencesUtils.get(PropertiesUtil.DINGDINGAPPID);
		if (!TextUtils.equals(ONLINE_APP_ID, dingAppid)) {
			Toast.makeText(this, "APP_ID 与生成的不匹配", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(ONLINE_SIGNATURE, SignatureCheck.getMD5Signature(this, getPackageName()))) {
			Toast.makeText(this, "签名与线上生成的不符", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}
	public void dingdingShare(String resultdata, CallbackContext callbackContext) {
		// Sends a web page message with title, description and thumbnail URL through DingTalk.
		// title, description, webpageUrl and thumb must all be present; a missing field throws
		// before sending.
		String  dingAppid=SharedPreferencesUtils.get(PropertiesUtil.DINGDINGAPPID);
		// 获取钉钉开放接口实例
		IDDShareApi mIDDShareApi = DDShareApiFactory.createDDShareApi(this, dingAppid, true);
		mIDDShareApi.isDDAppInstalled();
		if(resultdata.contains("title")&&resultdata.contains("description")&&resultdata.contains("webpageUrl")){
			try {
				JSONObject responsejsonObject = new JSONObject(resultdata);
				String title = responsejsonObject.getString("title");
				String description = responsejsonObject.getString("description");
				String webpageUrl = responsejsonObject.getString("webpageUrl");
				String thumbUrl = responsejsonObject.getString("thumb");
				DDWebpageMessage webPageObject = new DDWebpageMessage();
				webPageObject.mUrl = webpageUrl;
				DDMediaMessage webMessage = new DDMediaMessage();
				webMessage.mMediaObject = webPageObject;
				webMessage.mTitle = title;
				webMessage.mContent = description;
				webMessage.mThumbUrl = thumbUrl;

				SendMessageToDD.Req webReq = new SendMessageToDD.Req();
				webReq.mMediaMessage = webMessage;
				mIDDShareApi.sendReq(webReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * QQ分享
	 * @param resultdata
	 * @param callbackContext
	 */
	public void qqShare(String resultdata, CallbackContext callbackContext) {
		// Creates the static Tencent instance on first use with the stored QQ app id. It shares
		// only when isSupportSSOLogin reports support; otherwise a toast asks the user to check
		// the QQ client.
		String  qqId=SharedPreferencesUtils.get(PropertiesUtil.QQAPPID);
		if(mTencent==null){
			mTencent= Tencent.createInstance(qqId, this.getApplicationContext(),getPackageName());
		}
		Boolean ishava = mTencent.isSupportSSOLogin(this);
		if(ishava) {
			if (resultdata.contains("title") && resultdata.contains("description") && resultdata.contains("webpageUrl")) {
				try {

					JSONObject responsejsonObject = new JSONObject(resultdata);
					String title = responsejsonObject.getString("title");
					String description = responsejsonObject.getString("description");
					String webpageUrl = responsejsonObject.getString("webpageUrl");
					Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", description);
					params.putString("targetUrl", webpageUrl);
					mTencent.shareToQQ(this, params, new BaseUiListener());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			Toast.makeText(this, "请检查手机QQ客户端是否安装",Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Every callback is empty, so no share outcome is reported to the page.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWarning(int i) {

		}
	}
	/**
	 * 银联支付参数解析
	 * @param resultdata
	 * @param callbackContext
	 */
	public void upionPay( String resultdata, CallbackContext callbackContext) {
		// Starts UnionPay with the "data" field as the transaction number, in mode "00". payType
		// "3" in CacheData makes onActivityResult treat the next result as this payment's outcome.
		// A blank data field starts nothing and sends no answer.
		CacheData.getInstance().callbackContext = callbackContext;

		//title 卡包名称
		try {
			JSONObject jsonObject = new JSONObject(resultdata);
			if (resultdata.contains("data")) {
				String dataStr = jsonObject.getString("data");
				String titleStr = "title";
				if (resultdata.contains("title")) {
					titleStr = jsonObject.getString("title");
				}
				String methodType = "";
				if (resultdata.contains("methodType")) {
					methodType = jsonObject.getString("methodType");
				}
				String djdm = "";//业务单据代码
				if (resultdata.contains("djdm")) {
					djdm = jsonObject.getString("djdm");
				}
				if (StringUtils.isNotBlank(dataStr)) {
					CacheData.getInstance().payType = "3";
					UPPayAssistEx.startPay(this, null, null, dataStr, "00");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 指纹功能
	 * @param responseData
	 * @param callbackContext
	 */
	private void fingerprintOperation(String responseData, CallbackContext callbackContext) {
		try{
			// Each call first stores the member in CacheData, with clkid and hyid taken from the
			// "member" object, and then branches on func. Example: CheckSupport answers
			// {"support":"1","open":"0"} when the hardware, a secure keyguard and enrolled
			// fingerprints exist but ZhiwenYzLogic reports fingerprint use as off.
			Log.e("payreceiver",responseData);
			JSONObject responsejsonObject = new JSONObject(responseData);
			if(responseData.contains("func")){
				String func = responsejsonObject.getString("func");
				LoginResponse vipMember=new  LoginResponse();
				if(responseData.contains("member")){
					String userJsonStr=responsejsonObject.getString("member");
					JSONObject userResObject = new JSONObject(userJsonStr);
					if(userJsonStr.contains("clkid")){
						vipMember.setClkid(userResObject.getString("clkid"));
					}
					if(userJsonStr.contains("hyid")){
						vipMember.setHyid(userResObject.getString("hyid"));
					}
				}
				String isUseMobile = "";
				if(responseData.contains("isUseMobile")){
					isUseMobile = responsejsonObject.getString("isUseMobile");
				}
				CacheData.getInstance().vipMember=vipMember;

				if("CheckSupport".equals(func)){
					String supportResult ="0";
					String openResult ="0";
					fingerprintUtil = new FingerprintUtil(this);
					if(!fingerprintUtil.isHardwareDetected() || !fingerprintUtil.isKeyguardSecure() || !fingerprintUtil.isHasEnrolledFingerprints()){
						supportResult = "0";
						openResult = "0";
					}else {
						supportResult = "1";
						if(ZhiwenYzLogic.getInstance().yzzhiwenischeck()){
							openResult = "1";
						}else{
							openResult = "0";
						}
					}
					String resJson = "{\"support\":\"" + supportResult + "\",\"open\":\"" + openResult + "\"}";
					LogUtils.d("检测手机是否开启指纹支付数据回调:",resJson);
					callbackContext.success(resJson);
				}else if("FingerprintValid".equals(func)){
					// FingerprintValid answers "1" or "0". FingerprintValid_Pay also answers with
					// the code passed to excutYzm.
					ZhiwenYzLogic.getInstance().openZhiWenpay(func, isUseMobile, this, new ZhiwenYzLogic.ZhiwenPayInter() {
						@Override
						public void pay(boolean canUseZhiwen) {
							callbackContext.success(canUseZhiwen?"1":"0");
						}

						@Override
						public void excutYzm(String yzm) {

						}
					});
				}else if("FingerprintValid_Pay".equals(func)){
					ZhiwenYzLogic.getInstance().openZhiWenpay(func, isUseMobile, this, new ZhiwenYzLogic.ZhiwenPayInter() {
						@Override
						public void pay(boolean canUseZhiwen) {
							callbackContext.success(canUseZhiwen?"1":"0");
						}

						@Override
						public void excutYzm(String yzm) {
							callbackContext.success(yzm);
						}
					});
				}else if("SaveFingerPrint".equals(func)){
					// Adds the current member unless findLoginMemberFromLoginMemberList already
					// finds it, so repeated saves keep a single entry.
					List<LoginResponse> zwkqloginlist = SharedPreferencesUtils.getObject(PropertiesUtil.ZWKQLOGINLIST, null);
					if(zwkqloginlist == null || zwkqloginlist.isEmpty()){
						List<LoginResponse>  vipMembers=new ArrayList<>();
						vipMembers.add(vipMember);
						SharedPreferencesUtils.putObject(PropertiesUtil.ZWKQLOGINLIST,vipMembers);
					}else{
						LoginResponse loginMemberFromLoginMemberList = ZhiwenYzLogic.getInstance().findLoginMemberFromLoginMemberList(zwkqloginlist,vipMember);
						if(loginMemberFromLoginMemberList==null){
							zwkqloginlist.add(vipMember);// 添加当前登录用户
							SharedPreferencesUtils.putObject(PropertiesUtil.ZWKQLOGINLIST,zwkqloginlist);
						}
					}
				}else if("DeleteFingerPrint".equals(func)){
					removeLoginMemberFromZwLoginMemberList();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 从指纹登录列表移除当前登录用户
	 * @return
	 */
	public boolean removeLoginMemberFromZwLoginMemberList(){
		// Compares clkid and hyid, treating null or empty as "", walking from the end of the list.
		// It removes the first match found, saves the list and returns true. It returns false when
		// the list or the member is missing, or when nothing matches. Example: a stored entry with
		// clkid null matches a member whose clkid is "".
		List<LoginResponse> zwkqloginlist = SharedPreferencesUtils.getObject(PropertiesUtil.ZWKQLOGINLIST, null);
		LoginResponse vipMember = CacheData.getInstance().vipMember;
		String clkid1;
		String hyid1;
		if (zwkqloginlist == null || zwkqloginlist.isEmpty()||vipMember==null) {
			return false;
		}
		for(int i = zwkqloginlist.size();i>0;i--){
			LoginResponse vipmemberElement = zwkqloginlist.get(i-1);
			String clkid = (TextUtils.isEmpty(vipmemberElement.getClkid()))?"":vipmemberElement.getClkid();
			String hyid = (TextUtils.isEmpty(vipmemberElement.getHyid()))?"":vipmemberElement.getHyid();
			clkid1=(TextUtils.isEmpty(vipMember.getClkid()))?"":vipMember.getClkid();
			hyid1=(TextUtils.isEmpty(vipMember.getHyid()))?"":vipMember.getHyid();
			if(clkid.equals(clkid1)&&hyid.equals(hyid1)){
				zwkqloginlist.remove(vipmemberElement);
				SharedPreferencesUtils.putObject(PropertiesUtil.ZWKQLOGINLIST,zwkqloginlist);
				return true;
			}
		}
		return false;
	}
	/**
	 *  查看附件
	 */
	public void accessoryLook(String result, CallbackContext callbackContext) {
		//解析JSON
		try {
			// Only the first fjjh entry is used, and its "origin" field is required. When fjlx is
			// blank, the text after the last dot of tpdz becomes the type, so ".../report.pdf"
			// gives "pdf". When address, type and name are all present, the attachment is stored
			// and opened after the storage check.
			JSONObject responsejsonObject = new JSONObject(result);
			JSONArray tpjh = responsejsonObject.getJSONArray("fjjh");
			if (tpjh != null && tpjh.length() > 0) {
				JSONObject pictureJsonObject = (JSONObject) tpjh.get(0);
				String tpdz = pictureJsonObject.getString("tpdz");
				String fjlx = pictureJsonObject.getString("fjlx");
				String fjmc = pictureJsonObject.getString("fjmc");
                String urlorgion=pictureJsonObject.getString("origin");
				String cook=appView.getCookieManager().getCookie(urlorgion);
				if(StringUtils.isNotBlank(cook)){
					String []cookieResult=cook.split(";");
					for(int i=0;i<cookieResult.length;i++){
						String   item=cookieResult[i];
						if(StringUtils.isNotBlank(item)&&item.contains("FCC_SESSION")){
							SharedPreferencesUtils.put(TravelLogic.COOKIE_KEY,item);
							break;
						}
					}
				}
				if (StringUtils.isBlank(fjlx) && StringUtils.isNotBlank(tpdz)) {
					String[] tpArr = tpdz.split("\\.");
					if (tpArr.length > 1) {
						fjlx = tpArr[tpArr.length - 1];
					}
				}
				if (StringUtils.isNotBlank(tpdz) && StringUtils.isNotBlank(fjlx) && StringUtils.isNotBlank(fjmc)) {
					sceneryDetailsPicture = new SceneryDetailsPicture();
					sceneryDetailsPicture.setTpdz(tpdz);
					sceneryDetailsPicture.setTplx(fjlx);
					sceneryDetailsPicture.setTpmc(fjmc);
					checkFilesSdCardPermission(filesCallback);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkFilesSdCardPermission(PermissionsResultCallback callBack) {
		// Below Android M (API 23) permissions are granted at install, so the callback gets true
		// at once. Otherwise it calls back true when both storage permissions are held; if not,
		// permissionsAlert explains and then requests them under FILIS_ACCESS_COARSE_WRITE.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			final String[] PERMISSION = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
			};
			if (ActivityCompat.checkSelfPermission(CacheData.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&
					ActivityCompat.checkSelfPermission(CacheData.context, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
					) {
				if(callBack!=null){
					callBack.resultCallback(true);
				}
			} else {
				String msg = "为了更方便您机票改签、申请报销时上传附件，我们会在您授权同意后获取您的照片、媒体内容和文件权限";
				permissionsAlert(this, msg, FILIS_ACCESS_COARSE_WRITE,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityCompat.requestPermissions((Activity) CacheData.context, PERMISSION, FILIS_ACCESS_COARSE_WRITE);
					}
				});
			}

		}else{
			if(callBack!=null){
				callBack.resultCallback(true);
			}
		}
	}
	public void  thirdPay(String resultdata, CallbackContext callbackContext) {
		// Fills a PayInfo from the fields present and branches on payType. "1" is Alipay through
		// AlipayTools, which sends the result code back as JSON. "2" is WeChat pay, answered later
		// through the callback parked in CacheData. "3" is UnionPay with tradeNO as the
		// transaction number. "4" does nothing, "5" opens the bank app and "6" opens a WeChat mini
		// program. A missing payType throws, and the exception is only printed.
		try {
			JSONObject responsejsonObject = new JSONObject(resultdata);
			PayInfo  info=new PayInfo();
			if (resultdata.contains("tradeNO") ) {
				String tradeNO = responsejsonObject.getString("tradeNO");
				info.setOut_trade_no(tradeNO);
			}
			if(resultdata.contains("payFlow") ){
				String payFlow=responsejsonObject.getString("payFlow");
				info.setPayFlow(payFlow);
			}
			if (resultdata.contains("payCode") ) {
				String payCode = responsejsonObject.getString("payCode");
				info.setDjdm(payCode);
			}
			if (resultdata.contains("userName") ) {
				String userName = responsejsonObject.getString("userName");
				info.setUserName(userName);
			}
			if (resultdata.contains("path") ) {
				String path = responsejsonObject.getString("path");
				info.setPath(path);
			}
			// payFlow "1" skips the merchant fields, leaving them unset in PayInfo.
			if(!("1".equals(info.getPayFlow()))) {
				if (resultdata.contains("partner")) {
					String partner = responsejsonObject.getString("partner");
					info.setShh(partner);
				}
				if (resultdata.contains("seller")) {
					String seller = responsejsonObject.getString("seller");
					info.setSkzh(seller);
				}
				if (resultdata.contains("privatekey")) {
					String privatekey = responsejsonObject.getString("privatekey");
					info.setKey(privatekey);
				}
				if (resultdata.contains("productName")) {
					String productName = responsejsonObject.getString("productName");
					info.setSubject(productName);
				}
				if (resultdata.contains("productDescription")) {
					String productDescription = responsejsonObject.getString("productDescription");
					info.setBody(productDescription);
				}

				if (resultdata.contains("amount")) {
					String amount = responsejsonObject.getString("amount");
					info.setPrice(amount);
				}
				if (resultdata.contains("notifyURL")) {
					String notifyURL = responsejsonObject.getString("notifyURL");
					info.setHddz(notifyURL);
				}
			}
			String payType = responsejsonObject.getString("payType");
			//调用返回的方法
			if ("1".equals(payType)) {
				new AlipayTools(this, info, new AlipayTools.PayCallBack() {
					@Override
					public void execut(String resultcode) {
						LogUtils.e("execut",resultcode);
						PayResultInfo resultinfo = new PayResultInfo();
						resultinfo.setPayType(payType);
						resultinfo.setPayResultCode(resultcode);
						resultinfo.setPayResult("");
						String toJson = SimpleJsonUtils.toJson(resultinfo);
						LogUtils.e("toJson",toJson);
						callbackContext.success(toJson);
					}
				}).toPay();
				//---------------微信支付--------------------
			} else if ("2".equals(payType)) {
				CacheData.getInstance().callbackContext = callbackContext; //如果需要回调，把callback 穿进去
				IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
				iwxapi.registerApp(SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID));
				boolean result = iwxapi.sendReq(WechatUtil.genPayReq(info));
				LogUtils.e("TAG", "sendReq" + result);
				// If WeChat refuses the request, the page gets an empty error at once; otherwise
				// the answer comes later through CacheData.
				if (!result) {
					callbackContext.error("");
				}
				//---------------银联支付--------------------
			} else if ("3".equals(payType)) {
				CacheData.getInstance().payType = payType; //如果需要回调，把callback 穿进去
				CacheData.getInstance().callbackContext = callbackContext; //如果需要回调，把callback 穿进去
				if (StringUtils.isNotBlank(info.getOut_trade_no())) {
					UPPayAssistEx.startPay(this, null, null, info.getOut_trade_no(), "00");
				}
			} else if ("4".equals(payType)) {
				//首信易  不做处理
			}else if("5".equals(payType)){//招商银行掌上生活支付
				CacheData.getInstance().callbackContext = callbackContext; //如果需要回调，把callback 穿进去
				// For "5" the trade number holds parts joined by "||", and only the first part
				// goes to the bank app: "abc||def" sends "abc". Without "||" nothing starts.
				if(StringUtils.isNotBlank(info.getOut_trade_no())&&info.getOut_trade_no().contains("||")){
					String[] split = info.getOut_trade_no().split("\\|\\|");
					callCMBApp(split[0]);
				}
			}else if("6".equals(payType)){//微信小程序支付
				String appId = SharedPreferencesUtils.get(PropertiesUtil.WX_APP_ID);
				IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = info.getUserName(); // 填小程序原始id
				req.path = info.getPath();                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
				req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
				api.sendReq(req);
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	//本地日历备忘录通知，先申请权限
	public void localNotifty(String responseData, CallbackContext callbackContext) {
		// Calendar flow: once calendar read and write are granted, requestPermissionsSuccess calls
		// schedule with this data.
		COMMON_ACCESS_PERMISSION=CALENDAR_ACCESS_READ_WRITE;
		permissionHelper = new PermissionHelper(this, responseData, callbackContext,this);
		permissionHelper.requestPermissions();
	}
	//相机
	public void cameraNotifty(String responseData, CallbackContext callbackContext) {
		// Photo flow: once storage is granted, requestPermissionsSuccess calls photoPicker with
		// this data.
		COMMON_ACCESS_PERMISSION=CAMERA_ACCESS_READ_WRITE;
		permissionHelper = new PermissionHelper(this, responseData, callbackContext,this);
		permissionHelper.requestPermissions();
	}
	/**
	 * 操作CookId
	 * @param data
	 * @param callbackContext
	 */
	private void operateCookId(String data,CallbackContext callbackContext){
		// A small key-value store for the page, backed by shared preferences. Type "set" stores
		// value under key when both are non-blank; type "get" answers with the stored value.
		// Example: {"type":"get","key":"k"} answers with whatever was set under k.
		try{
			JSONObject responsejsonObject=new JSONObject(data);
			String type=responsejsonObject.getString("type");//get set
			if("set".equals(type)){
				if(data.contains("value") &&data.contains("key")){
					String key=responsejsonObject.getString("key");
					String cookId=responsejsonObject.getString("value");
					if(StringUtils.isNotBlank(key)&&StringUtils.isNotBlank(cookId)){
						SharedPreferencesUtils.put(key, cookId );
					}
				}
			}else if("get".equals(type)){
				if(data.contains("key")){
					String key=responsejsonObject.getString("key");
					if(StringUtils.isNotBlank(key)){
						String  cookId=SharedPreferencesUtils.get(key);
						LogUtils.e("COOKID","cookId====="+cookId);
						callbackContext.success(cookId);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	//发送短信权限申请
	private void sendMsgNotify(String resultData, CallbackContext callbackContext) {
		// SMS flow: once SEND_SMS is granted, requestPermissionsSuccess only answers "success".
		COMMON_ACCESS_PERMISSION=SENDSMS_ACCESS_READ_WRITE;
		permissionHelper = new PermissionHelper(this, resultData, callbackContext,this);
		permissionHelper.requestPermissions();
	}
	/**
	 * 添加日历事件
	 * @param context The context
	 * @param title Event title
	 * @param meetingName Event description
	 * @param startTime Start time
	 */
	private void staticAddCalendarEvent(Context context, String title, String meetingName, long startTime) {

		// Needs a calendar account from CalendarUtil, and a negative id ends the method silently.
		// The event lasts two hours (startTime plus 7,200,000 ms) in the default time zone and
		// gets one alert reminder at its start (0 minutes). If either insert returns null,
		// addCalendarEvent passes the event to the calendar editor instead. Without write access
		// it only explains and requests that access, adding nothing.
		int calID = CalendarUtil.checkAndAddCalendarAccount(context);
		if (calID < 0) {
			// 获取日历账户错误
			return;
		}
		Calendar beginC = Calendar.getInstance();
		beginC.setTimeInMillis(startTime);
		Calendar endC = Calendar.getInstance();
		long endTime = startTime + 2*1000*60*60;
		endC.setTimeInMillis(endTime);
		// 添加日历事件
		ContentValues event = new ContentValues();
		TimeZone tz = TimeZone.getDefault();
		event.put(CalendarContract.Events.DTSTART, beginC.getTimeInMillis());
		event.put(CalendarContract.Events.DTEND, endC.getTimeInMillis());
		event.put(CalendarContract.Events.TITLE, title);
		event.put(CalendarContract.Events.DESCRIPTION, meetingName);
		event.put(CalendarContract.Events.CALENDAR_ID, calID);
		event.put(CalendarContract.Events.EVENT_LOCATION, "");
		event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
		event.put(CalendarContract.Events.GUESTS_CAN_MODIFY, true);
		event.put(CalendarContract.Events.HAS_ALARM, 1);
		String[] PERMISSION = new String[]{
				Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_CALENDAR};
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
			if (newEvent == null) {
				addCalendarEvent(context,title,meetingName,startTime);
			} else {
				ContentValues values = new ContentValues();
				String myEventsId = newEvent.getLastPathSegment();
				values.put(CalendarContract.Reminders.MINUTES, 0);
				values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(myEventsId));
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				Uri newReminder = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
				if (newReminder == null) {
					addCalendarEvent(context,title,meetingName,startTime);
				}
			}
		} else {
			String msg = "为了向您提供临近行程提醒服务，我们会在您授权同意后获取可读取/写入您日历的权限";
			permissionsAlert(this, msg, CALENDAR_ACCESS_READ_WRITE,new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityCompat.requestPermissions((Activity) CacheData.context, PERMISSION, CALENDAR_ACCESS_READ_WRITE);
				}
			});
		}
	}

	private void addCalendarEvent(Context context,String title, String meetingName, long startTime) {
		// Fallback that opens a calendar app's insert screen, prefilled with the same two-hour
		// window; it does nothing when no activity handles the intent.
		Calendar beginC = Calendar.getInstance();
		beginC.setTimeInMillis(startTime);
		Calendar endC = Calendar.getInstance();
		long endTime = startTime + 2*1000*60*60;
		endC.setTimeInMillis(endTime);
		Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, meetingName)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, "");
		calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginC.getTimeInMillis());
		calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endC.getTimeInMillis());
		calendarIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
		if (calendarIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(calendarIntent);
		}
	}
	/**
	 * 删除日历事件
	 * @param context The context
	 * @param title Event title to delete, if has the same title
	 */
	public void deleteCalendarEvent(Context context, String title) {
		// Deletes every event, across all calendars, whose title equals the given one; an empty
		// title deletes nothing. The finally block closes the cursor, including on the early
		// return.
		final String[] PERMISSION = new String[]{
				Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_CALENDAR
		};
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			String msg = "为了向您提供临近行程提醒服务，我们会在您授权同意后获取可读取/写入您日历的权限";
			permissionsAlert(this, msg, CALENDAR_ACCESS_READ_WRITE,new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityCompat.requestPermissions((Activity) CacheData.context, PERMISSION, CALENDAR_ACCESS_READ_WRITE);
				}
			});
		} else {
			Cursor eventCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
			if (null == eventCursor) return;
			try {
				if (eventCursor.getCount() > 0) {
					// 查询该账户所有日历的事件
					eventCursor.moveToFirst();
					while (!eventCursor.isAfterLast()) {
						String kxwEventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
						if (!TextUtils.isEmpty(title)) {
							if (title.equals(kxwEventTitle)) {
								// 删除对应的日历事件
								int eventId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
								Uri deleteEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
								int i = context.getContentResolver().delete(deleteEventUri, null, null);
								if (-1 == i) return;
							}
						}
						eventCursor.moveToNext();
					}
				}
			} finally {
				if (null != eventCursor) {
					eventCursor.close();
				}
			}
		}
	}
	public void schedule(String responseData, CallbackContext callbackContext) {
		// opt "I" adds an event. "U" deletes events titled lzybt and then adds the new one, but
		// only when lzybt is present. "D" deletes by lzbt. lzsj must match yy-MM-dd HH:mm:ss with
		// a two-digit year; otherwise the ParseException is printed and nothing changes.
		try {
			JSONObject responsejsonObject = new JSONObject(responseData);
			if (responseData.contains("opt")){
				String opt = responsejsonObject.getString("opt");
				if ("I".equals(opt)){
					String lzbt = responsejsonObject.getString("lzbt");
					String lznr = responsejsonObject.getString("lznr");
					String lzsj = responsejsonObject.getString("lzsj");
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
					java.util.Date date = sdf.parse(lzsj);
					staticAddCalendarEvent(this, lzbt, lznr, date.getTime());

				} else if ("U".equals(opt)){
					if (responseData.contains("lzybt")){
						String lzbt = responsejsonObject.getString("lzbt");
						String lznr = responsejsonObject.getString("lznr");
						String lzybt = responsejsonObject.getString("lzybt");
						String lzsj = responsejsonObject.getString("lzsj");
						SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
						java.util.Date date = sdf.parse(lzsj);
						deleteCalendarEvent(this, lzybt);
						staticAddCalendarEvent(this, lzbt, lznr, date.getTime());
					}
				} else if ("D".equals(opt)){
					String lzbt = responsejsonObject.getString("lzbt");
					deleteCalendarEvent(this, lzbt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {

			e.printStackTrace();
		}
	}
	private void callCMBApp(String jsonResult) {
		// Opens the bank app through its URL scheme, with the trade value appended as is as
		// jsonRequestData. If no app handles the scheme, startActivity throws and the exception is
		// only logged.
		String action = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200007&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here&charset=utf-8&jsonRequestData="+jsonResult;
		try {
			Intent intent = new Intent();
			Uri uri = Uri.parse(action);
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			MainActivity.this.startActivity(intent);
		} catch (Exception ex) {

			Log.d(TAG, "Exception", ex);
		}
	}
	/**
	 * 检测更新 如果是 DOOSAN 项目则不检测更新 直接跳过
	 */
	public void checkAppUpdate () {
		// Runs UpdateApkLogic.updateApk off the main thread, except for one compid, which never
		// checks for updates.
		String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		if (!"DOOSAN".equals(compid)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UpdateApkLogic.updateApk(MainActivity.this, false);
				}
			}).start();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PermissionHelper gets each result first. Only when there is no helper, or it returns
		// false, does the switch run and is super called. PERMISSIONS_REQUEST_CODE resumes Alipay
		// authorisation with the parked data only when every permission was granted; an empty
		// result counts as denied.
		if(permissionHelper==null||!permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)){
			switch (requestCode) {
				case PERMISSIONS_REQUEST_CODE:
					boolean isok = true;
					if (grantResults.length == 0) {
						isok = false;
					}
					for (int i : grantResults) {
						if (i == PackageManager.PERMISSION_DENIED) {
							isok = false;
						}
					}
					if (isok) {
						//调用返回的方法
						aliCompaneyPay(CacheData.getInstance().data, CacheData.getInstance().callbackContext);
					}
					break;
				// Result of the update logic's own request: its continue callback gets true only
				// when every permission was granted.
				case UpdateApkLogic.ACCESS_COARSE_WRITE:
					if (grantResults.length > 0) {
						boolean isOk = true;
						for (int i1 = 0; i1 < grantResults.length; i1++) {
							int result = grantResults[i1];
							if (result != PackageManager.PERMISSION_GRANTED) {
								isOk = false;
							}
						}
						if (isOk) {
							UpdateApkLogic.contunecallback.execut(true);
						} else {
							UpdateApkLogic.contunecallback.execut(false);
						}
					} else {
						UpdateApkLogic.contunecallback.execut(false);
					}
					break;
				case 0:
					if (grantResults.length > 0) {
						boolean isOk = true;
						for (int i1 = 0; i1 < grantResults.length; i1++) {
							int result = grantResults[i1];
							if (result != PackageManager.PERMISSION_GRANTED) {
								isOk = false;
							}
						}
					}
					break;
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public int getPermissionsRequestCode() {
		// PermissionHelper asks for the code last set by one of the request handlers.
		return COMMON_ACCESS_PERMISSION;
	}
	@Override
	public String getPermissionsExplain(){
		// Each explanation and permission list pairs with the flow that set
		// COMMON_ACCESS_PERMISSION; any other code gives an empty text and no permissions.
		if(COMMON_ACCESS_PERMISSION==CALENDAR_ACCESS_READ_WRITE){
			return "为了向您提供临近行程提醒服务，我们会在您授权同意后获取可读取/写入您日历的权限";
		}else if(COMMON_ACCESS_PERMISSION==CAMERA_ACCESS_READ_WRITE){
			return "为了更方便您机票改签、申请报销时上传附件，我们会在您授权同意后获取您的照片、媒体内容和文件权限";
		}else if(COMMON_ACCESS_PERMISSION==SENDSMS_ACCESS_READ_WRITE){
			return "为保障体验，将获取您的短信权限，使您能正常使用发送短信功能";
		}else if(COMMON_ACCESS_PERMISSION==PICTRUE_ACCESS_SAVE){
			return "为了更方便您保存图片，我们会在您授权同意后获取您的照片、媒体内容和文件权限";
		}
		return "";
	}
	@Override
	public String[] getPermissions(){
		if(COMMON_ACCESS_PERMISSION==CALENDAR_ACCESS_READ_WRITE){
			return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		}else if(COMMON_ACCESS_PERMISSION==CAMERA_ACCESS_READ_WRITE){
			return new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
		}else if(COMMON_ACCESS_PERMISSION==SENDSMS_ACCESS_READ_WRITE){
			return new String[]{
					Manifest.permission.SEND_SMS};
		}else if(COMMON_ACCESS_PERMISSION==PICTRUE_ACCESS_SAVE){
			return new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		return new String[]{};
	}
	@Override
	public void requestPermissionsSuccess(String resultData,CallbackContext callbackContext){
		// Continuation after all permissions are granted, chosen by the same static code and using
		// the data and callback given to PermissionHelper.
		if(COMMON_ACCESS_PERMISSION==CALENDAR_ACCESS_READ_WRITE){
			schedule(resultData,callbackContext);
		}else if(COMMON_ACCESS_PERMISSION==CAMERA_ACCESS_READ_WRITE){
			photoPicker(resultData,callbackContext);
		}else if(COMMON_ACCESS_PERMISSION==SENDSMS_ACCESS_READ_WRITE){
			callbackContext.success("success");
		}else if(COMMON_ACCESS_PERMISSION==PICTRUE_ACCESS_SAVE){
			savePicture(resultData,callbackContext);
		}
	}
	@Override
	public void requestPermissionsFail() {
		// Denials only show a toast; the page gets no answer for these flows.
		if (COMMON_ACCESS_PERMISSION == CALENDAR_ACCESS_READ_WRITE) {
			Toast.makeText(MainActivity.this, "您拒绝了日历权限，提醒功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
		}  else if (COMMON_ACCESS_PERMISSION == CAMERA_ACCESS_READ_WRITE) {
			Toast.makeText(MainActivity.this, "您拒绝了存储权限，相册功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
		}else if (COMMON_ACCESS_PERMISSION == SENDSMS_ACCESS_READ_WRITE) {
			Toast.makeText(MainActivity.this, "您拒绝了短信权限，发送短信功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
		}else if (COMMON_ACCESS_PERMISSION == PICTRUE_ACCESS_SAVE) {
			Toast.makeText(MainActivity.this, "您拒绝了存储权限，保存图片功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
		}

	}
    /**
     * Codes the page can send as outputType. fromValue maps 0 and 1, and throws
     * IllegalArgumentException for any other number, such as 2.
     */
    public enum OutputType {

        /**
         * Indicates that images should be returned as a file URI.
         */
        FILE_URI(0),

        /**
         * Indicates that images should be returned as a bas64-encoded string.
         */
        BASE64_STRING(1);

        int value;
        OutputType(int value){
            this.value = value;
        }

        public static MainActivity.OutputType fromValue(int value) {
            for (MainActivity.OutputType m : MainActivity.OutputType.values()) {
                if (m.value == value) {
                    return m;
                }
            }
            throw new IllegalArgumentException("Invalid enum value specified");
        }
    }

	private static boolean setHuaweiBadge(int nums, Context context)  {
		// Sets the app icon badge through a launcher content provider's change_badge call, passing
		// package, launcher class and count. It returns true once the call has been made, and
		// false when no launcher class is found or the call throws.
		boolean boo = false;
		try {
			String launchClassName = getLauncherClassName(context);
			if (!TextUtils.isEmpty(launchClassName)) {
				Bundle localBundle = new Bundle();
				localBundle.putString("package", context.getPackageName());
				localBundle.putString("class", launchClassName);
				localBundle.putInt("badgenumber", nums);
				context.getContentResolver().call(
						Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
						"change_badge", null, localBundle);
				boo = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boo;
	}
	private static String getLauncherClassName(Context context) {
		// The launcher class comes from the package's launch intent; when there is none the result
		// is "".
		ComponentName launchComponent = getLauncherComponentName(context);
		return launchComponent == null ? "" : launchComponent.getClassName();
	}
	private static ComponentName getLauncherComponentName(Context context) {
		Intent intent =
				context.getPackageManager().getLaunchIntentForPackage(context
						.getPackageName());
		return intent != null ? intent.getComponent() : null;
	}


	private void initReceiver(){
		// Registers netReceiver for connectivity, ethernet and Wi-Fi broadcasts; onDestroy
		// unregisters it.
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
		networkFilter.addAction("android.net.ethernet.STATE_CHANGE");
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		networkFilter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(netReceiver, networkFilter);
	}

	private void setTag(String compidtag){
		// 可以设置多个 Tag, 在这个地方只是简单的设置一个 tag
		Set<String> tagSet = new LinkedHashSet<String>();

		// The tag set holds only the compid. Sending through mHandler queues the JPush call on the
		// main thread's looper.
		tagSet.add(compidtag);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				case MSG_SET_TAGS:
					JPushInterface.setAliasAndTags(getApplicationContext(),null, (Set<String>) msg.obj, mTagsCallback);
					break;

			}
		}
	};

	/**
	 * Only logs the result: 0 is success, and 6002 is a timeout whose message advises retrying
	 * after 60 seconds. Nothing here retries.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					LogUtils.d(logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					LogUtils.d(logs);
					break;
				default:
					logs = "Failed with errorCode = " + code;
					LogUtils.d(logs);
			}
		}

	};

	/**
	 * Logs alias results the same way as mTagsCallback.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					LogUtils.d(logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					LogUtils.d(logs);
					break;

				default:
					logs = "Failed with errorCode = " + code;
					LogUtils.d(logs);
			}
		}

	};
	//连续两次按返回键退出
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms end the process with System.exit(0); the first press
		// only shows a toast and records its time. Presses at 0 ms and 1500 ms exit; presses at 0
		// ms and 2500 ms only show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime < 2000) {//两次按键间隔小于2秒则退出
				System.exit(0);// 这里比较粗暴，直接退出虚拟机
			} else {
				Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While isActiveBack is false, each back-key release with repeat count 0 is consumed and
		// sent to the page's androidBackAction. Press events and all other keys pass to super. The
		// argument is "11" followed by a random number, so 0.42 gives "110.42" and consecutive
		// calls differ.
		boolean upAction=false;
		int action=event.getAction();
		if(action==KeyEvent.ACTION_UP){
			upAction=true;
		}else{
			upAction=false;
		}
		if(!isActiveBack&&upAction&&event.getRepeatCount()==0&&event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			runOnUiThread(new Runnable() {//所有的和h5交互的老式需要时刻保证都是跑在主线程中去
				@Override
				public void run() {
					double value = Math.random();
					String url = "javascript:androidBackAction('11" + value + "')";
					loadUrl(url);
		    	}
		    });
			return true;
	    }else{
			return super.dispatchKeyEvent(event);
		}
	}
	public void openCameraSetting(){
		// Builds the camera-permission dialog once and reuses it; later calls only show it again
		// when it is hidden. The settings button opens this app's details page in system settings.
		if(dialog==null){
			dialog=  new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("无法使用相机功能，请打开相机权限。")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Toast.makeText(MainActivity.this, "您拒绝了相机服务，相机功能将不能正常使用，您可以去设置页面重新授权", Toast.LENGTH_LONG).show();
						}
					})
					.setPositiveButton("设置",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
							i.setData(uri);
							startActivity(i);

						}
					})
					.setCancelable(false)
					.create();
			dialog.show();

		}else{
			if(!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	private String buildTransaction(final String type) {
		// Transaction id for a share: the type followed by the current milliseconds, or only the
		// milliseconds when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		//防劫持页面显示
		AntiHijackingUtils.getinstance().onResume();
		super.onResume();
	}
	@Override
	protected void onPause() {
		//防劫持页面隐藏
		AntiHijackingUtils.getinstance().onPause(this);
		super.onPause();
		Log.e("生命周期","onPause");
	}

	@Override
	public void onDestroy(){
		try{
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// This happens to wxReceiver when initSdkData never ran, and the empty catch lets
			// super.onDestroy still run.
			if(netReceiver!=null){
				unregisterReceiver(netReceiver);
			}
			if(wxReceiver!=null){
				unregisterReceiver(wxReceiver);
			}
		}catch(Exception e){

		}

		super.onDestroy();
	}

	public static boolean isFastClick() {
		// Example: taps at 10,000 ms and 11,500 ms are 1,500 ms apart, which is less than 2,000,
		// so the second tap returns true. A tap at 14,000 ms is then 2,500 ms after the last call
		// and returns false.
		boolean flag=true;
		long currentClickTime=System.currentTimeMillis();
		if ((currentClickTime-lastClickTime)>=MIN_DELAY_TIME){//两次点击超出最大的时间间隔的话 则不当做是快速点击
			flag=false;
		}
		lastClickTime=currentClickTime;
		return flag;
	}

	public void permissionsAlert(Context context, String msg, int mark, View.OnClickListener clickListener) {
		// Shows the explanation at most once per mark. The mark is looked up in the
		// APPPERMISSIONMARK list and, when absent, saved with value "1" before the dialog appears.
		// The positive button dismisses the dialog and runs clickListener, which makes the
		// request; the negative button only dismisses. Once a mark is saved, later calls show
		// nothing and run no listener.
		boolean isShowDialog = false;
		List<PermissionMark> list = SharedPreferencesUtils.getObject(PropertiesUtil.APPPERMISSIONMARK, null);

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				PermissionMark bean = list.get(i);
				if((mark+"").equals(bean.getKey()) && "1".equals(bean.getValue())){
					isShowDialog = true;
				}
			}
		}
		if (!isShowDialog){
			if (list == null) {
				list = new ArrayList<>();
			}
			PermissionMark permissionMark1 = new PermissionMark();
			permissionMark1.setKey(mark+"");
			permissionMark1.setValue("1");
			list.add(permissionMark1);
			SharedPreferencesUtils.putObject(PropertiesUtil.APPPERMISSIONMARK,list);
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle("说明");
			alertDialog.setMessage(msg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					clickListener.onClick(null);
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});
			alertDialog.show();
		}
	}


	/**
	 * true means the storage permissions are held, or that the device is below Android M (API 23).
	 */
	public interface PermissionsResultCallback{
		public  void  resultCallback(boolean isOk);
	}

	// 每次重试都需要新的 TimerTask，已调度过的任务不能再次调度
	private TimerTask createRequestTask() {
		// Each task makes one GET to launchUrl, counts the try in reqNum, and posts what 1 on
		// success or 2 on failure to handler.
		return new TimerTask() {
			@Override
			public void run() {
				Util.requestGet(launchUrl,new HashMap<String,String>(),new RequestCallBack() {
					@Override
					public void execut(boolean isSuccess) {
						reqNum =reqNum+1;
						Message message=new Message();
						if(isSuccess){
							message.what=1;
						}else{
							message.what=2;
						}
						handler.sendMessage(message);
					}
				});
			}
		};
	}

    private void loadUrlToH5Page() {
        // Checks reachability before loading. For the first compid, the first probe runs after
        // 3000 ms on timer and handler manages the retries. For the second, one GET on a new
        // thread loads launchUrl on success; otherwise a VPN login prompt appears whose button
        // closes the activity.
        String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		if("HAJJ".equals(compid)){
			task = createRequestTask();
			timer.schedule(task, 3000);
		}else if("SZPT".equals(compid)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Util.requestGet(launchUrl, new HashMap<>(), new RequestCallBack() {
						@Override
						public void execut(boolean isSuccess) {
							 if(isSuccess){
								 loadUrl(launchUrl);
                             }else{
                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         try {
                                             AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                                             dlg.setMessage("请先登录VPN");
                                             dlg.setTitle("温馨提示");
                                             dlg.setCancelable(false);
                                             dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialogInterface, int i) {
                                                     dialogInterface.dismiss();
                                                     finish();
                                                 }
                                             });
                                             dlg.create();
                                             dlg.show();
                                         } catch (Exception e) {
                                             finish();
                                         }

                                     }
                                 });
                             }
						}
					});
				}
			}).start();
		}
    }
	/**
	 * Counts finished probes starting from 1, and handler stops retrying once it passes 3. A
	 * failure makes it 2 and retries, another makes it 3 and retries, and a third makes it 4 and
	 * shows the dialog, so there are three probes in all.
	 */
	private int reqNum = 1;
	/**
	 * Shared by all probes. It is cancelled on success or after the last failure, and a cancelled
	 * Timer cannot schedule again.
	 */
	private  final Timer timer = new Timer();
	/**
	 * Runs on the main thread. what 1 loads launchUrl and stops the timer. Any other value retries
	 * at once or, after three tries, shows a no-network dialog whose button finishes the activity.
	 */
	Handler handler =new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1) {
				loadUrl(launchUrl);
				timer.cancel();
			}else{
				if(reqNum>3){
					timer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
								dlg.setMessage("无网络连接");
								dlg.setTitle("温馨提示");
								dlg.setCancelable(false);
								dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										finish();
									}
								});
								dlg.create();
								dlg.show();
							} catch (Exception e) {
								finish();
							}

						}
					});
				}else {
					task = createRequestTask();
					timer.schedule(task, 0);
				}
			}

			super.handleMessage(msg);
		}
	};


	/**
	 * Result hook for Util.requestGet; the callers above treat true as the launch URL being
	 * reachable.
	 */
	public interface RequestCallBack{
	    public void execut(boolean isSuccess);
    }
	private void checkSign() {
		// When Util.checkSign fails, a dialog that cannot be cancelled asks the user to download
		// from the official channel and closes the activity on OK.
		Boolean resultFlag = Util.checkSign();
		if(!resultFlag){
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("请前往官方渠道下载正版 app");
			dlg.setTitle("温馨提示");
			dlg.setCancelable(false);
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					finish();
				}
			});
			dlg.create();
			dlg.show();
		}
	}
	//root检测
	private void checkRoot() {
		// When RootUtil reports a rooted device, the user chooses: the negative button finishes
		// the activity, the positive one only dismisses the dialog.
		boolean deviceRooted = RootUtil.isDeviceRooted();
		if (deviceRooted){
			AlertDialog.Builder  dlg = new AlertDialog.Builder(this);
			dlg.setMessage("尊敬的用户，检测到该设备已经被ROOT，可能存在安全隐患，是否继续访问本应用？如果继续访问，请检查是否有不安全程序运行。");
			dlg.setTitle("温馨提示");
			dlg.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			dlg.setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			dlg.create();
			dlg.show();
		}
	}
}
