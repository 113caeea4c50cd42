/*
 * Static helpers for device, package and text facts the SDK reports: hashes, manifest meta-data,
 * app version and signature, device identifiers, locale and build values, JWT bodies and the
 * Google advertising id.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WAUtil {
    private static final String TAG = "WAUtil";
    private static final String UNKNOWN = "_unknown";

    private WAUtil() {
    }

    /**
     * Lower-case hex of the MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5Hex(String text) throws NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * The application's meta-data bundle, or null when the manifest has none.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
            return null;
        }
    }

    /**
     * One meta-data value as text, or null when it is not set.
     */
    public static String getMataDataFromManifest(Context context, String key) {
        Bundle metaData = getMataDatasFromManifest(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getApkVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * SHA-1 of the signing certificate as colon-separated upper-case hex, as keytool prints it;
     * "" when the package has no signature.
     */
    public static String getApkSha1(Context context) {
        byte[] digest = signatureDigest(context);
        return digest == null ? "" : colonHex(digest);
    }

    /**
     * Base64 of the signing certificate's SHA-1, the form Facebook asks for; "" when unsigned.
     */
    public static String getApkKeyHash(Context context) {
        byte[] digest = signatureDigest(context);
        return digest == null ? "" : Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /**
     * The telephony device id; "" where the platform refuses it (Android 10 and later, or no
     * phone permission).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi interface's hardware address, e.g. "02:00:00:00:00:00"; "_unknown" when there is
     * no such interface.
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && address != null) {
                    return colonHex(address);
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "getMac: " + e);
        }
        return UNKNOWN;
    }

    /**
     * A channel written into the APK as an empty entry "META-INF/&lt;prefix&gt;_&lt;channel&gt;",
     * e.g. prefix "WA" and entry META-INF/WA_google give "google"; "" when there is none.
     */
    public static String getChannelFromMetaInf(Context context, String prefix) {
        String start = "META-INF/" + prefix + "_";
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "getChannelFromMetaInf: " + e);
        }
        return "";
    }

    /**
     * The device's time zone id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "pad" for large and extra-large screens, otherwise "phone".
     */
    public static String getDeviceType() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /**
     * The claims of a JWT: its middle part, base64url-decoded. An empty object when the text is
     * not a JWT.
     */
    public static JSONObject decodedJwtBody(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            byte[] body = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            LogUtil.e(TAG, "decodedJwtBody: " + e);
            return new JSONObject();
        }
    }

    /**
     * Joins the channel and the caller's extra so a component serving several channels learns
     * which one was asked for: {"channel": channel, "extra": subChannel}.
     */
    public static String extraWrapper(String channel, String subChannel) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("channel", channel);
            wrapper.putOpt("extra", subChannel);
        } catch (JSONException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
        return wrapper.toString();
    }

    public static float microsToDollar(long micros) {
        return micros / 1000000f;
    }

    /**
     * Asks Google Play services' advertising id service directly, as its client library does.
     * Blocks for the answer, so it must run off the main thread; throws when the service is
     * missing or does not answer.
     */
    public static String getGoogleAdsId(Context context) throws Exception {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    public static int getClientOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientBoard() {
        return Build.BOARD;
    }

    public static String getClientDevice() {
        return Build.DEVICE;
    }

    public static String getClientBuildId() {
        return Build.ID;
    }

    public static String getClientBrand() {
        return Build.BRAND;
    }

    public static String getClientModel() {
        return Build.MODEL;
    }

    public static long getClientBuildTime() {
        return Build.TIME;
    }

    public static String getCurrentCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Total size of the data partition, formatted for display, e.g. "64 GB".
     */
    public static String getStorageSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, stat.getTotalBytes());
    }

    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Upper-case hex bytes joined by colons, e.g. "0A:FF".
     */
    private static String colonHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static byte[] signatureDigest(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        try {
            return MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
            return null;
        }
    }
}
