/*
 * Bridges the Cocos JavaScript game to a native account, payment, tracking and customer-service
 * SDK. JS sends JSON messages into onClientMsg, and the message's integer id selects an
 * SDKNativeMsg constant by ordinal. Each case calls an SDK proxy. The SDK's asynchronous callbacks
 * answer through the send* helpers, which tag a JSON object with the same enum ordinal in msgType
 * and pass it to postMessageToJs for evaluation on the GL thread. The static app field, set in
 * onCreate, is the shared instance that every callback uses. isInit records whether core
 * initialization succeeded, so JS must send init before pay or purchases are refused.
 */
package org.cocos2dx.javascript.sdk.wing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAInitiatedPurchaseEvent;
import com.wa.sdk.track.model.WALevelAchievedEvent;
import com.wa.sdk.track.model.WATutorialCompletedEvent;
import com.wa.sdk.track.model.WAUserCreateEvent;
import com.wa.sdk.track.model.WAUserImportEventV2;
import com.wa.sdk.track.model.WAUserInfoUpdateEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WABindResultV2;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResultV2;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKAppActivity extends AppActivity {
    /**
     * Static handle to the activity, assigned in onCreate, so it holds whichever instance was
     * created last and is null before the first onCreate. Every bridge handler and SDK callback
     * reaches instance methods and the Context through it.
     */
    public static SDKAppActivity app;
    /**
     * Set to true only in the core SDK's onSuccess callback and never reset. It is reported to JS
     * by sendInit and checked by onPay; after an init error it stays false.
     */
    private Boolean isInit = false;

    /**
     * Message kinds shared with JS by position. Incoming ids index values() and outgoing msgType
     * is ordinal(), so inserting or reordering constants shifts every id both sides use. For
     * example, id 6 selects pay and a login reply carries msgType 2.
     */
    public enum SDKNativeMsg {
        none,
        init,
        login,
        switchLogin,
        logout,
        userInfo,
        pay,
        AiHelp,
        getHelpRed,
        customerCenter,
        gameReview
    }

    /**
     * Game actions that JS reports as the dataType string of a userInfo message. onUserInfo
     * resolves them with valueOf, so JS must send the exact constant name, such as LEVEL_UP.
     */
    public enum CSMasterGameAction {
        //接收整个游戏生命周期的事件
        ENTER_SERVER, //登入成功
        CREATE_ROLE, //創建角色
        LOGIN, // 登入
        LEVEL_UP, // 升級
        UPDATE_NAME, // 更新名稱
        PURCHASE, // 内购交易
        COMPLETED_GUIDE, // 完成新手引导
        ROLE_LOGOUT, // 登出当前角色
    }


    //region Cocos生命周期
    @Override
    public void onBackPressed() {
        String LOG_TAG = "[WingSDK]";
        Log.d(LOG_TAG, "[WingSDK] OnBackPressed.");
        // Back is intercepted with a confirmation dialog. Only Confirm runs the default back
        // handling followed by finish(); Return just closes the dialog and the game keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit the game?"); //알림창 제목
        builder
                .setNegativeButton("Return", (dialog, id) -> dialog.dismiss())
                .setPositiveButton("Confirm", (dialog, id) -> {
                    // 알림창 확인 버튼 클릭
                    dialog.dismiss();
                    // Inside the lambda, super still refers to the activity's own onBackPressed,
                    // so the default behaviour runs only after confirmation.
                    super.onBackPressed();
                    finish();
                });
        builder.show();
    }

    @Override
    public void onClientMsg(JSONObject msg) throws JSONException {
        String LOG_TAG = "onClientMsg";
        // A message without an integer id throws JSONException out to the caller before any
        // dispatch.
        int id = msg.getInt("id");
        Log.e(LOG_TAG, "[WingSDK] onClientMsg:" + Thread.currentThread().getName() + ";id:" + id);
        // An id outside 0..10 throws ArrayIndexOutOfBoundsException here. none and switchLogin
        // have no case below and are ignored; switchLogin only travels from native to JS.
        SDKNativeMsg msgType = SDKNativeMsg.values()[id];
        switch (msgType) {
            case AiHelp:
                // The help UI opens only when the SDK reports it enabled. Otherwise a short toast
                // is shown, and JS never receives a reply for AiHelp.
                if(WACscProxy.isOpenAiHelp()){
                    WACscProxy.openAiHelpV2();
                }else {
                    Toast.makeText(app, "AiHelp unopened", Toast.LENGTH_SHORT).show();
                }
                break;
            case init:
                app.initSDK();
                break;
            case login:
                app.onLogin();
                break;
            case userInfo:
                app.onUserInfo(msg);
                break;
            case logout:
                WAUserProxy.logout();
                break;
            case pay:
                app.onPay(msg);
                break;
            case getHelpRed:
                // The unread count arrives asynchronously and is forwarded as redCount. On cancel
                // or error no message reaches JS.
                WACscProxy.getUnreadMessageCount(new WACallback<Integer>() {
                    @Override
                    public void onSuccess(int i, String s, Integer count) {
                        try {
                            app.sendGetHelpRed(count);
                        } catch (JSONException e) {
                            // JSONException is checked and the callback signature cannot declare
                            // it, so it is rethrown wrapped in an unchecked exception.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(int i, String s, Integer integer, Throwable throwable) {

                    }
                });
                break;
            case customerCenter:
                app.onCustomerCenter();
                break;
            case gameReview:
                // Review outcomes reach JS as code 1 when the player chooses to give feedback and
                // code 2 when the review is submitted. An error or a rejection is only logged and
                // sends nothing.
                WAUserProxy.openGameReview(app, new WAGameReviewCallback() {
                    @Override
                    public void onError(int i, String s) {
                        Log.d("[WingSDK]", "gameReview 打开游戏评价失败: " + i + "," + s);
                    }

                    @Override
                    public void onOpenAiHelp() {
                        Log.d("[WingSDK]", "gameReview 游戏评价结果：我要提意见！");
                        try {
                            app.sendGameReview(1);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onReject() {
                        Log.d("[WingSDK]", "gameReview 游戏评价结果：不，谢谢！");
                    }

                    @Override
                    public void onReviewComplete() {
                        Log.d("[WingSDK]", "gameReview 游戏评价结果：提交好评！");
                        try {
                            app.sendGameReview(2);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                break;
        }
    }


    /**
     * 在GL线程中把消息交给JS的window.revNativeMsg
     *
     * @param msg 发给JS的消息
     */
    public static void postMessageToJs(JSONObject msg) {
        // Evaluation is always queued onto the GL thread, so callers on any thread, including SDK
        // callbacks, can post messages.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 转义为JS字符串字面量，先转义反斜杠再转义双引号
                String msgString = msg.toString().replace("\\", "\\\\").replace("\"", "\\\"");
                Log.v("v", "[Android] revNativeMsg:" + msgString);
                // The escaped JSON becomes a double-quoted string literal, so JS receives a
                // string, not an object. For example, {"a":1} is evaluated as
                // window.revNativeMsg("{\"a\":1}").
                Cocos2dxJavascriptJavaBridge.evalString("window.revNativeMsg(\"" + msgString + "\")");
            }
        });
    }

    /**
     * Relaunches the app from its launcher intent and then ends the current process. It does
     * nothing when app is null or the package has no launch intent.
     */
    public static void restartActivity() {
        String LOG_TAG = "[WingSDK]";
        Log.d(LOG_TAG, "[WingSDK] restartActivity.");
        if (app == null) {
            return;
        }
        Intent i = app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName());
        if (i != null) {
            // NEW_TASK combined with CLEAR_TASK makes the relaunch replace the existing task
            // instead of stacking on top of it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(i);
            Log.d(LOG_TAG, "[WingSDK] restartActivity killProcess.");
            // The process is killed right after startActivity, so the relaunch starts with no
            // native or JS state left over. System.exit is a second way to end the process if the
            // kill returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance for the static methods and all SDK callbacks, which reach the
        // activity only through app.
        app = this;
        String LOG_TAG = "appName";
        Log.e(LOG_TAG, "[WingSDK]appName:" + Thread.currentThread().getName() + ";code:" + hashCode());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        Log.d("SDKAppActivity", "[WingSDK] onDestroy: " + hashCode());
        // IllegalArgumentException from the superclass or from SDK teardown is caught and printed
        // so destroy does not crash. If super.onDestroy throws, the SDK's onDestroy is skipped.
        try {
            super.onDestroy();
            WACommonProxy.onDestroy(app);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each lifecycle event is forwarded to the SDK with app only after the superclass has
        // handled it. onPause, onRestart, onResume, onStart and onStop below follow the same
        // pattern.
        WACommonProxy.onNewIntent(app, intent);
    }

    @Override
    public void onPause() {
        Log.e("SDKAppActivity", "[WingSDK]onPause");
        super.onPause();
        WACommonProxy.onPause(app);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WACommonProxy.onRestart(app);
    }

    @Override
    public void onResume() {
        super.onResume();
        WACommonProxy.onResume(app);
    }

    @Override
    public void onStart() {
        super.onStart();
        WACommonProxy.onStart(app);
    }

    @Override
    public void onStop() {
        super.onStop();
        WACommonProxy.onStop(app);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every activity result first. When it claims a result, the superclass never
        // receives that result.
        if(WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region 初始化
    private void initSDK() {
        // Initializes the core SDK, and only on success sets isInit and starts payment
        // initialization. JS gets an init reply on both success and error, and isInit tells the
        // two apart; a cancel sends no reply.
        try {
            // 初始化SDK
            String packageName = getPackageName();
            Log.d("PackageName", "Package Name: " + packageName);
            WACoreProxy.initialize(app, new WACallback<Void>() {
                @Override
                public void onSuccess(int i, String s, Void unused) {
                    app.isInit = true;
                    // Payment initialization is started without waiting for it. sendInit below
                    // runs immediately, so JS can see isInit true before payment setup has
                    // finished.
                    WAPayProxy.initialize(app, new WACallback<WAResult>() {
                        @Override
                        public void onSuccess(int i, String s, WAResult unused) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(int i, String s, WAResult waResult, Throwable throwable) {
                            // A payment initialization failure only shows a toast. isInit stays
                            // true and JS is not told.
                            Toast.makeText(app, "payment initialize failed", Toast.LENGTH_SHORT).show();
                        }
                    });

                    try {
                        app.sendInit();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(int i, String s, Void unused, Throwable throwable) {
                    Toast.makeText(app, "initialize failed", Toast.LENGTH_SHORT).show();
                    //初始化失败
                    try {
                        app.sendInit();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region JS消息回调
    private void sendInit() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.init.ordinal());
        res.put("isInit", app.isInit);
        postMessageToJs(res);
    }

    /**
     * code is 1 for success and 0 for cancel or error. Account fields are added only when code is
     * nonzero and a result exists, so with the callers below they appear only on success. For
     * example, a cancel sends just msgType 2, code 0 and an empty msg.
     */
    private void sendLogin(int code, String msg, WALoginResultV2 loginResultV2) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.login.ordinal());
        res.put("code", code);
        res.put("msg", msg);
        if (code != 0 && loginResultV2 != null) {
            res.put("userId", loginResultV2.getUserId());
            res.put("token", loginResultV2.getToken());
            res.put("platform", loginResultV2.getPlatform());
            res.put("isGuestAccount", loginResultV2.getIsGuestAccount());
        }
        postMessageToJs(res);
    }

    /**
     * The message carries no outcome: success, cancel and error all send the same payload. JS can
     * use it only to learn that the payment flow has ended.
     */
    private void sendPay() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.pay.ordinal());
        postMessageToJs(res);
        Log.d("[WingSDK]", "sendPay 充值返回");
    }

    /**
     * Tagged as logout, so JS handles a successful account-cancellation request from the customer
     * center the same way as a logout.
     */
    private void sendExit() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.logout.ordinal());
        postMessageToJs(res);
    }

    private void sendGetHelpRed(int redCount) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.getHelpRed.ordinal());
        res.put("redCount", redCount);
        postMessageToJs(res);
    }

    /**
     * Unlike sendLogin, this method has no null check, so it must receive a non-null result.
     */
    private void sendSwitchLogin(WALoginResultV2 accResult) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.switchLogin.ordinal());
        res.put("userId", accResult.getUserId());
        res.put("token", accResult.getToken());
        res.put("platform", accResult.getPlatform());
        res.put("isGuestAccount", accResult.getIsGuestAccount());
        postMessageToJs(res);
    }

    private void sendGameReview(int type) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("msgType", SDKNativeMsg.gameReview.ordinal());
        // 1:我要提意见, 2:提交好评
        res.put("code", type);
        postMessageToJs(res);
    }
    //endregion

    //region 登入 支付

    /**
     * 登录
     */
    private void onLogin() {
        // Shows the SDK login UI. Every outcome answers JS through sendLogin: success with code 1
        // and the account fields, cancel with code 0 and an empty msg, and error with code 0 and
        // the SDK's message.
        WAUserProxy.loginUIV2(app, true, new WACallback<WALoginResultV2>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResultV2 accountResult) {
                Log.d("[WingSDK]", "onLogin 登陆成功\n\r" + accountResult.toString());
                try {
                    app.sendLogin(1, msg, accountResult);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onCancel() {
                try {
                    app.sendLogin(0, "", null);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(int code, String msg, WALoginResultV2 accountResult, Throwable e) {
                Toast.makeText(app, "login fail", Toast.LENGTH_SHORT).show();
                try {
                    app.sendLogin(0, msg, accountResult);
                } catch (JSONException e1) {
                    throw new RuntimeException(e1);
                }
            }
        });
    }

    /**
     * Wraps sendPay so payment callbacks and error paths can reply to JS without declaring
     * JSONException.
     */
    private void onSendPay() {
        try {
            app.sendPay();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //充值
    private void onPay(JSONObject jsonObject) {
        try {
            // When core initialization has not succeeded, pay is refused with a toast, but JS
            // still receives its pay reply so it is not left waiting.
            if(!app.isInit){
                Toast.makeText(app, "initialize failed", Toast.LENGTH_LONG).show();
                app.onSendPay();
                return;
            }
            // productId and extInfo are required strings and are trimmed. A missing key throws
            // JSONException; the catch below sends the pay reply first and then rethrows.
            String productId = jsonObject.getString("productId").trim();
            String extInfo = jsonObject.getString("extInfo").trim();
            WAPayProxy.payUI(app, productId, extInfo, new WACallback<WAPurchaseResult>() {
                @Override
                public void onSuccess(int code, String msg, WAPurchaseResult purchaseResult) {
                    Log.d("[WingSDK]", "onPay 充值成功\n\r" + purchaseResult.toString());
                    app.onSendPay();
                }

                @Override
                public void onCancel() {
                    Log.d("[WingSDK]", "onPay 取消充值");
                    app.onSendPay();
                }

                @Override
                public void onError(int code, String s, WAPurchaseResult purchaseResult, Throwable throwable) {
                    Log.d("[WingSDK]", "onPay 充值失败, code:"+ code + ";msg:" + s );
                    app.onSendPay();
                    Toast.makeText(app, "payment failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            app.onSendPay();
            throw new RuntimeException(e);
        }
    }

    /**
     * All seven fields are read before dispatch, even though each action uses only some of them.
     * Every userInfo message must therefore carry all of the fields, or a JSONException is
     * rethrown unchecked.
     */
    private void onUserInfo(JSONObject msg) {
        try {
            String dataType = msg.getString("dataType");//上报的行为类型，对应CSMasterGameAction
            String serverId = msg.getString("serverId").trim();//服务器id
            String gameUserId = msg.getString("gameUserId").trim();//游戏UserId 也就是角色id
            String nickname = msg.getString("nickname").trim();//游戏用户昵称
            int level = msg.getInt("level");//游戏用户等级
            long registerTime = msg.getLong("registerTime");//创建角色时间/进入游戏时间
            int vip = msg.getInt("vip");//vip等级

            Log.e("onUserInfo", "[WingSDK] onUserInfo: dataType:" + dataType
                    + ";serverId:" + serverId
                    + ";gameUserId:" + gameUserId
                    + ";nickname:" + nickname
                    + ";level:" + level
                    + ";registerTime:" + registerTime
                    + ";vip:" + vip);

            // An unknown dataType makes valueOf throw IllegalArgumentException, which is not
            // caught here. ROLE_LOGOUT has no case and reports nothing.
            switch (CSMasterGameAction.valueOf(dataType)) {
                case ENTER_SERVER:
                    //登入成功
                    WAUserImportEventV2 wauserImportEvent = new WAUserImportEventV2(serverId, gameUserId, nickname, level);
                    WATrackProxy.trackEvent(app, wauserImportEvent);
                    break;
                case CREATE_ROLE:
                    //创建角色成功（传一个角色创建时间）
                    WAUserCreateEvent wauserCreateEvent = new WAUserCreateEvent(serverId, gameUserId, nickname, registerTime);
                    wauserCreateEvent.setVip(vip);
                    WATrackProxy.trackEvent(app, wauserCreateEvent);
                    break;
                // LOGIN sends no tracking event; it only asks for notification permission.
                case LOGIN:
                    // 申请通知权限
                    WACommonProxy.requestNotificationPermission(app);
                    break;
                case LEVEL_UP:
                    //角色升级
                    WALevelAchievedEvent wauserLevelAchievedEvent = new WALevelAchievedEvent(level);
                    WATrackProxy.trackEvent(app, wauserLevelAchievedEvent);
                    break;
                case UPDATE_NAME:
                    //角色名字修改
                    WAUserInfoUpdateEvent waUserInfoUpdateEvent = new WAUserInfoUpdateEvent(nickname);
                    waUserInfoUpdateEvent.setVip(vip);
                    WATrackProxy.trackEvent(app, waUserInfoUpdateEvent);
                    break;
                case PURCHASE:
                    //内购交易
                    WAInitiatedPurchaseEvent waInitiatedPurchaseEvent = new WAInitiatedPurchaseEvent();
                    WATrackProxy.trackEvent(app, waInitiatedPurchaseEvent);
                    break;
                case COMPLETED_GUIDE:
                    //完成新手引导
                    WATutorialCompletedEvent waTutorialCompletedEvent = new WATutorialCompletedEvent();
                    WATrackProxy.trackEvent(app, waTutorialCompletedEvent);
                    break;

            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    //endregion
    //region 客服中心
    private void onCustomerCenter() {
        // Account changes made inside the customer center reach JS only when the logged-in account
        // switches, as a switchLogin message. Bind and unbind changes and real-name changes are
        // only logged or ignored.
        WAAccountCallbackV2 accountCallback = new WAAccountCallbackV2() {
            @Override
            public void onRealNameAuthChanged(WAResult waResult) {

            }

            @Override
            public void onLoginAccountChanged(WALoginResultV2 waLoginResult) {//当前登录账号发生变更时
                Log.d("test", "登录的账号发生变更（SDK已切换到另一个账号，或登录到新账号），当前新的登录的账号信息：" + waLoginResult.toString());
                try {
                    app.sendSwitchLogin(waLoginResult);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onBoundAccountChanged(boolean isBind, WABindResultV2 waBindResult) {//当绑定账户信息发生变更时
                Log.d("test", "在绑定账户信息发生变更（SDK绑定或解绑其他平台账号成功），" + (isBind ? "绑定" : "解绑") + "账号信息:" + waBindResult.toString());
            }
        };

        // A successful account-cancellation request makes JS log out through sendExit. Cancel and
        // error send nothing.
        WACallback<WAResult> callback = new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult waResult) {
                Log.d("test", "申请账号注销成功! CP需要退出游戏到登录页.");
                try {
                    app.sendExit();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String msg, WAResult result, Throwable t) {

            }
        };
        // Both callbacks stay active for whatever the customer center reports after it opens; this
        // method returns at once.
        WAUserProxy.showCustomerCenter(app, accountCallback, callback);
    }

    /**
     * Finishes the activity and then ends the process with exit status 0.
     */
    private void onExit() {
        app.finish();
        System.exit(0);
    }
    //endregion

}
