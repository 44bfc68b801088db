/*
 * Decides whether fingerprint confirmation is used for a payment, and runs that check. The shared
 * instance from getInstance first checks that the device has a sensor, a secure lock screen and
 * enrolled prints. It then either hands straight to the phone-code path through
 * ZhiwenPayInter.excutYzm, reports pay(false), or shows a dialog that drives FingerprintUtil and
 * reports pay(true) on a match. Whether fingerprint pay is enabled comes from a saved list of
 * login records matched against CacheData.vipMember. A daily failure record under
 * PropertiesUtil.ZWDJSJ, stored as a date and a count, feeds the freeze checks. Those checks run
 * only while djgnisopen returns true, which it does not as written.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenritor.vip.ui.tjhk.R;
import cn.fenritor.vip.ui.tjhk.cache.CacheData;
import cn.fenritor.vip.ui.tjhk.custom.CustomDialog;
import cn.fenritor.vip.ui.tjhk.entity.LoginResponse;

import java.util.List;

/**
 * 描述:指纹验证
 */
public class ZhiwenYzLogic {
    /**
     * Created by getInstance on its first call and reused after that; the dialog's failure
     * callback also reaches onAuthenticateFailed through it.
     */
    private static ZhiwenYzLogic zhiwenyzlogic = null;
    //验证失败次数
    private int failzhiwencount = 0;

    public static ZhiwenYzLogic getInstance(){
        if(zhiwenyzlogic == null){
            zhiwenyzlogic = new ZhiwenYzLogic();
        }
        return zhiwenyzlogic;
    }
    /**
     * 冻结功能是否已经开启
     * @return
     */
    public boolean djgnisopen(){
        // Fixed at false, so isdjZw reports not frozen and the failure callback in openZhiWenpay
        // takes the per-dialog counter branch instead of the daily record.
        return false;
    }

    /**
     * 验证指纹是否是开启的
     * @return
     */
    public boolean yzzhiwenischeck(){
        boolean iswenzencheckopen = false;
        // Reads the saved list of login records that have fingerprint pay turned on; a null or
        // empty list means it is off for everyone.
        List<LoginResponse> mtlist = SharedPreferencesUtils.getObject(PropertiesUtil.ZWKQLOGINLIST, null);
        if (mtlist != null && !mtlist.isEmpty()) {
            LoginResponse vipmemebr = CacheData.vipMember;
            // Enabled only if the current member has a matching entry; a null vipMember finds no
            // match and so reads as off.
            LoginResponse loginresponse = findLoginMemberFromLoginMemberList(mtlist, vipmemebr);
            if (loginresponse != null) {
                iswenzencheckopen = true;
            }
        }
        return  iswenzencheckopen;
    }

    /**
     * Returns the first entry whose clkid and hyid both equal those of loginmember. It returns
     * null when the list is null or empty, when loginmember is null, or when nothing matches.
     */
    public LoginResponse findLoginMemberFromLoginMemberList(List<LoginResponse> mtlist,LoginResponse loginmember) {
        if (mtlist != null && !mtlist.isEmpty() && loginmember != null) {
            for (int i = 0 ; i < mtlist.size() ; i ++) {
                LoginResponse loginresponse = mtlist.get(i);
                String clkid = null;
                String hyid = null;
                // Null and empty ids both become "" before comparing, so an entry with a null
                // clkid and hyid "5" matches a member with clkid "" and hyid "5".
                if (TextUtils.isEmpty(loginresponse.getClkid())){
                    clkid = "";
                } else  {
                    clkid = loginresponse.getClkid();
                }
                if (TextUtils.isEmpty(loginresponse.getHyid())){
                    hyid = "";
                } else  {
                    hyid = loginresponse.getHyid();
                }
                String clkid_clfmember = null;
                String hyid_clfmember = null;
                // The member's ids are normalised the same way, so both sides compare as non-null
                // strings.
                if (TextUtils.isEmpty(loginmember.getClkid())){
                    clkid_clfmember = "";
                } else  {
                    clkid_clfmember = loginmember.getClkid();
                }
                if (TextUtils.isEmpty(loginmember.getHyid())){
                    hyid_clfmember = "";
                } else  {
                    hyid_clfmember = loginmember.getHyid();
                }
                // Both ids must agree; a matching hyid with a different clkid is skipped.
                if ( clkid.equals(clkid_clfmember) && hyid.equals(hyid_clfmember)) {
                    return loginresponse;
                }
            }
        }
        return null;
    }


