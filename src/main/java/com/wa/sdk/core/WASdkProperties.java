/*
 * Holds the SDK's process-wide configuration and runtime state in one lazily created singleton.
 * initComponents reads the XML configs in the wingsdk assets folder into a platform-to-module
 * table of components. initialize then reads the app's manifest meta-data, device identifiers and
 * persisted preferences, so most getters only make sense after it has run. Setters for user, game
 * user, server and level hold the current session state, and setUserId and setGameUserId forward
 * changes to track and user components built by WAComponentFactory. A JSON snapshot of device data
 * is built once during initialize and partly refreshed on each read.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every caller shares the one instance from getInstance, so state set by one part of the SDK is
 * seen by all others.
 */
public final class WASdkProperties {
    private static WASdkProperties mInstance = null;
    private static final String SDK_CONFIG_FILE_PATH = "wingsdk";
    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";
    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";
    private static final String META_KEY_SDK_OFFICIAL_CHANNEL = "CHANNEL";
    private static final String HOST_URL = "https://api.sdk-vendor.example/sdkapi";
    private static final String HOST_URL_CN = "https://api-cn.sdk-vendor.example/sdkapi";
    public static final String SDK_ID = "com.wa.sdk";
    public static final String DEFAULT_PLATFORM = "android";
    public static final String VALUE_UNKNOWN = "_unknown";
    public static final String VALUE_INVALID = "-1";
    public static final String VALUE_ORGANIC = "_organic";
    public static final String VALUE_OTHERS = "others";
    /**
     * Two-level sorted table: the outer key is a platform name such as "GHGL" or "WINGA", and the
     * inner key is a module name such as "TRA" or "USR", mapping to the component that implements
     * it.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents;
    /**
     * Set once initComponents has run, even if reading the config failed, so the asset scan is
     * never retried.
     */
    private boolean mInitComponent;
    /**
     * Guards initialize against running twice; several preference-backed getters also return fixed
     * defaults while it is false.
     */
    private boolean mInitialized;
    private Context mApplicationContext;
    private WASharedPrefHelper mSdkConfigSPHelper;
    private WASharedPrefHelper mLoginSPHelper;
    /**
     * Either the main config's version, or "4.9.0" joined with each implementation config's
     * version when no main config is found.
     */
    private String mSdkFingerId;
    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;
    private String mOfficialChannel;
    private String mOS;
    private String mDeviceId;
    private String mMac;
    private int mPublishAppVer;
    private String mAppPackageName;
    private boolean mIsFirstEnterGame;
    private boolean mIsRunningOnPlayGamesPC;
    private String mPlatformUserName;
    private String mUserId;
    private String mGameUserId;
    private String mGameUserNickname;
    private String mServerId;
    private Integer mLevel;
    private String mSessionId;
    private String mAppSessionId;
    private String mAndroidId;
    private boolean mDebugMode;
    private String mChannel;
    private int mLoginFlowType;
    private String userFlag;
    private String mClientId;
    /**
     * True when setClientId ran before the preference helper existed; initialize then persists the
     * pending id instead of loading one.
     */
    private boolean mClientSetWithUnSave;
    /**
     * JSON text of device details, built by createCollectionInfo and rewritten by
     * getCollectionInfo.
     */
    private String mCollectionInfo;
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";
    private final Bundle mProperties;

    /**
     * The defaults are sentinels that the checks below rely on: "-1" marks no user or game user
     * (isLogin, isGameInfoValid), and "_unknown" marks no server (isOnServer), session or device
     * id.
     */
    private WASdkProperties() {
        this.mSupportedComponents = new TreeMap<>();
        this.mSdkFingerId = VALUE_UNKNOWN;
        this.mOS = DEFAULT_PLATFORM;
        this.mAppPackageName = "";
        this.mAndroidId = VALUE_UNKNOWN;
        this.mClientId = VALUE_UNKNOWN;
        this.mDeviceId = VALUE_UNKNOWN;
        this.mMac = VALUE_UNKNOWN;
        this.mPlatformUserName = "";
        this.mUserId = VALUE_INVALID;
        this.mGameUserId = VALUE_INVALID;
        this.mGameUserNickname = "";
        this.mServerId = VALUE_UNKNOWN;
        this.mLevel = 0;
        this.mSessionId = VALUE_UNKNOWN;
        this.mAppSessionId = VALUE_UNKNOWN;
        this.mDebugMode = false;
        this.mChannel = "";
        this.mInitComponent = false;
        this.mInitialized = false;
        // 1 is also the value initialize treats as "not set by the app", in which case the
        // persisted flow type is loaded.
        this.mLoginFlowType = 1;
        // Starts armed so the first valid game user id in this process fires the first-enter
        // notification.
        this.mIsFirstEnterGame = true;
        this.mClientSetWithUnSave = false;
        this.userFlag = "";
        this.mApplicationContext = null;
        this.mCollectionInfo = "";
        this.mProperties = new Bundle();
    }

