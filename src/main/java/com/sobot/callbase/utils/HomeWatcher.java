/*
 * Registers a broadcast receiver for the close-system-dialogs broadcast and turns its reason extra
 * into calls on one listener. setOnHomePressedListener must be called before startWatch, because
 * it creates the receiver and startWatch registers nothing without one. stopWatch then unregisters
 * that receiver. The listener field is read on each broadcast, so setting a new listener later
 * takes effect without registering again.
 */
package com.sobot.callbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Home 键监听
 * Tells its listener when the Home key is pressed (or long-pressed, the recent-apps key), as the
 * system reports it with ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class HomeWatcher {
    private static final String KEY_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        if (mReceiver == null) {
            mReceiver = new InnerReceiver();
        }
    }

    public void startWatch() {
        if (mReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the overload that takes an export flag is used.
                // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
                mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, mFilter);
            }
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // never registered
            }
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(KEY_REASON);
            // Broadcasts without a reason, or that arrive before any listener is set, are ignored.
            // A reason other than the two known ones passes both checks below and triggers
            // nothing.
            if (reason == null || mListener == null) {
                return;
            }
            if (REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
