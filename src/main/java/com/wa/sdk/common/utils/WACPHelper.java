/*
 * Reports integration mistakes to the developer. tipsAll shows a long toast, and tipsDebug adds a
 * toast only in SDK debug mode, with optional error logging. crash shows a tip and then throws a
 * RuntimeException after a delay taken from the IntegrationError constant, which is 3000 ms unless
 * setDelay changed it.
 */
package com.wa.sdk.common.utils;

import android.os.Handler;

import com.wa.sdk.core.WASdkProperties;

public class WACPHelper {
    public static final String TAG = "WA_CP_Error";

    public static void crash(IntegrationError error) {
        crash(error.tips, error.info, error.delay);
    }

    /**
     * toast
     */
    public static void tipsAll(String str) {
        ToastUtils.showLongToast(str);
    }

    public static boolean isDebugMode() {
        return WASdkProperties.getInstance().isDebugMode();
    }

    /**
     * debug模式提示
     */
    public static void tipsDebug(String str) {
        tipsDebug(str, true);
    }

    public static void tipsLog(String str) {
        LogUtil.e(TAG, str);
    }

    private static void crash(String tips, String crashInfo, long delay) {
        tipsAll(tips + ",请查看错误日志");
        // The exception is thrown inside a posted Runnable, so it happens later on the looper
        // thread, after the toast has had time to appear, not in the caller's stack.
        doDelay(() -> {
            throw new RuntimeException(crashInfo);
        }, delay);
    }

    public static void tipsDebug(String str, boolean printLog) {
        if (isDebugMode()) {
            ToastUtils.showLongToast(str);
        }
        if (printLog) {
            tipsLog(str);
        }
    }


    private static void doDelay(Runnable runnable, final long delayMillis) {
        // new Handler() binds to the calling thread's looper, so crash must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(runnable, delayMillis);

    }

    public enum IntegrationError {

        ConsentActivityError("同意屏幕Activity错误", "Consent 同意屏幕初始化失败，WACoreProxy.initialize() SDK初始化传入的Activity" +
                "必须是FragmentActivity类型。如果传入Activity已有特定继承类，比如继承 UnityPlayerActivity，则可以修改 UnityPlayerActivity 继承 FragmentActivity 来实现。");

        private final String tips;
        private final String info;
        /**
         * Enum constants are shared singletons, so setDelay changes the delay for every later
         * crash that uses that constant.
         */
        private long delay = 3000;

        IntegrationError(String tips, String info) {
            this.tips = tips;
            this.info = info;
        }

        /**
         * 设置crash延迟时间
         */
        public IntegrationError setDelay(long delay) {
            this.delay = delay;
            return this;
        }
    }

}