    /**
     * The check and the creation both run under the class lock, so concurrent first calls still
     * produce a single instance.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }

            return mInstance;
        }
    }

    /**
     * The id is the MD5 hex of the current millis, app id and device id joined as text, e.g. 1000
     * + "7" + "_unknown" hashes "10007_unknown"; before initialize the app id is null and "null"
     * is joined in. If MD5 is unavailable, the previous id is kept.
     */
    public synchronized void updateSessionId() {
        try {
            this.mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + this.mSdkAppId + this.mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Built the same way as the session id, but kept in a separate field so the app-level session
     * and the per-login session can be renewed independently.
     */
    public synchronized void updateAppSessionId() {
        try {
            this.mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + this.mSdkAppId + this.mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans the wingsdk assets folder and merges each parsed config's platform map into
     * mSupportedComponents. putAll replaces a whole platform entry, so when two files define the
     * same platform, the later file's modules fully replace the earlier ones.
     */
    public void initComponents(Context context) {
        if (this.mInitComponent) {
            LogUtil.d("WA_INTERFACE_4.9.0", "Components already init & skip");
        } else {
            try {
                String[] fileList = context.getAssets().list(SDK_CONFIG_FILE_PATH);
                StringBuilder versionBuilder = new StringBuilder("4.9.0");
                WASdkConfig sdkConfig = null;

                // Implementation configs are merged until the main config file is found
                for (String filePath : fileList) {
                    // Any file named like wa_sdk_impl_config_X.xml contributes its components and
                    // appends its version to the fingerprint, e.g. versions "a" and "b" give
                    // "4.9.0_a_b".
                    if (filePath.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                        WASdkConfig singleSdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + filePath));
                        if (singleSdkConfig != null) {
                            versionBuilder.append("_");
                            versionBuilder.append(singleSdkConfig.getVersion());
                            this.mSupportedComponents.putAll(singleSdkConfig.getSupportedComponents());
                        }
                    } else if (SDK_CONFIG_FILE.equals(filePath)) {
                        sdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE));
                        this.mSupportedComponents.putAll(sdkConfig.getSupportedComponents());
                        // Stopping here means implementation configs listed after the main config
                        // in the asset listing are not merged.
                        break;
                    }
                }

                // With no main config the fingerprint is the joined version string; otherwise the
                // main config's own version replaces it.
                if (sdkConfig == null) {
                    this.mSdkFingerId = versionBuilder.toString();
                } else {
                    this.mSdkFingerId = sdkConfig.getVersion();
                }
            } catch (IOException e) {
                LogUtil.e("WA_INTERFACE_4.9.0", "sdk config file not found." + e);
            } catch (XmlPullParserException e) {
                LogUtil.e("WA_INTERFACE_4.9.0", "sdk config file parse error." + e);
            }

            // Reached after caught IO or parse errors as well, so a missing or bad config leaves
            // the table partly filled and is not retried.
            this.mInitComponent = true;
            LogUtil.d("WA_INTERFACE_4.9.0", "Components init success");
        }

    }

