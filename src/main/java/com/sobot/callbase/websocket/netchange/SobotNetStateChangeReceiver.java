/*
 * Turns the platform's connectivity broadcast into calls on one static list of observers. At most
 * one receiver instance is registered at a time. Receiver registration and the observer list are
 * independent, so observers added before registerReceiver are told once broadcasts start. Each
 * broadcast reads the active network. If it is connected, every observer gets onNetConnected with
 * the mapped type. Anything else means onNetDisconnected: no manager, no network, or a network
 * that is not connected.
 */
package com.sobot.callbase.websocket.netchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络变化广播
 * Listens to connectivity changes and tells the registered observers.
 */
public class SobotNetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write so onReceive can iterate while observers are added or removed on other
     * threads, without a ConcurrentModificationException.
     */
    private static final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<>();
    private static SobotNetStateChangeReceiver receiver;

    public static synchronized void registerReceiver(Context context) {
        if (receiver == null) {
            receiver = new SobotNetStateChangeReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unRegisterReceiver(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // registered with another context
            }
            // Cleared even when unregistering throws, so a later registerReceiver registers
            // afresh.
            receiver = null;
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and duplicates are ignored, so each observer is told at most once per broadcast.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            NetworkType type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER;
            for (NetStateChangeObserver observer : observers) {
                observer.onNetConnected(type);
            }
        } else {
            for (NetStateChangeObserver observer : observers) {
                observer.onNetDisconnected();
            }
        }
    }
}
