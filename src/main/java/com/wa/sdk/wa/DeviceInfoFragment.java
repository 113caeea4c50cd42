/*
 * Builds a diagnostic screen that shows device and app identifiers (client id, Google ads id,
 * Android id, Firebase token, APK SHA-1 and key hash), along with build, locale, storage and SIM
 * details. Each identifier button stores its value as a tag and is enabled only when that value is
 * non-empty. Clicks on these buttons go to onClick, which copies the tag to the clipboard. The ads
 * id is fetched on a WAExecutor task and then applied to its views on the UI thread. UMP test
 * settings are loaded from a preference file into three toggles and an edit field, and any toggle
 * change writes all four values back.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.firebase.WAPushProxy;

public class DeviceInfoFragment extends BaseFragment {
    /**
     * UMP test controls are assigned in setupViews, and loadUmpTestConfig and saveUmpTestConfig
     * dereference them, so neither may run before setupViews has bound them.
     */
    private ToggleButton umpDebugToggle;
    private ToggleButton umpEeaToggle;
    private ToggleButton umpResetToggle;
    private EditText deviceIdEdit;

    /**
     * Called once from onCreateView with the freshly inflated layout. Every value except the ads
     * id is read synchronously here, and each value/button pair gets the same enable, tag and text
     * treatment.
     */
    private void setupViews(View root) {
        TextView tvClientId = root.findViewById(R.id.wa_sdk_tv_client_id);
        Button btnGetClientId = root.findViewById(R.id.wa_sdk_btn_get_client_id);
        btnGetClientId.setOnClickListener(this);
        String clientId = WACoreProxy.getClientId(getActivity());
        // A button with an empty value is disabled, so an enabled button always carries a
        // non-empty tag. The tag is still set, possibly to null, which onClick treats as a no-op.
        btnGetClientId.setEnabled(!StringUtil.isEmpty(clientId));
        btnGetClientId.setTag(clientId);
        tvClientId.setText(StringUtil.isEmpty(clientId) ? "" : clientId);

        // These two views get no value here. loadGoogleAdsId fills them later from the executor
        // task through applyAdsIdToView.
        TextView tvAdsId = root.findViewById(R.id.wa_sdk_tv_imei);
        Button btnGetAdsId = root.findViewById(R.id.wa_sdk_btn_get_imei);
        btnGetAdsId.setOnClickListener(this);
        // 主线程中耗时
        WAExecutor.getInstance().addExecTask(() -> loadGoogleAdsId(btnGetAdsId, tvAdsId));

        TextView tvAndroidId = root.findViewById(R.id.wa_sdk_tv_android_id);
        Button btnGetAndroidId = root.findViewById(R.id.wa_sdk_btn_get_android_id);
        btnGetAndroidId.setOnClickListener(this);
        String androidId = WAUtil.getAndroidId(getActivity());
        btnGetAndroidId.setEnabled(!StringUtil.isEmpty(androidId));
        btnGetAndroidId.setTag(androidId);
        tvAndroidId.setText(StringUtil.isEmpty(androidId) ? "" : androidId);

        TextView tvFirebaseToken = root.findViewById(R.id.wa_sdk_tv_firebase_token);
        Button btnGetFirebaseToken = root.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        btnGetFirebaseToken.setOnClickListener(this);
        String fcmToken = WAPushProxy.getFireabseDeviceToken();
        btnGetFirebaseToken.setEnabled(!StringUtil.isEmpty(fcmToken));
        btnGetFirebaseToken.setTag(fcmToken);
        tvFirebaseToken.setText(StringUtil.isEmpty(fcmToken) ? "" : fcmToken);

        TextView tvAppSha1 = root.findViewById(R.id.wa_sdk_tv_app_sha1);
        String sha1 = WAUtil.getApkSha1(getContext());
        tvAppSha1.setText(StringUtil.isEmpty(sha1) ? "" : sha1);
        Button btnGetSha1 = root.findViewById(R.id.wa_sdk_btn_get_app_sha1);
        btnGetSha1.setOnClickListener(this);
        btnGetSha1.setEnabled(!StringUtil.isEmpty(sha1));
        btnGetSha1.setTag(sha1);

        TextView tvKeyHash = root.findViewById(R.id.wa_sdk_tv_app_key_hash);
        String keyHash = WAUtil.getApkKeyHash(getContext());
        tvKeyHash.setText(StringUtil.isEmpty(keyHash) ? "" : keyHash);
        Button btnGetHash = root.findViewById(R.id.wa_sdk_btn_get_app_key_hash);
        btnGetHash.setOnClickListener(this);
        btnGetHash.setEnabled(!StringUtil.isEmpty(keyHash));
        btnGetHash.setTag(keyHash);

        // UMP测试模块显示
        View tableUmp = root.findViewById(R.id.table_ump);
        BaseBundle metaData = WAUtil.getMataDatasFromManifest(getContext());
        // The UMP table is visible only when the manifest meta-data has com.wa.sdk.UMP_ENABLE set
        // to true. A null or empty bundle, or a missing key, hides it. The toggles below are bound
        // and loaded either way.
        if (metaData != null && !metaData.isEmpty() && metaData.getBoolean("com.wa.sdk.UMP_ENABLE", false)) {
            tableUmp.setVisibility(View.VISIBLE);
        } else {
            tableUmp.setVisibility(View.GONE);
        }
        umpDebugToggle = root.findViewById(R.id.tbtn_ump_debug);
        umpEeaToggle = root.findViewById(R.id.tbtn_ump_eea);
        umpResetToggle = root.findViewById(R.id.tbtn_ump_reset);
        deviceIdEdit = root.findViewById(R.id.edt_ump_device_id);
        // Stored values are loaded before the listeners are attached. Otherwise the first
        // setChecked would call saveUmpTestConfig while the other toggles still hold their
        // unloaded state: restoring debug=true would also save eea=false over a stored eea=true.
        loadUmpTestConfig();
        ToggleButton.OnCheckedChangeListener listener = this::onUmpToggleChanged;
        umpDebugToggle.setOnCheckedChangeListener(listener);
        umpEeaToggle.setOnCheckedChangeListener(listener);
        umpResetToggle.setOnCheckedChangeListener(listener);

        TextView tvFirstParams = root.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);
        // Each entry is a label, a value and a newline; the "\n" before each heading leaves a
        // blank line between the sections.
        tvFirstParams.append("Version\n");
        tvFirstParams.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + "\n");
        tvFirstParams.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + "\n");
        tvFirstParams.append("\nHardware\n");
        tvFirstParams.append("Build.BOARD: " + WAUtil.getClientBoard() + "\n");
        tvFirstParams.append("Build.DEVICE: " + WAUtil.getClientDevice() + "\n");
        tvFirstParams.append("Build.ID: " + WAUtil.getClientBuildId() + "\n");
        tvFirstParams.append("Build.BRAND: " + WAUtil.getClientBrand() + "\n");
        tvFirstParams.append("Build.MODEL: " + WAUtil.getClientModel() + "\n");
        tvFirstParams.append("\nStorage\n");
        tvFirstParams.append("Storage Size: " + WAUtil.getStorageSize(getActivity()) + "\n");
        TextView tvLastParams = root.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        tvLastParams.append("Build.TIME：" + WAUtil.getClientBuildTime() + "\n");
        tvLastParams.append("Country Code：" + WAUtil.getCurrentCountryCode() + "\n");
        tvLastParams.append("Language：" + WAUtil.getCurrentLanguage(getActivity()) + "\n");
        tvLastParams.append("Device Name：" + WAUtil.getDeviceName() + "\n");
        String simOperator = "";
        // If getActivity or the telephony lookup throws, the exception is logged and the SIM
        // operator line shows an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
        tvLastParams.append("SIM Operator：" + simOperator + "\n");
    }

    private void copyToClipboard(CharSequence sequence) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", sequence));
        showToast(R.string.wa_sdk_already_copy_to_clipboard);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // The tag is turned into a string and placed on the clipboard under the label "text", then
        // a toast confirms the copy.
        copyToClipboard(String.valueOf(tag));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // setupViews must populate the views before the view is returned.
        View root = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);
        setupViews(root);
        return root;
    }

    // region ump test

    /**
     * 加载UMP测试配置
     */
    private void loadUmpTestConfig() {
        // Reads from the wa_sdk_ump_test_config preference file. Missing keys default to false,
        // and a missing device id defaults to an empty string.
        WASharedPrefHelper sharedPref = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_ump_test_config");
        boolean isDebug = sharedPref.getBoolean("wa_sdk_ump_test_debug", false);
        boolean isEEA = sharedPref.getBoolean("wa_sdk_ump_test_eea", false);
        boolean isReset = sharedPref.getBoolean("wa_sdk_ump_test_reset", false);
        String deviceId = sharedPref.getString("wa_sdk_ump_test_device_id", "");
        umpDebugToggle.setChecked(isDebug);
        umpEeaToggle.setChecked(isEEA);
        umpResetToggle.setChecked(isReset);
        deviceIdEdit.setText(deviceId);
    }

    /**
     * Writes all four values together, so the device id text is stored only when a toggle changes.
     * Editing the field alone saves nothing.
     */
    private void saveUmpTestConfig() {
        boolean isDebug = umpDebugToggle.isChecked();
        boolean isEEA = umpEeaToggle.isChecked();
        boolean isReset = umpResetToggle.isChecked();
        String deviceId = deviceIdEdit.getText().toString();
        WASharedPrefHelper sharedPref = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_ump_test_config");
        sharedPref.saveBoolean("wa_sdk_ump_test_debug", isDebug);
        sharedPref.saveBoolean("wa_sdk_ump_test_eea", isEEA);
        sharedPref.saveBoolean("wa_sdk_ump_test_reset", isReset);
        sharedPref.saveString("wa_sdk_ump_test_device_id", deviceId);
    }

    /**
     * Shared by all three toggles. The changed button and its new state are ignored because
     * saveUmpTestConfig re-reads every control.
     */
    private void onUmpToggleChanged(CompoundButton buttonView, boolean isChecked) {
        saveUmpTestConfig();
    }
    // endregion

    private void loadGoogleAdsId(Button btnGetAdsId, TextView tvAdsId) {
        // Runs on the executor thread and returns quietly if the fragment is no longer attached to
        // an activity. The ads id lookup stays off the UI thread, and only the view update is
        // posted back through runOnUiThread. Any exception is logged as a warning, and the views
        // are left unfilled.
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            String adsId = WAUtil.getGoogleAdsId(activity);
            activity.runOnUiThread(() -> applyAdsIdToView(btnGetAdsId, adsId, tvAdsId));
        } catch (Exception e) {
            LogUtil.w(LogTags.TAG, "Get Google AdsId error:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Static, and it takes the views as arguments, so it touches no fragment state when it runs
     * later on the UI thread. It applies the same rule as the other identifiers: enabled only when
     * non-empty, raw value as tag, and "" shown for empty.
     */
    private static void applyAdsIdToView(Button btnGetAdsId, String adsId, TextView tvAdsId) {
        btnGetAdsId.setEnabled(!StringUtil.isEmpty(adsId));
        btnGetAdsId.setTag(adsId);
        tvAdsId.setText(StringUtil.isEmpty(adsId) ? "" : adsId);
    }
}
