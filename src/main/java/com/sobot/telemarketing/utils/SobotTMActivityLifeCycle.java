/*
 * Tracks foreground state and the latest activity for the whole app, registered as a single
 * lifecycle-callback instance. A started-activity counter switches mForeground on the first start
 * and off at the last stop. On a switch to the foreground, a flag stored in shared preferences can
 * trigger a one-off tip float window, or a toast when overlay permission is missing. That window
 * is destroyed when the app goes to the background. The current activity is held weakly and
 * refreshed on create and resume.
 */
package com.sobot.telemarketing.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sobot.callbase.R;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.lang.ref.WeakReference;

public class SobotTMActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
    protected final String TAG = "MyActivityLifeCycle";
    /**
     * Weak, so a finished activity can be garbage-collected even while this singleton lives on.
     */
    private WeakReference<Activity> mActivityReference;
    /**
     * Bound to the main looper, so any runnable posted through it runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mCheckForegroundRunnable;

    private boolean mPaused = true;
    private boolean mForeground = false;//是否在前台 默认否

    private SobotTMActivityLifeCycle() {
    }

    private static SobotTMActivityLifeCycle sInstance;


    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance.
     */
    public static synchronized SobotTMActivityLifeCycle getInstance() {
        if (sInstance == null)
            sInstance = new SobotTMActivityLifeCycle();
        return sInstance;
    }

    /**
     * Returns null before any activity was recorded, or once the recorded one has been collected.
     */
    public Activity getCurrentActivity() {
        if (null != mActivityReference) {
            return mActivityReference.get();
        }

        return null;
    }


    /**
     * 是否在前台
     *
     * @return
     */
    public boolean isForground() {
        return mForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        Log.d(TAG, activity.getLocalClassName() + " onActivityCreated");
        mActivityReference = new WeakReference<>(activity);

    }

    // 已启动（可见）的Activity数量
    private int activityStartCount = 0;

    @Override
    // 只要有其中一个Activity处于启动状态，整个应用就是在前台状态
    public void onActivityStarted(final Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityStarted");
        // Only the change from 0 to 1 counts as coming to the foreground. For example, A starts
        // (1) and then B starts (2), and when A stops (1) the app stays in the foreground.
        activityStartCount++;
        if (activityStartCount == 1) {

            mForeground = true;
            SobotLogUtils.i("从后台切到前台");
            //锁屏之后启动应用
            if (SobotTMSharedPreferencesUtils.getInstance(activity).get("showTipFloat", false)) {
                //异常浮窗展示
                showTipFloat(activity, activity.getResources().getString(R.string.call_str_system_Lock)
                        , activity.getResources().getString(R.string.call_str_system_Lock_tip));
                // The flag is cleared right after use, so the tip is shown once per stored request
                // and not on every return to the foreground.
                SobotTMSharedPreferencesUtils.getInstance(activity).put("showTipFloat", false);
            }
        }
    }

    /**
     * 浮窗公用方法
     *
     * @param topText
     * @param text
     * @param activity
     */
    private void showTipFloat(final Activity activity, String topText, String text) {
        // Overlay permission decides the path: with it, a float window is shown; without it, the
        // message falls back to a toast.
        boolean isCanDraw = FloatingWindowPermissionUtil.hasSuspendedWindowPermission(activity.getApplicationContext());
        if (isCanDraw) {
            //如果该id对应浮窗已经存在，直接显示
            if (SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT) != null) {
                SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT).show();
            } else {
                //显示异常提示浮窗
                SobotFloatWindow
                        .with(activity.getApplicationContext())
                        .setView(R.layout.call_dialog_common_tip)
                        .setTag(SobotTMConstant.CALL_TIP_FLOAT)
                        .setX(0, 0.10f)
                        .setY(1, 0.36f)
                        .setWidth(0, 0.8f)
                        .setMoveType(1)
                        .setDesktopShow(true)
                        .build();
                // Looked up again after build so show() is called only if a window was actually
                // registered under the tag.
                if (SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT) != null) {
                    SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT).show();
                }
            }
            // The texts and the button listener are set on every call, so a reused window shows
            // the latest message.
            final View view = SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT).getView();
            TextView sobot_tv_message_top = view.findViewById(R.id.tv_message_top);
            TextView sobot_tv_message = view.findViewById(R.id.tv_message);
            sobot_tv_message_top.setText(SobotStringUtils.checkStringIsNull(topText));
            sobot_tv_message.setText(SobotStringUtils.checkStringIsNull(text));
            Button btn_cancel = view.findViewById(R.id.btn_cancel);
            // Cancel destroys the window rather than hiding it, so the next call builds a fresh
            // one.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT) != null) {
                        SobotFloatWindow.destroy(SobotTMConstant.CALL_TIP_FLOAT);
                    }
                }
            });

            // Clears any click listener on the root view so that tapping outside the button does
            // nothing.
            view.setOnClickListener(null);

        } else {
            // Toast fallback prefers the body text and uses the title only when the body is empty.
            // For topText "A" and text "", the toast shows "A"; when both are empty, no toast is
            // shown.
            String toastMsg = "";
            if (!SobotStringUtils.isEmpty(topText) || !SobotStringUtils.isEmpty(text)) {
                if (!SobotStringUtils.isEmpty(text)) {
                    toastMsg += SobotStringUtils.checkStringIsNull(text);

                } else if (!SobotStringUtils.isEmpty(topText)) {
                    toastMsg += SobotStringUtils.checkStringIsNull(topText);
                }
            }
            if (!SobotStringUtils.isEmpty(toastMsg)) {
                SobotToastUtil.showCustomLongToast(activity, toastMsg);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getClass().getName();
        // Cancels any pending foreground-check runnable whenever an activity resumes or pauses,
        // when one has been set.
        mPaused = false;
        if (mCheckForegroundRunnable != null)
            mHandler.removeCallbacks(mCheckForegroundRunnable);
        // Refreshed on resume as well as on create, so getCurrentActivity follows the most
        // recently resumed activity, for example when returning to an existing one.
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheckForegroundRunnable != null)
            mHandler.removeCallbacks(mCheckForegroundRunnable);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    // 最后一个已启动的Activity停止时，应用切到后台
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityStopped");
        // At zero started activities the app counts as backgrounded, and the tip window is
        // destroyed so it does not stay on screen outside the app.
        activityStartCount--;
        if (activityStartCount == 0) {
            mForeground = false;
            SobotLogUtils.i("从前台切到后台");
            if (SobotFloatWindow.get(SobotTMConstant.CALL_TIP_FLOAT) != null) {
                SobotFloatWindow.destroy(SobotTMConstant.CALL_TIP_FLOAT);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, activity.getLocalClassName() + " onActivityDestroyed");
    }

    private void BackToFrontChanged() {
    }
}
