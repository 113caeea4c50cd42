/*
 * Sends the SDK's tracking events to Firebase Analytics, renaming events and parameters into
 * Firebase's names, and passes consent choices on to Firebase. One lazily created instance fills
 * two rename tables when it is built. initialize reads a manifest switch and, if tracking is on,
 * gets the analytics client. trackEvent drops every event until initialize has run, while
 * updateConsent runs initialize itself from the SDK's application context.
 */
package com.wa.sdk.firebase;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class FirebaseTrack implements WAITrack {

    /**
     * Sole instance, created on the first getInstance call.
     */
    private static FirebaseTrack instance;
    /**
     * Maps SDK default event names to Firebase event names. Names not in the table are sent
     * unchanged.
     */
    private final Map<String, String> eventNameMap = new HashMap<>();
    /**
     * Several source keys share one target: price and currencyAmount both become price, and
     * itemAmount, iapAmount and quantity all become quantity. If an event carries more than one of
     * them, the key written last during map iteration wins.
     */
    private final Map<String, String> paramNameMap = new HashMap<>();
    /**
     * Stays false until initialize reads the manifest flag, so trackEvent drops everything before
     * that.
     */
    private boolean mEnabled = false;
    /**
     * Set only after manifest metadata was found. A null metadata bundle leaves it false, so a
     * later call tries again.
     */
    private boolean mInitialized = false;
    private FirebaseAnalytics mAnalytics;

    private FirebaseTrack() {
        initEventNameMap();
        initParamNameMap();
    }

    public static FirebaseTrack getInstance() {
        if (instance == null) {
            synchronized (FirebaseTrack.class) {
                if (instance == null) {
                    instance = new FirebaseTrack();
                }
            }
        }
        return instance;
    }

    private void initEventNameMap() {
        this.eventNameMap.put("ghw_login", "login");
        this.eventNameMap.put("ghw_initiated_payment", "begin_checkout");
        this.eventNameMap.put("ghw_purchase", "spend_virtual_currency");
        this.eventNameMap.put("ghw_level_achieved", "level_up");
    }

    private void initParamNameMap() {
        this.paramNameMap.put("success", "success");
        this.paramNameMap.put("level", "level");
        this.paramNameMap.put("itemName", "item_name");
        this.paramNameMap.put("itemAmount", "quantity");
        this.paramNameMap.put("score", "score");
        this.paramNameMap.put("price", "price");
        this.paramNameMap.put("currencyAmount", "price");
        this.paramNameMap.put("contentType", "item_category");
        this.paramNameMap.put("contentId", "item_id");
        this.paramNameMap.put("quantity", "quantity");
        this.paramNameMap.put("searchString", "search_term");
        this.paramNameMap.put("iapName", "item_name");
        this.paramNameMap.put("iapId", "item_id");
        this.paramNameMap.put("iapAmount", "quantity");
        this.paramNameMap.put("transactionId", "transaction_id");
    }

    /**
     * Firebase初始化，判断是否启动Firebase打点,默认启动
     * */
    public void initialize(Context context) {
        // Repeated calls keep the result of the first successful one.
        if (this.mInitialized) {
            return;
        }
        BaseBundle metaDatas = WAUtil.getMataDatasFromManifest(context);
        // With no manifest metadata the method returns without marking itself initialized, so
        // tracking stays off and the next call retries.
        if (metaDatas == null) {
            return;
        }
        // A missing key defaults to true, so Firebase tracking is on unless the manifest sets it
        // to false.
        this.mEnabled = metaDatas.getBoolean("com.wa.sdk.track.ENABLE_FIREBASE", true);
        if (this.mEnabled) {
            this.mAnalytics = FirebaseAnalytics.getInstance(context);
        }
        // Marked initialized even when tracking is disabled, so the disabled setting is not read
        // again.
        this.mInitialized = true;
    }

    /**
     * 更新隐私政策选项，影响Firebase打点统计，可能会限制Firebase广告埋点以及一些受限的数据收集功能
     * */
    public void updateConsent(boolean adConsent, boolean analyticsConsent) {
        if (!this.mInitialized) {
            LogUtil.w(FirebaseLogTag.tag, "Call Firebase initialize in updateConsent");
            // If this still finds no metadata, the enabled check below fails and only a warning is
            // logged.
            initialize(WASdkProperties.getInstance().getApplicationContext());
        }
        if (this.mEnabled && this.mAnalytics != null) {
            // Collection is switched on before consent is applied, so it stays on even when both
            // flags are false; the consent map then limits what is stored. Example: adConsent
            // false with analyticsConsent true grants ANALYTICS_STORAGE and denies the three ad
            // types.
            this.mAnalytics.setAnalyticsCollectionEnabled(true);
            EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            // The single adConsent flag sets all three ad-related consent types.
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            this.mAnalytics.setConsent(consentSettings);
            LogUtil.v(FirebaseLogTag.tag, "Firebase updateConsent: " + adConsent + "," + analyticsConsent);
            return;
        }
        LogUtil.w(FirebaseLogTag.tag, "Firebase updateConsent fail, mEnabled: " + this.mEnabled + " mAnalytics:" + this.mAnalytics);
    }

    /**
     * Passes the WA user id on to Firebase; before initialize (or with tracking off) there is no
     * analytics client and the id is not kept.
     */
    @Override
    public void setUserId(String userId) {
        if (this.mAnalytics != null) {
            this.mAnalytics.setUserId(userId);
        }
    }

    /**
     *基于WAEvent中的事件数据上报Firebase打点
     * */
    public void trackEvent(Context context, WAEvent event) {
        if (!this.mInitialized) {
            LogUtil.d(FirebaseLogTag.tag, "WAFirebaseTrack::Firebase track uninitialized");
            return;
        }
        if (!this.mEnabled) {
            LogUtil.d(FirebaseLogTag.tag, "WAFirebaseTrack::Firebase tracking was disabled");
            return;
        }
        if (!event.isChannelEnabled("FIREBASE")) {
            LogUtil.d(FirebaseLogTag.tag, "WAFirebaseTrack::Firebase tracking was disabled by event");
            return;
        }
        // A Firebase-specific channel name takes precedence over the event's default name. If both
        // are empty, the event is dropped with an error log.
        String eventName = event.getChannelEventName("FIREBASE");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(FirebaseLogTag.tag, "WAFirebaseTrack::Firebase tracking error: eventName was null");
            return;
        }
        Bundle params = new Bundle();
        // Renaming applies only to default names. For example, a default "ghw_purchase" is sent as
        // "spend_virtual_currency", while a channel-specific name is sent as given.
        if (event.isDefaultEventName("FIREBASE") && this.eventNameMap.containsKey(eventName)) {
            eventName = this.eventNameMap.get(eventName);
        }
        putChannelValues(event, params);
        // mAnalytics is set here, because mEnabled becomes true only in the same branch of
        // initialize that fetches the client.
        this.mAnalytics.logEvent(eventName, params);
        // Copies the sent event into the common SDK log, with the bundle contents as its
        // description.
        WACommonProxy.logEvent("FIREBASE", eventName, System.currentTimeMillis(), "\ndescription：" + params);
    }

    /**
     * Every value is stored as a string through String.valueOf, so numbers are sent as text and a
     * null value becomes "null". For example, default values {"itemAmount": 3} produce
     * quantity="3".
     */
    private void putChannelValues(WAEvent event, Bundle params) {
        Map<String, Object> eventValues = event.getChannelEventValues("FIREBASE");
        // Channel values, whenever present, even if empty, replace the default values completely
        // and are copied without renaming.
        if (eventValues == null) {
            Map<String, Object> defValues = event.getDefaultEventValues();
            if (defValues != null) {
                for (String key : defValues.keySet()) {
                    if (this.paramNameMap.containsKey(key)) {
                        params.putString(this.paramNameMap.get(key), String.valueOf(defValues.get(key)));
                    } else {
                        params.putString(key, String.valueOf(defValues.get(key)));
                    }
                }
                return;
            }
            return;
        }
        for (String key : eventValues.keySet()) {
            params.putString(key, String.valueOf(eventValues.get(key)));
        }
    }
}
