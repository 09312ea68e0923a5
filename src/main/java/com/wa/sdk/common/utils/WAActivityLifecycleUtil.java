/*
 * A singleton that tracks live activities in creation order through the application's lifecycle
 * callbacks. Created activities are appended and destroyed ones removed, so the last element
 * counts as the top. init must run first: it records the given activity's toString text, adds that
 * activity and registers the callbacks. The queries then scan the list and separate SDK activities
 * by substring tests on toString.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class WAActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * Oldest first; the last element is taken as the top activity.
     */
    private final ArrayList<Activity> mActivityList = new ArrayList<>();

    /**
     * Stays empty until init runs, so getInitActivity returns null before then.
     */
    private String mInitActivityClassName = "";

    private WAActivityLifecycleUtil() {

    }

    private static volatile WAActivityLifecycleUtil instance;


    /**
     * 获取WAActivityLifecycle的单例对象
     */
    public static WAActivityLifecycleUtil getInstance() {
        // Double-checked locking; the volatile field makes an instance built inside the lock
        // visible to other threads.
        if (instance == null) {
            synchronized (WAActivityLifecycleUtil.class) {
                if (instance == null) {
                    instance = new WAActivityLifecycleUtil();
                }
            }
        }

        return instance;
    }

    /**
     * 获取初始化时的Activity
     * @return Activity 返回初始化时的Activity，无则返回空
     */
    public Activity getInitActivity() {
        for (int index = 0; index < mActivityList.size(); index++) {
            Activity act = mActivityList.get(index);
            // Matches by the toString text recorded in init, not by reference.
            if (!TextUtils.isEmpty(mInitActivityClassName) && mInitActivityClassName.equals(act.toString())) {
                return act;
            }
        }
        return null;
    }

    /**
     * 返回非SDK的Activity集合，从最上层开始
     */
    public ArrayList<Activity> getNotSdkActivities() {
        ArrayList<Activity> tmpAct = new ArrayList<>();
        // Walks from newest to oldest, so the result starts with the top activity.
        for (int index = mActivityList.size() - 1; index >= 0; index--) {
            Activity act = mActivityList.get(index);
            String actClassName = act.toString();
            // An activity counts as non-SDK when its text lacks "com.wa.sdk", but
            // "com.wa.sdk.demo" ones are kept. For example, "com.example.MainActivity@1a2b" is
            // kept and "com.wa.sdk.ui.LoginActivity@3c" is skipped.
            if (actClassName.contains("com.wa.sdk.demo") || !actClassName.contains("com.wa.sdk")) {
                tmpAct.add(act);
            }
        }

        return tmpAct;
    }

    /**
     * 返回Activity列表最上层的Activity
     *
     * @return Activity 返回Activity列表里最上层的Activity，无则返回空
     */
    public Activity getTopActivity() {
        Activity topActivity = null;
        int index = mActivityList.size();
        if (index != 0) {
            topActivity = mActivityList.get(index - 1);
        }
        return topActivity;
    }

    /**
     * 返回最上层的非SDK的Activity
     * @return 返回Activity列表里最上层的非SDK的Activity，无则返回空
     */
    public Activity getTopNotSdkActivity() {
        for (int index = mActivityList.size() - 1; index >= 0; index--) {
            Activity act = mActivityList.get(index);
            String actClassName = act.toString();
            // Same filter as getNotSdkActivities, returning the first hit from the top, or null.
            if (actClassName.contains("com.wa.sdk.demo") || !actClassName.contains("com.wa.sdk")) {
                return act;
            }
        }

        return null;
    }

    /**
     * 初始化当前类，记录首个Activity，并重新注册ActivityLifecycleCallback
     *
     * @param activity 第一个Activity
     */
    public void init(Activity activity) {
        mInitActivityClassName = activity.toString();
        // This guard keeps the activity from being listed twice if init is called again.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
        LogUtil.v("WA_INTERFACE_4.3.0", "Activity Init：" + activity + " , current size:" + mActivityList.size());
        // Unregistering first means repeated init calls leave a single registration, so each
        // creation is added once.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Appended at the end, which makes it the new top.
        mActivityList.add(activity);
        LogUtil.v("WA_INTERFACE_4.3.0", "Activity 创建：" + activity + " , current size:" + mActivityList.size());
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

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removal uses equals; an activity that was never listed leaves the list unchanged.
        mActivityList.remove(activity);
        LogUtil.v("WA_INTERFACE_4.3.0", "Activity 销毁：" + activity + " , current size:" + mActivityList.size());
    }
}