    /**
     * Runs once per process. It needs the manifest meta-data to contain an app id and key;
     * otherwise it throws IllegalStateException and leaves mInitialized false, although the
     * application context and components are already set by then.
     */
    public void initialize(Context context) {
        if (!this.mInitialized) {
            this.mApplicationContext = context.getApplicationContext();
            this.initComponents(context);
            Bundle metaData = WAUtil.getMataDatasFromManifest(context);
            if (metaData != null && !metaData.isEmpty()) {
                this.checkMetaData(metaData);
                this.mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                // Written on every initialize, so a tracking switch saved by setTrackingEnable in
                // an earlier run is set back to true at start-up.
                this.mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);
                this.mSdkAppId = metaData.getString(META_KEY_SDK_APP_ID);
                this.mSdkAppKey = metaData.getString(META_KEY_SDK_APP_KEY);
                // The base URL falls back to the built-in host when the manifest gives none, and
                // the official channel falls back to an empty string.
                this.mSdkBaseUrl = metaData.getString(META_KEY_SDK_HTTP_BASE_URL, HOST_URL);
                this.mOfficialChannel = metaData.getString(META_KEY_SDK_OFFICIAL_CHANNEL, "");
                this.mOS = DEFAULT_PLATFORM;
                this.mAndroidId = WAUtil.getAndroidId(context);
                // A client id set before initialize is persisted now and kept; otherwise the id
                // comes from WACoreProxy.
                if (this.mClientSetWithUnSave) {
                    this.mSdkConfigSPHelper.saveString("wa_sdk_client_id", this.mClientId);
                    this.mClientSetWithUnSave = false;
                } else {
                    this.mClientId = WACoreProxy.getClientId(context);
                }

                LogUtil.w("WA_INTERFACE_4.9.0", "Package=" + context.getPackageName() + ", VerName=" + WAUtil.getApkVersionName(context) + ", VerCode=" + WAUtil.getApkVersionCode(context) + ", SHA_1=" + WAUtil.getApkSha1(context) + ", Facebook_KeyHash=" + WAUtil.getApkKeyHash(context));
                LogUtil.w("WA_INTERFACE_4.9.0", "appId=" + this.mSdkAppId + ", clientId=" + this.mClientId + ", package=" + (this.isOfficialPackage() ? "official" : "google") + ", channel=" + metaData.getString(META_KEY_SDK_OFFICIAL_CHANNEL, ""));
                this.mDeviceId = WAUtil.getDeviceId(context);
                // Null or empty device ids become "_unknown", so the session hash and collection
                // info never receive null here.
                if (this.mDeviceId == null || this.mDeviceId.length() == 0) {
                    this.mDeviceId = VALUE_UNKNOWN;
                }

                this.mMac = WAUtil.getMac(context);
                this.mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
                // Built after the device id is resolved so the snapshot includes it; its session
                // id is whatever was current at this point.
                this.mCollectionInfo = this.createCollectionInfo(context);
                this.mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
                // If the flow type is still the default 1, the persisted value is loaded (default
                // 1). A value such as 2 set via setLoginFlowType before initialize is instead
                // saved, overriding the stored one.
                if (1 == this.mLoginFlowType) {
                    this.mLoginFlowType = this.mLoginSPHelper.getInt("wa_sdk_login_flow", 1);
                } else {
                    this.mLoginSPHelper.saveInt("wa_sdk_login_flow", this.mLoginFlowType);
                }

                this.mAppPackageName = context.getPackageName();

                try {
                    // On lookup failure mPublishAppVer stays 0.
                    this.mPublishAppVer = context.getPackageManager().getPackageInfo(this.mAppPackageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
                }

                // Taken from a system feature flag of the device's package manager.
                this.mIsRunningOnPlayGamesPC = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
                if (this.mIsRunningOnPlayGamesPC) {
                    LogUtil.w("WA_INTERFACE_4.9.0", "Detect Running on PC.");
                }

                this.mInitialized = true;
            } else {
                this.mInitialized = false;
                throw new IllegalStateException("Meta-data config error");
            }
        }
    }

    public boolean isInitialized() {
        return this.mInitialized;
    }

    /**
     * Defaults to true before initialize, and afterwards reads a persisted switch that also
     * defaults to true.
     */
    public boolean isExtendEnabled() {
        if (!this.mInitialized) {
            return true;
        } else {
            return this.mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
        }
    }

    /**
     * Unlike isExtendEnabled, this returns false before initialize; afterwards the persisted
     * switch defaults to true.
     */
    public boolean isHotPatchEnabled() {
        if (!this.mInitialized) {
            return false;
        } else {
            return this.mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
        }
    }

