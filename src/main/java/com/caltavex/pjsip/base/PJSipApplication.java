/*
 * Sets up process-wide state when the app starts: a static application context, a Handler created
 * on the main thread, that thread's id and the notification helper. It also registers lifecycle
 * callbacks that count started activities. When the call screen is stopped while the registered
 * account still has an active call and overlay drawing is allowed, the callbacks pop up a floating
 * phone window.
 */
package com.caltavex.pjsip.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import sip.SipAccount;
import sip.PjsipCore;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import util.NotificationHelper;
import util.FileUtils;
import com.caltavex.pjsip.views.PhoneFloatView;
import com.caltavex.pjsip.windowmanager.MyWindowManger;

public class PJSipApplication extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static Context context;
    private static Handler mHandler;
    private static int mainThreadId;
    private static int activityShowCount;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // onCreate runs on the main thread, so this no-argument Handler posts to the main looper.
        mHandler = new Handler();
        mainThreadId = android.os.Process.myTid();

        NotificationHelper.init(this);

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks{

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Paired with the decrement in onActivityStopped, so the count is the number of
            // started activities not yet stopped.
            activityShowCount ++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 监听界面的变化,离开通话界面且仍在通话时弹出浮窗口
            activityShowCount --;
            SipAccount resgitAccount = PjsipCore.getInstance().getResgitAccount();
            // The checks short-circuit left to right, so the null checks on the account and its
            // current call guard isCalling. Without overlay permission no window is added.
            if (activity instanceof PjsipCallMainActivity && resgitAccount != null && resgitAccount.getCurrentPJSipCall() != null && resgitAccount.getCurrentPJSipCall().isCalling() && Settings.canDrawOverlays(activity)) {
                // The view is built on the application context from FileUtils rather than on the
                // activity being stopped, and the window is registered under the key
                // "phoneWindow".
                MyWindowManger.getInstance().addPopWindow("phoneWindow", new PhoneFloatView(FileUtils.getAppContext()), FileUtils.getCallphoneWindowLayoutParams());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