    /**
     * Callback through which openZhiWenpay reports its result. pay(true) follows a matched print.
     * pay(false) follows a device without usable fingerprint checks, or error 7 during
     * FingerprintValid. excutYzm("2") covers every fallback to a phone code.
     */
    public interface ZhiwenPayInter{
        /**
         *  手机验证支付
         * @param yzmtpy 是否是指纹验证的  true 指纹验证 false 手机验证
         */
        public void pay(boolean yzmtpy);

        /**
         * 生成验证码
         * @param wdlfs 网点管理登录方式
         */
        public void excutYzm(String wdlfs);
    }

    /**
     * operationType "FingerprintValid" changes the prompt and the outcome of error 7, while
     * "FingerprintValid_Pay" adds the phone-pay link and needs fingerprint pay enabled first. Each
     * call builds its own FingerprintUtil, which all the callbacks share for cancelling.
     */
    public void openZhiWenpay(final String operationType, final String isUseMobile, final Context context, final ZhiwenPayInter zhiwenPayInter){
            final FingerprintUtil fingerprintUtil = new FingerprintUtil(context);

            //设备上是否有指纹模块
            if(fingerprintUtil.isHardwareDetected() && fingerprintUtil.isKeyguardSecure() && fingerprintUtil.isHasEnrolledFingerprints()){
                    boolean isdjzw = isdjZw();
                    boolean isOPen = yzzhiwenischeck();
                    // Skips the dialog and asks for a phone code when the check is frozen, or when
                    // fingerprint payment is requested but the current member never enabled it.
                    if (isdjzw || ("FingerprintValid_Pay".equals(operationType) && !isOPen)) {
                        zhiwenPayInter.excutYzm("2");
                    } else {
                        // Clears the miss counter so that misses from an earlier dialog do not
                        // count toward this dialog's limit of three.
                        failzhiwencount = 0;
                        final CustomDialog dialog = new CustomDialog(context);
                        View view = LayoutInflater.from(context).inflate(
                                R.layout.yz_zhiwen_dialog_layout, null);
                        final TextView zwnotice = view.findViewById(R.id.yz_zhiwen_dialog_layout_zwnotice);
                        LinearLayout canclelayout = view.findViewById(R.id.yz_zhiwen_dialog_layout_canclelayout);
                        TextView cancle = view.findViewById(R.id.yz_zhiwen_dialog_layout_cancle);
                        cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling stops the sensor and closes the dialog without
                                // calling zhiwenPayInter, so the caller receives no result on this
                                // path.
                                fingerprintUtil.cancelAuthenticate();
                                dialog.dismiss();
                            }
                        });

                        if ("FingerprintValid_Pay".equals(operationType)) {
                            TextView sjyzzfline = view.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzfline);
                            TextView sjyzzf = view.findViewById(R.id.yz_zhiwen_dialog_layout_sjyzzf);
                            // The phone-pay link and its divider appear only when isUseMobile is
                            // exactly "1"; any other value, including null, hides them.
                            if ("1".equals(isUseMobile)) {
                                sjyzzfline.setVisibility(View.VISIBLE);
                                sjyzzf.setVisibility(View.VISIBLE);
                            } else {
                                sjyzzfline.setVisibility(View.GONE);
                                sjyzzf.setVisibility(View.GONE);
                            }

