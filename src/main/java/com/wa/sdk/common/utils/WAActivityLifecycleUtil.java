/*
 * Keeps an in-memory list of live activities in creation order. Other code uses it to find the
 * activity passed to init, the newest activity, or the newest one outside SDK packages. init
 * records the first activity and registers this singleton for the application's lifecycle
 * callbacks. After that, onActivityCreated appends to the list and onActivityDestroyed removes
 * from it; the other callbacks are empty. Lifecycle callbacks arrive on the main thread, and the
 * list itself is not synchronized.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 注册者的Activity依赖初始化信息及栈封装
 */
public class WAActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds activity.toString() of the init activity, not a class name; it stays empty until init
     * runs, and while empty getInitActivity returns null.
     */
    private String mInitActivityClassName = "";

    /**
     * Ordered oldest to newest, so the last element is the top activity; it keeps references to
     * activities until onActivityDestroyed removes them.
     */
    private final ArrayList<Activity> mActivityList = new ArrayList<>();

    private static volatile WAActivityLifecycleUtil instance;

    private WAActivityLifecycleUtil() {
    }

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance,
     * and the second null check stops two racing threads from each creating one.
     */
    public static WAActivityLifecycleUtil getInstance() {
        if (null == instance) {
            synchronized (WAActivityLifecycleUtil.class) {
                if (null == instance) {
                    instance = new WAActivityLifecycleUtil();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Activity getInitActivity() {
        for (int index = 0; index < mActivityList.size(); index++) {
            Activity activity = mActivityList.get(index);
            // Matches by each listed activity's toString; once the init activity is destroyed and
            // removed, this returns null.
            if (!TextUtils.isEmpty(mInitActivityClassName) && mInitActivityClassName.equals(activity.toString())) {
                return activity;
            }
        }
        return null;
    }

    public ArrayList<Activity> getNotSdkActivities() {
        ArrayList<Activity> activities = new ArrayList<>();
        // Walks from newest to oldest, so the returned list is in reverse creation order with the
        // top non-SDK activity at index 0.
        for (int position = mActivityList.size() - 1; position >= 0; position--) {
            Activity activity = mActivityList.get(position);
            String activityName = activity.toString();
            // An activity counts as non-SDK if its toString lacks com.wa.sdk, or if it contains
            // com.wa.sdk.demo, so demo activities are treated like host activities.
            if (activityName.contains("com.wa.sdk.demo") || !activityName.contains("com.wa.sdk")) {
                activities.add(activity);
            }
        }
        return activities;
    }

    @Nullable
    public Activity getTopActivity() {
        return mActivityList.size() == 0 ? null : mActivityList.get(mActivityList.size() - 1);
    }

    @Nullable
    public Activity getTopNotSdkActivity() {
        for (int position = mActivityList.size() - 1; position >= 0; position--) {
            Activity activity = mActivityList.get(position);
            String activityName = activity.toString();
            if (activityName.contains("com.wa.sdk.demo") || !activityName.contains("com.wa.sdk")) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 初始化：记录初始Activity，重置栈并注册生命周期回调
     *
     * @param activity 初始化时传入的Activity
     */
    public void init(Activity activity) {
        mInitActivityClassName = activity.toString();
        // Drops every tracked activity, so calling init again restarts the list with only this
        // activity.
        mActivityList.clear();
        mActivityList.add(activity);
        Log.v("WA_INTERFACE_4.9.0", "Activity Init：" + activity + " , current size:" + mActivityList.size());
        // Unregistering first stops repeated init calls from registering this instance twice,
        // which would make it receive each callback twice and add each activity twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Every created activity is appended, SDK ones included; filtering happens only in the
        // getters.
        mActivityList.add(activity);
        LogUtil.v("WA_INTERFACE_4.9.0", "Activity 创建：" + activity + " , current size:" + mActivityList.size());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removes the first element equal to this activity; if it was never tracked, the list is
        // unchanged.
        mActivityList.remove(activity);
        LogUtil.v("WA_INTERFACE_4.9.0", "Activity 销毁：" + activity + " , current size:" + mActivityList.size());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }
}
