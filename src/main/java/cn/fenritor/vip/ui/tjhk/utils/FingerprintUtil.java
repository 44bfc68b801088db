/*
 * Checks whether a device can do fingerprint checks and runs one authentication, reporting every
 * outcome to a listener. callFingerPrintVerify stops at the first missing prerequisite, secure
 * lock screen before enrolled fingerprints, and otherwise forwards each system callback unchanged.
 * The cancellation signal it stores is the one cancelAuthenticate fires, so starting again
 * replaces the handle of the earlier run.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * 指纹识别工具:设备能力检测,发起指纹验证并通过监听回调结果
 */
public class FingerprintUtil {
    private FingerprintManagerCompat fingerprintManager;
    private KeyguardManager keyguardManager;
    //取消当前指纹验证
    private CancellationSignal cancellationSignal;

    public FingerprintUtil(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
        // A null keyguard service is handled in isKeyguardSecure, which then reports not secure.
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * 设备是否有指纹模块
     */
    public boolean isHardwareDetected() {
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * 是否设置了锁屏密码
     */
    public boolean isKeyguardSecure() {
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * 是否录入了指纹
     */
    public boolean isHasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 发起指纹验证
     */
    public void callFingerPrintVerify(final IFingerprintResultListener listener) {
        // With neither a lock screen nor fingerprints, only onInSecurity is called.
        if (!isKeyguardSecure()) {
            listener.onInSecurity();
            return;
        }
        if (!isHasEnrolledFingerprints()) {
            listener.onNoEnroll();
            return;
        }
        listener.onSupport();
        listener.onAuthenticateStart();
        cancellationSignal = new CancellationSignal();
        // Passing no crypto object means a success carries no unlocked key with it.
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                listener.onAuthenticateError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthenticateFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                listener.onAuthenticateHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                listener.onAuthenticateSucceeded(result);
            }
        }, null);
    }

    /**
     * 取消指纹验证
     */
    public void cancelAuthenticate() {
        // Clearing the field makes a repeat call do nothing until the next verification starts.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Callers get either one setup failure, or onSupport then onAuthenticateStart followed by
     * failed and help calls until an error or a success.
     */
    public interface IFingerprintResultListener {
        //没有设置锁屏密码
        void onInSecurity();

        //没有录入指纹
        void onNoEnroll();

        //支持指纹验证
        void onSupport();

        //开始验证
        void onAuthenticateStart();

        //验证出错,不再回调
        void onAuthenticateError(int errMsgId, CharSequence errString);

        //指纹不匹配
        void onAuthenticateFailed();

        //验证中的提示
        void onAuthenticateHelp(int helpMsgId, CharSequence helpString);

        //验证成功
        void onAuthenticateSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }
}
