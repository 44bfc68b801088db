/*
 * Holds the fixed action-name strings, one per native feature such as local storage, photo
 * picking, sharing, payment, navigation and push badges. Code elsewhere compares incoming names
 * against these values, so a value must match the caller's string character for character. A
 * field's name does not always mirror its value: NATIVE_WXINVOICE holds "Native_GetPostInfo" and
 * NATIVE_PUSHNumber holds "Native_GetBadgeNum".
 */
package cn.fenritor.vip.ui.tjhk.utils;

public class CordovaMethodConstant {

    //本地存储
    public static final String NATIVE_LOCALSTORAGE = "Native_LocalStorage";
    //拍照上传
    public static final String NATIVE_PHOTOPICKER = "Native_GetImagePicker";
    //微信分享
    public static final String NATIVE_WXSHARE = "Native_WeChatShare";
    //QQ分享
    public static final String NATIVE_QQSHARE = "Native_QQShare";
    //钉钉分享
    public static final String NATIVE_DINGDINGSHARE = "Native_DingDingShare";
    //发送短信
    public static final String NATIVE_SENDMSG = "Native_SendMsg";
    //打开第三方App
    public static final String NATIVE_OPENTHIRDAPP = "Native_OpenThirdApp";
    //地图导航
    public static final String NATIVE_NAVIGATION = "Native_Navigation";
    //银联支付接口
    public static final String NATIVE_UPPAY = "Native_UPPay";
    //企业微信
    public static final String NATIVE_WXWORK = "Native_Wxwork";
    /**
     * Unlike the upper-case constants above, this field's name is spelled exactly like its value.
     */
    public static final String Native_AD_LoginLoadFinish = "Native_AD_LoginLoadFinish";
    //获取支付宝授权码
    public static final String Native_GetAlipayAuthCode ="Native_GetAlipayAuthCode";
    //保存图片
    public static final String NATIVE_SAVEPICTURE ="Native_SavePicture";
    //本地通知
    public static final String NATIVE_LOCALNOTIFICATION ="Native_LocalNotification";
    //推送角标
    public static final String NATIVE_PUSHNumber ="Native_GetBadgeNum";
    //推送结束
    public static final String NATIVE_PUSHFISNISH ="Native_PushFisnish";
    //支持开票
    public static final String NATIVE_WXINVOICE ="Native_GetPostInfo";
    //第三方支付
    public static final String NATIVE_THIRDPAY ="Native_ThirdPay";
    //协议
    public static final String NATIVE_AGREEMENT ="Native_Agreement";
    //物理返回
    public static final String NATIVE_HANDLEBACKACTIVE ="Native_HandleBackActive";
    //指纹认证
    public static final String NATIVE_FINGERPRINTS = "Native_FingerPrints";
    //附件查看
    public static final String NATIVE_ACCESSORYLOOK="Native_AccessoryLook";
}