    /**
     * The app id is checked first, so when both keys are missing only the app id is reported.
     */
    private void checkMetaData(Bundle metaDatas) {
        if (!metaDatas.containsKey(META_KEY_SDK_APP_ID)) {
            this.mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"com.wa.sdk.APP_ID\"");
        } else if (!metaDatas.containsKey(META_KEY_SDK_APP_KEY)) {
            this.mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"com.wa.sdk.APP_KEY\"");
        }
    }

    public boolean isTrackingEnabled() {
        // Short-circuits to true before initialize, which also avoids touching the still-null
        // preference helper.
        return !this.mInitialized || this.mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    /**
     * Ignored before initialize because there is no preference helper yet to save into.
     */
    public void setTrackingEnable(boolean enable) {
        if (this.mInitialized) {
            this.mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
        }

    }

    /**
     * Values live only in memory for this process and are not persisted.
     */
    public void addProperty(String key, String value) {
        if (this.mProperties.containsKey(key)) {
            this.mProperties.remove(key);
        }

        this.mProperties.putString(key, value);
    }

    /**
     * Returns "" for a key that was never added.
     */
    public String getProperty(String key) {
        return this.mProperties.getString(key, "");
    }

    /**
     * Platform names are folded before lookup: "R2_INTEGRATION" and "GHG_INTEGRATION" map to
     * "GHGL", and "GUEST", "WINGA" and "APPSELF" map to "WINGA". For example ("GUEST", "USR")
     * looks up WINGA → USR. Empty arguments or an unknown platform give null.
     */
    public synchronized WAComponent getComponent(String platform, String module) {
        if (!StringUtil.isEmpty(platform) && !StringUtil.isEmpty(module)) {
            if (this.isGhglPlatform(platform)) {
                platform = "GHGL";
            } else if (this.isWaLoginPlatform(platform)) {
                platform = "WINGA";
            }

            // The table is locked in addition to this instance, matching the other readers of
            // mSupportedComponents.
            synchronized(this.mSupportedComponents) {
                return !this.mSupportedComponents.containsKey(platform) ? null : this.mSupportedComponents.get(platform).get(module);
            }
        } else {
            return null;
        }
    }

    /**
     * Uses the same platform folding as getComponent. An empty platform gives a new empty map, but
     * a platform missing from the table gives null; the returned map is the live inner map, not a
     * copy.
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            return new TreeMap<>();
        } else {
            if (this.isGhglPlatform(platform)) {
                platform = "GHGL";
            } else if (this.isWaLoginPlatform(platform)) {
                platform = "WINGA";
            }

            synchronized(this.mSupportedComponents) {
                return this.mSupportedComponents.get(platform);
            }
        }
    }

    /**
     * No platform folding here. Returns a new map from platform to that platform's component for
     * the module, e.g. "TRA" yields one entry per platform that lists a TRA module, and an empty
     * map when none do.
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        if (StringUtil.isEmpty(module)) {
            return new TreeMap<>();
        } else {
            TreeMap<String, WAComponent> moduleComponents;
            synchronized(this.mSupportedComponents) {
                moduleComponents = new TreeMap<>();

                for (String platform : this.mSupportedComponents.keySet()) {
                    SortedMap<String, WAComponent> components = this.mSupportedComponents.get(platform);
                    if (components.containsKey(module)) {
                        moduleComponents.put(platform, components.get(module));
                    }
                }
            }

            return moduleComponents;
        }
    }

    /**
     * Same folding and empty-argument handling as getComponent, but answers whether the pair
     * exists instead of returning it.
     */
    public synchronized boolean isComponentSupported(String platform, String module) {
        if (!StringUtil.isEmpty(platform) && !StringUtil.isEmpty(module)) {
            if (this.isGhglPlatform(platform)) {
                platform = "GHGL";
            } else if (this.isWaLoginPlatform(platform)) {
                platform = "WINGA";
            }

            synchronized(this.mSupportedComponents) {
                return !this.mSupportedComponents.containsKey(platform) ? false : this.mSupportedComponents.get(platform).containsKey(module);
            }
        } else {
            return false;
        }
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    public synchronized String getOS() {
        return this.mOS;
    }

    public synchronized String getAndroidId() {
        return this.mAndroidId;
    }

    /**
     * When the id is still the "_unknown" sentinel set by the constructor or by clearClientId, it
     * is loaded from WACoreProxy with the stored application context, which is null before
     * initialize.
     */
    public synchronized String getClientId() {
        if (this.mClientId == VALUE_UNKNOWN) {
            this.mClientId = WACoreProxy.getClientId(this.getApplicationContext());
        }

        return this.mClientId;
    }

    /**
     * Before initialize there is no preference helper, so the id is kept in memory and flagged for
     * initialize to persist.
     */
    public synchronized void setClientId(String clientId) {
        this.mClientId = clientId;
        if (this.mSdkConfigSPHelper == null) {
            this.mClientSetWithUnSave = true;
        } else {
            this.mSdkConfigSPHelper.saveString("wa_sdk_client_id", clientId);
        }

    }

    /**
     * Runs its effect only once per install: it clears the stored client id, resets the in-memory
     * one to "_unknown", and writes a marker key that makes every later call do nothing.
     */
    public void clearClientId(Context context) {
        WASharedPrefHelper sdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String ddtsMarweeClientId = sdkConfigSPHelper.getString("wa_sdk_ddts_marwee_clientId", null);
        if (ddtsMarweeClientId == null) {
            sdkConfigSPHelper.saveString("wa_sdk_client_id", "");
            this.mClientId = VALUE_UNKNOWN;
            sdkConfigSPHelper.saveString("wa_sdk_ddts_marwee_clientId", "1");
        }

    }

    public synchronized String getSdkAppId() {
        return this.mSdkAppId;
    }

    public synchronized String getSdkAppKey() {
        return this.mSdkAppKey;
    }

    public synchronized String getSdkFingerId() {
        return this.mSdkFingerId;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return this.mSdkBaseUrl;
    }

    public synchronized String getDeviceId() {
        return this.mDeviceId;
    }

    public synchronized String getMac() {
        return this.mMac;
    }

    public synchronized String getPlatformUserName() {
        return this.mPlatformUserName;
    }

    public synchronized String getUserId() {
        return this.mUserId;
    }

    public synchronized String getGameUserId() {
        return this.mGameUserId;
    }

    public synchronized String getGameUserNickname() {
        return this.mGameUserNickname;
    }

    public synchronized String getServerId() {
        return this.mServerId;
    }

    public synchronized int getLevel() {
        return this.mLevel;
    }

    public synchronized String getSessionId() {
        return this.mSessionId;
    }

    public synchronized String getAppSessionId() {
        return this.mAppSessionId;
    }

    /**
     * This and the two getters below use the preference helper created by initialize, so they need
     * initialize to have completed.
     */
    public synchronized void setPatchVersion(int id) {
        this.mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", id);
    }

    public synchronized int getPatchVersion() {
        return this.mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized int getPatchId() {
        return this.mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    /**
     * True only when a server id has been set to something other than empty or the "_unknown"
     * sentinel; logout resets it.
     */
    public synchronized boolean isOnServer() {
        return !StringUtil.isEmpty(this.mServerId) && !VALUE_UNKNOWN.equals(this.mServerId);
    }

    public boolean isDebugMode() {
        return this.mDebugMode;
    }

    /**
     * Also switches LogUtil, so the SDK's logging follows this flag.
     */
    public void setDebugMode(boolean debugMode) {
        this.mDebugMode = debugMode;
        LogUtil.setDebugMode(debugMode);
    }

    public Context getApplicationContext() {
        return this.mApplicationContext;
    }

    public synchronized String getAppPackageName() {
        return this.mAppPackageName;
    }

    public synchronized int getPublishAppVer() {
        return this.mPublishAppVer;
    }

    /**
     * Needs both a real user id (not empty or "-1") and a non-empty stored token; before
     * initialize the login helper is null, so this returns false.
     */
    public synchronized boolean isLogin() {
        String sdkToken = this.mLoginSPHelper == null ? null : this.mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        return !StringUtil.isEmpty(this.mUserId) && !VALUE_INVALID.equals(this.mUserId) && !StringUtil.isEmpty(sdkToken);
    }

    /**
     * Builds the TRA component of every platform through WAComponentFactory and passes the id on;
     * platforms whose factory returns null are skipped.
     */
    private void setUserIdForTrackModule(String userId) {
        for (WAComponent component : this.getComponentsByModule("TRA").values()) {
            WAITrack waTrack = (WAITrack)WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (waTrack != null) {
                waTrack.setUserId(userId);
            }
        }

    }

    /**
     * Holds this instance's lock while the track components are created and updated.
     */
    public synchronized void setUserId(String userId) {
        this.mUserId = userId;
        this.setUserIdForTrackModule(userId);
    }

    public void setFirstEnterGame(boolean isFirstEnterGame) {
        this.mIsFirstEnterGame = isFirstEnterGame;
    }

    /**
     * A valid id is non-empty and not "-1". Each valid id posts an update notification to the main
     * thread; the first valid one while the first-enter flag is armed also posts a first-enter
     * notification. For example "-1" then "42" posts nothing and then both notifications, and a
     * later "43" posts only the update.
     */
    public synchronized void setGameUserId(final String gameUserId) {
        final boolean isNewGameUserValid = !TextUtils.isEmpty(gameUserId) && !VALUE_INVALID.equals(gameUserId);
        boolean isCurrentFirstEnter = this.mIsFirstEnterGame && isNewGameUserValid;
        LogUtil.i("WA_INTERFACE_4.9.0", "setGameUserId:" + gameUserId + " , last:" + this.mGameUserId + " , isCurrentFirstEnter:" + isCurrentFirstEnter);
        this.mGameUserId = gameUserId;
        final WAIUser user = (WAIUser)WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            if (isNewGameUserValid) {
                WAExecutor.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        LogUtil.d("WA_INTERFACE_4.9.0", "notify update game user id: " + gameUserId);
                        user.getUserObserver().notifyUpdateGameUserId(gameUserId);
                    }
                });
            }

            if (isCurrentFirstEnter) {
                WAExecutor.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        LogUtil.d("WA_INTERFACE_4.9.0", "notify first enter game: " + gameUserId);
                        user.getUserObserver().notifyFirstEnterGame();
                    }
                });
            }
        }

        // The flag is cleared even when no user component exists, so first-enter is not reported
        // later; setFirstEnterGame can re-arm it.
        if (isCurrentFirstEnter) {
            this.mIsFirstEnterGame = false;
        }

    }

    /**
     * Both a real game user id and a real server id are required; the sentinels "-1" and
     * "_unknown" count as missing.
     */
    public boolean isGameInfoValid() {
        return !TextUtils.isEmpty(this.mGameUserId) && !TextUtils.isEmpty(this.mServerId) && !VALUE_INVALID.equals(this.mGameUserId) && !VALUE_UNKNOWN.equals(this.mServerId);
    }

    public synchronized void setGameUserNickname(String gameUserNickname) {
        this.mGameUserNickname = gameUserNickname;
        LogUtil.v("WA_INTERFACE_4.9.0", "SetNickName:" + gameUserNickname);
    }

    public synchronized void setPlatformUserName(String platformUserName) {
        this.mPlatformUserName = platformUserName;
    }

    public synchronized void setServerId(String serverId) {
        this.mServerId = serverId;
        LogUtil.v("WA_INTERFACE_4.9.0", "setServerId:" + serverId);
    }

    public synchronized void setLevel(int level) {
        this.mLevel = level;
        LogUtil.v("WA_INTERFACE_4.9.0", "setLevel:" + level);
    }

    /**
     * Clears only user and game state; client id, session ids, device data and the persisted login
     * token are left as they are.
     */
    public synchronized void logout() {
        this.mUserId = VALUE_INVALID;
        this.mGameUserId = VALUE_INVALID;
        this.mServerId = VALUE_UNKNOWN;
        this.mLevel = 0;
        this.mPlatformUserName = "";
        this.mGameUserNickname = "";
    }

    public boolean isGhglPlatform(String platform) {
        return "R2_INTEGRATION".equals(platform) || "GHG_INTEGRATION".equals(platform);
    }

    /**
     * Maps three known channel codes to display labels; any other non-empty code is returned
     * unchanged and an empty one gives "".
     */
    public String getChannelDisplayName(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return "";
        } else {
            switch(channel) {
                case "GHG_INTEGRATION":
                    channel = "Publisher B";
                    break;
                case "R2_INTEGRATION":
                    channel = "Publisher A";
                    break;
                case "WINGA":
                    channel = "Mobile/Email";
                    break;
            }

            return channel;
        }
    }

    public boolean isWaLoginPlatform(String platform) {
        return "GUEST".equals(platform) || "WINGA".equals(platform) || "APPSELF".equals(platform);
    }

    /**
     * Checks the module name against the platform-name sets, so it is true for the same names that
     * the component lookups fold.
     */
    public boolean isMultiPlatformModule(String module) {
        return this.isGhglPlatform(module) || this.isWaLoginPlatform(module);
    }

    public synchronized String getChannel() {
        return this.mChannel;
    }

    /**
     * Reads and writes the persisted value through the preference helper created by initialize, so
     * both calls need initialize to have run.
     */
    public int getSDKType() {
        return this.mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    public void setSDKType(int value) {
        this.mSdkConfigSPHelper.saveInt("wa_sdk_type", value);
    }

    public int getLoginFlowType() {
        return this.mLoginFlowType;
    }

    /**
     * Only 1 and 2 are accepted, and other values are ignored. Before initialize the value is held
     * in memory, and initialize persists it unless it is 1.
     */
    public void setLoginFlowType(int loginFlowType) {
        if (1 == loginFlowType || 2 == loginFlowType) {
            this.mLoginFlowType = loginFlowType;
            if (this.mLoginSPHelper != null) {
                this.mLoginSPHelper.saveInt("wa_sdk_login_flow", loginFlowType);
            }
        }

    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserFlag() {
        return this.userFlag;
    }

    /**
     * Each read replaces sessionId, level and network in the stored snapshot with current values
     * and saves the result back; the other fields keep their values from createCollectionInfo. On
     * a JSON error the last stored text is returned unchanged.
     */
    public synchronized String getCollectionInfo() {
        try {
            JSONObject collect = new JSONObject(this.mCollectionInfo);
            if (collect.has("sessionId")) {
                collect.remove("sessionId");
            }

            collect.putOpt("sessionId", getInstance().getSessionId());
            if (collect.has("level")) {
                collect.remove("level");
            }

            collect.putOpt("level", getInstance().getLevel());
            if (collect.has("network")) {
                collect.remove("network");
            }

            NetworkInfo ni = WANetworkManager.getInstance().getCurrentNetwork();
            collect.putOpt("network", ni == null ? VALUE_UNKNOWN : ni.getTypeName());
            this.mCollectionInfo = collect.toString();
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_4.9.0", LogUtil.getStackTrace(e));
        }

        return this.mCollectionInfo;
    }

    /**
     * Collects device details once. An unavailable telephony service or network is recorded as
     * "_unknown", and the resolution is written as width*height, e.g. "1080*1920".
     */
    private String createCollectionInfo(Context context) {
        JSONObject collect = new JSONObject();

        try {
            collect.putOpt("idfa", "");
            collect.putOpt("ipaAmount", 1);
            collect.putOpt("level", getInstance().getLevel());
            collect.putOpt("sessionId", getInstance().getSessionId());
            collect.putOpt("deviceId", getInstance().getDeviceId());
            collect.putOpt("device", Build.DEVICE);
            collect.putOpt("tz", WAUtil.getTimeZone());
            collect.putOpt("deviceType", WAUtil.getDeviceType());
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            collect.putOpt("op", tm == null ? VALUE_UNKNOWN : tm.getNetworkOperatorName());
            NetworkInfo ni = WANetworkManager.getInstance().getCurrentNetwork();
            collect.putOpt("network", ni == null ? VALUE_UNKNOWN : ni.getTypeName());
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            collect.putOpt("resolution", dm.widthPixels + "*" + dm.heightPixels);
            collect.putOpt("model", Build.MODEL);
            collect.putOpt("product", Build.PRODUCT);
            collect.putOpt("deviceBrand", Build.BRAND);
        } catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }

        return collect.toString();
    }

    public boolean isRunningOnPlayGamesPC() {
        return this.mIsRunningOnPlayGamesPC;
    }

    /**
     * True only when the manifest CHANNEL value equals one of two fixed strings; the start-up log
     * labels any other value as the Google package.
     */
    public boolean isOfficialPackage() {
        return "Site".equals(this.mOfficialChannel) || "Rtwogames".equals(this.mOfficialChannel);
    }
}