                            sjyzzf.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismissing first also cancels the sensor through the dismiss
                                    // listener, before the phone-code step begins.
                                    dialog.dismiss();
                                    //手机验证支付
                                    zhiwenPayInter.excutYzm("2");
                                }
                            });
                        }
                        //调用指纹验证
                        fingerprintUtil.callFingerPrintVerify(new FingerprintUtil.IFingerprintResultListener() {
                            // The three support callbacks only log, because availability was
                            // already checked before the dialog was built.
                            @Override
                            public void onInSecurity() {
                                LogUtils.e("onInSecurity-----", "onInSecurity");
                            }

                            @Override
                            public void onNoEnroll() {
                                LogUtils.e("onNoEnroll-----", "onNoEnroll");
                            }

                            @Override
                            public void onSupport() {
                                LogUtils.e("onSupport-----", "onSupport");
                            }

                            @Override
                            public void onAuthenticateStart() {
                                LogUtils.e("onAuthenticateStart-----", "onAuthenticateStart");
                                // "FingerprintValid" shows the enabling prompt; any other type,
                                // including FingerprintValid_Pay, asks the user to verify an
                                // existing print.
                                if ("FingerprintValid".equals(operationType)) {
                                    SetViewUtils.setView(zwnotice, "请验证指纹以开启指纹支付...");
                                }else {
                                    SetViewUtils.setView(zwnotice, "请验证已有指纹");
                                }
                            }

                            @Override
                            public void onAuthenticateError(int errMsgId, CharSequence errString) {
                                LogUtils.e("onAuthenticateError-----", "onAuthenticateError" + errMsgId + errString);
                                // Only error code 7 closes the dialog; any other error is logged
                                // and leaves the dialog waiting.
                                if(errMsgId == 7){
                                    //TimeOut
                                    String notice = "";
                                    // Uses the system message when present and a fixed notice
                                    // otherwise; either way the text says the flow is moving to
                                    // phone verification.
                                    if(TextUtils.isEmpty(errString.toString())){
                                        notice = "当前指纹验证异常,已为您自动切换到手机验证支付";
                                    }else{
                                        notice = errString.toString() + " 已为您自动切换到手机验证支付";
                                    }
                                    Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    // The enabling flow reports pay(false), while any other
                                    // operation asks for a phone code.
                                    if ("FingerprintValid".equals(operationType)) {
                                        //不支持指纹
                                        zhiwenPayInter.pay(false);
                                    }else {
                                        //手机验证支付
                                        zhiwenPayInter.excutYzm("2");
                                    }
                                }
                            }

                            @Override
                            public void onAuthenticateFailed() {
                                LogUtils.e("onAuthenticateFailed-----", "onAuthenticateFailed");
                                // With the freeze feature on, each miss goes to the daily record,
                                // and the dialog closes with a freeze notice once that record
                                // returns true. With it off, the third miss in this dialog closes
                                // it and asks for a phone code: the counts run 1, 2, then 3.
                                if (djgnisopen()) {
                                    boolean onAuthenticateFailed = ZhiwenYzLogic.getInstance().onAuthenticateFailed();
                                    if (onAuthenticateFailed) {
                                        dialog.dismiss();
                                        Toast.makeText(context, "当天指纹验证功能已经被冻结!", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    failzhiwencount ++;
                                    if (failzhiwencount >= 3) {
                                        dialog.dismiss();
                                        //手机验证支付
                                        zhiwenPayInter.excutYzm("2");
                                    }
                                }
                            }

                            @Override
                            public void onAuthenticateHelp(int helpMsgId, CharSequence helpString) {
                                LogUtils.e("onAuthenticateHelp-----", "onAuthenticateHelp" + helpMsgId + helpString);
                            }

                            @Override
                            public void onAuthenticateSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                LogUtils.e("onAuthenticateSucceeded-----", "onAuthenticateSucceeded");
                                // A successful match wipes the daily failure record, so earlier
                                // misses no longer count toward a freeze.
                                cleanZwDjinfo();
                                // The Handler binds to the looper of the thread running this
                                // callback; after 100 ms it closes the dialog and reports
                                // pay(true).
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        //指纹验证成功
                                        zhiwenPayInter.pay(true);
                                    }
                                }, 100);
                            }
                        });

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Every way of closing the dialog, including the code paths above,
                                // cancels the pending authentication here, so the sensor is not
                                // left listening.
                                fingerprintUtil.cancelAuthenticate();
                            }
                        });

                        // Content is set before showing, so the dialog opens with the inflated
                        // layout.
                        dialog.setContentView(view);
                        dialog.showDialog();
                    }
            }else {
                //设备不支持指纹验证
                zhiwenPayInter.pay(false);
            }
        }

    /**
     * 指纹验证失败后调用
     * return true 指纹验证功能已经被冻结
     */
    public boolean onAuthenticateFailed() {
        boolean isoverthree = false;
        String currentime = VeDate.getStringDateShort();
        // The record is stored as a date, a comma and a count, with the date taken from
        // VeDate.getStringDateShort.
        String  zwdjsj = SharedPreferencesUtils.get(PropertiesUtil.ZWDJSJ);
        // With no record yet, one is started at count 1 and false is returned, so a first miss
        // never freezes.
        if (TextUtils.isEmpty(zwdjsj)) {
            zwdjsj = currentime + ",1";
            SharedPreferencesUtils.put(PropertiesUtil.ZWDJSJ, zwdjsj);
        }else {
            String[] split = zwdjsj.split(",");
            String timedate = split[0];
            // A getTwoDay result of zero or more counts as the same day and adds to the count; a
            // negative result starts over at 1.
            String twoDay = VeDate.getTwoDay(timedate, currentime);
            int time = Integer.parseInt(twoDay);
            if (time >= 0) {
                //同一天
                String countstr = split[1];
                int failcount = Integer.parseInt(countstr);
                failcount = failcount + 1;
                // Example: a stored count of 2 becomes 3, which reaches the limit, so this call
                // returns true and saves today's date with 3.
                if (failcount >= 3) {
                    //大于等于三次  调用 手机验证 并冻结方法
                    isoverthree = true;
                }
                // The date is rewritten to today even on the same-day branch.
                zwdjsj = currentime + "," + String.valueOf(failcount);
                SharedPreferencesUtils.put(PropertiesUtil.ZWDJSJ, zwdjsj);
            } else {
                //不是同一天  更新时间 count = 1
                zwdjsj = currentime + ",1";
                SharedPreferencesUtils.put(PropertiesUtil.ZWDJSJ, zwdjsj);
            }
        }
        return isoverthree;
    }

    /**
     * 指纹验证功能当前是否被冻结
     * @return
     */
    public boolean isdjZw(){
        boolean iszwdj = false;
        // Consulted only while djgnisopen is true; otherwise nothing is reported as frozen.
        if(djgnisopen()){
            String currentime = VeDate.getStringDateShort();
            String zwdjsj = SharedPreferencesUtils.get(PropertiesUtil.ZWDJSJ);
            if (!TextUtils.isEmpty(zwdjsj)) {
                String[] split = zwdjsj.split(",");
                String timedate = split[0];
                String twoDay = VeDate.getTwoDay(timedate, currentime);
                int time = Integer.parseInt(twoDay);
                // Uses the same date test and the same limit of 3 as onAuthenticateFailed but does
                // not increment, so a stored same-day count of 3 reads as frozen.
                if (time >= 0) {
                    //同一天
                    String countstr = split[1];
                    int failcount = Integer.parseInt(countstr);
                    if (failcount >= 3) {
                        //大于等于三次  调用 手机验证 并冻结方法
                        iszwdj = true;
                    }
                }
            }
        }
        return iszwdj;
    }

    /**
     * 清除指纹冻结数据
     */
    public void cleanZwDjinfo(){
            // Writing an empty string makes the next onAuthenticateFailed start a fresh record and
            // makes isdjZw report not frozen.
            SharedPreferencesUtils.put(PropertiesUtil.ZWDJSJ, "");
    }

    /**
     * 是否显示指纹支付
     * @param context
     * @return
     */
    public boolean isShowTjZwPay(Context context) {
        // Returns true only when the device can check fingerprints and the current member has not
        // yet enabled fingerprint pay.
        FingerprintUtil fingerprintUtil = new FingerprintUtil(context);
        //设备上是否有指纹模块
        if (fingerprintUtil.isHardwareDetected() && fingerprintUtil.isKeyguardSecure() && fingerprintUtil.isHasEnrolledFingerprints()) {
            //验证指纹是否是开启的
            if (yzzhiwenischeck()) {
                return false;
            }else {
                return true;
            }
        }else {
            return false;
        }
    }
}
