/*
 * Runs a started foreground service that keeps a SIP call alive and reacts to network and headset
 * changes. onCreate shows the notification, starts two timers and registers a headset receiver;
 * onDestroy cancels and unregisters all three. One timer registers its thread with the pjsua2
 * endpoint and sends an in-dialog OPTIONS request for a current call whose account has an empty
 * call number. The other probes the SIP server host and broadcasts bad or normal. The two timer
 * threads share the log string under the service instance's lock: one appends to it and the other
 * clears it.
 */
package com.caltavex.pjsipsdk.service;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import sip.AccountManager;
import sip.AudioController;
import sip.PjsipCore;
import sip.SipAccount;
import sip.SipCall;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;

import util.FileUtils;
import util.Logger;
import util.NetworkChecker;
import util.NotificationHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.Endpoint;

public class PJSipServeice extends Service {
    public HeadSetReceiver headsetReceiver;
    /**
     * Gains one timestamped line per NetCheckTask run and is emptied by KeepAliveTask on ticks
     * that have a current call, so it holds only the lines since the last reset.
     */
    public String log = "";
    public Timer keepAliveTimer;
    public Timer netCheckTimer;


    public PJSipServeice() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only starting the service is supported; any attempt to bind to it gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification;
        // Both branches build the same notification; from Android R on, startForeground also gives
        // the microphone service type, which Android expects of a foreground service that captures
        // audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             notification = NotificationHelper.createNotification(
                    getApplicationContext(),
                    "call",
                    FileUtils.getChannelName(),
                    "正在通话",
                    R.mipmap.phone_green
            );
            startForeground(NotificationHelper.SERVICE_NOTIFICATION_ID, notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        }else {
             notification = NotificationHelper.createNotification(
                    getApplicationContext(),
                    "call",
                    FileUtils.getChannelName(),
                    "正在通话",
                    R.mipmap.phone_green
            );
            startForeground(NotificationHelper.SERVICE_NOTIFICATION_ID, notification);
        }

        // 实现心跳保活
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
            // The first run comes 2000 ms after creation and then every 5000 ms on this timer's
            // own thread; the null check stops a second timer from being started.
            keepAliveTimer.schedule(new KeepAliveTask(), 2000, 5 * 1000);
        }
        //检测网络质量
        if (netCheckTimer == null) {
            netCheckTimer = new Timer();
            // Same timing as the keep-alive timer but on a separate thread, so the two tasks can
            // run at the same time and touch log concurrently.
            netCheckTimer.schedule(new NetCheckTask(), 2000, 5 * 1000);
        }

        //注册耳机插拔监听
        headsetReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel lets a task that is already running finish; nulling the fields lets a later
        // onCreate pass its null checks and build fresh timers.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (netCheckTimer != null) {
            netCheckTimer.cancel();
            netCheckTimer = null;
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * 心跳保活
     */
    public class KeepAliveTask extends TimerTask {

        @Override
        public void run() {
            // pjsua2 needs each thread it did not create to be registered with the endpoint before
            // that thread calls into it, so the Timer thread registers itself on its first run.
            Endpoint ep = PjsipCore.getInstance().getEndpoint();
            if (ep != null) {
                try {
                    Log.i("Hollyphone", "MyTimerTask准备注册线程");
                    if (!ep.libIsThreadRegistered()) {
                        Log.i("Hollyphone", "MyTimerTask没有注册线程,注册改线程到endpoint 里面");
                        ep.libRegisterThread("MyTimerTask");
                    }
                } catch (Exception ex) {
                    Logger.getInstance().error(ex.getMessage());
                }
            }
            // Reads AccountManager's default account, while HeadSetReceiver reads PjsipCore's
            // account.
            SipAccount defaultPJSipAccount = AccountManager.getInstance().getDefaultAccount();
            if (defaultPJSipAccount != null && ep != null && ep.libIsThreadRegistered()) {
                Call sipCall = defaultPJSipAccount.getCurrentCall();
                if (sipCall != null) {
                    try {
                        // Only a call whose account has an empty call number gets the OPTIONS
                        // request; it is sent inside the call's dialog on every five-second tick.
                        if (TextUtils.isEmpty(defaultPJSipAccount.getCallNumber())) {
                            Log.i("HollyPhone", "匿名外呼发送option");
                            CallSendRequestParam param = new CallSendRequestParam();
                            param.setMethod("OPTIONS");
                            sipCall.sendRequest(param);
                        }
                        // The log is cleared on each tick that has a current call, unless
                        // sendRequest threw first, in which case the lines stay until the next
                        // tick that succeeds.
                        synchronized (PJSipServeice.this) {
                            log = "";
                        }
                    } catch (Exception ex) {
                        Logger.getInstance().error(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 检测网络质量
     */
    public class NetCheckTask extends TimerTask {
        public NetCheckTask() {
        }

        @Override
        public void run() {
            SipAccount defaultPJSipAccount = AccountManager.getInstance().getDefaultAccount();
            if (defaultPJSipAccount != null && !TextUtils.isEmpty(defaultPJSipAccount.getSipServeDomain())) {
                String domain = defaultPJSipAccount.getSipServeDomain();
                // Keeps only the part before the first colon so that the host alone is probed,
                // e.g. host:5060 becomes host.
                if (domain.contains(":")) {
                    domain = domain.substring(0, domain.indexOf(":"));
                }
                Log.i("Hollyphone", "defaultPJSipAccount.getSipServeDomain()=" + domain);
                // The result is compared only with the string bad below; any other value,
                // including null, is reported as normal.
                String result = NetworkChecker.checkQuality(
                        domain,
                        2,
                        5,
                        5
                );
                Log.i("Hollyphone", "result=" + result);
                synchronized (PJSipServeice.this) {
                    // Appends under the service lock because KeepAliveTask clears the same field
                    // from its own thread; each line reads HH:mm:ss.SSS====>result.
                    log += FileUtils.formatDate(new Date(), "HH:mm:ss.SSS") + "====>" + result + "\n";
                }
                if ("bad".equals(result)) {
                    // A broadcast goes out on every run, not only when the result changes, so
                    // listeners get a status every five seconds.
                    PJSipErrorBroadcast.sendPJSipCallErrorBroadcast(PJSipServeice.this, PJSipErrorBroadcast.PJSIP_CALL_NET, "bad");

                } else {
                    PJSipErrorBroadcast.sendPJSipCallErrorBroadcast(PJSipServeice.this, PJSipErrorBroadcast.PJSIP_CALL_NET, "normal");

                }
            }
        }
    }

    /**
     * Handles Bluetooth and wired headset broadcasts. It changes audio only for an active current
     * call, switching the speakerphone and, for Bluetooth, the AudioController route, then
     * announces the change.
     */
    public class HeadSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //监听蓝牙耳机连接
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Without BLUETOOTH_CONNECT the event is ignored. The state comes from the
                // adapter's HEADSET profile rather than from the intent, so connecting and
                // disconnecting states match neither branch.
                if (FileUtils.hasPermission(PJSipServeice.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    if (a2dp == BluetoothHeadset.STATE_DISCONNECTED) {//断开状态
                        // With no account, no current call or a call that is not active, the event
                        // changes nothing.
                        if (PjsipCore.getInstance().getAccount() != null && PjsipCore.getInstance().getAccount().getCurrentCall() != null) {
                            SipCall sipCall = PjsipCore.getInstance().getAccount().getCurrentCall();
                            if (sipCall.isActive()) {
                                //还原手机
                                AudioController.getInstance().setBluetoothOn(false);
                                // On disconnect, Bluetooth routing is turned off and built-in
                                // audio restored before the speakerphone is enabled; on connect
                                // the reverse happens below.
                                AudioController.getInstance().useBuiltInAudio();
                                sipCall.setSpeakerphone(true);
                                // The same SpeakerphoneOn action is sent whether the speaker was
                                // just enabled or disabled, so the action alone does not tell
                                // receivers which way the speaker went.
                                PJSipServeice.this.sendBroadcast(new Intent("SpeakerphoneOn"));

                            }
                        }
                    } else if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {//连接成功
                        if (PjsipCore.getInstance().getAccount() != null && PjsipCore.getInstance().getAccount().getCurrentCall() != null) {
                            SipCall sipCall = PjsipCore.getInstance().getAccount().getCurrentCall();
                            if (sipCall.isActive()) {
                                AudioController.getInstance().setBluetoothOn(true);
                                AudioController.getInstance().useBluetoothAudio();
                                sipCall.setSpeakerphone(false);
                                PJSipServeice.this.sendBroadcast(new Intent("SpeakerphoneOn"));
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Only intents that carry the state extra are handled: 0 means unplugged, 1 means
                // plugged, and any other value is ignored.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {//拔出
                        if (PjsipCore.getInstance().getAccount() != null && PjsipCore.getInstance().getAccount().getCurrentCall() != null) {
                            SipCall sipCall = PjsipCore.getInstance().getAccount().getCurrentCall();
                            if (sipCall.isActive()) {
                                // Wired changes only toggle the speakerphone; unlike the Bluetooth
                                // branch, they leave AudioController alone.
                                sipCall.setSpeakerphone(true);
                                PJSipServeice.this.sendBroadcast(new Intent("SpeakerphoneOn"));
                            }
                        }

                    } else if (intent.getIntExtra("state", 0) == 1) {//插入
                        if (PjsipCore.getInstance().getAccount() != null && PjsipCore.getInstance().getAccount().getCurrentCall() != null) {
                            SipCall sipCall = PjsipCore.getInstance().getAccount().getCurrentCall();
                            if (sipCall.isActive()) {
                                sipCall.setSpeakerphone(false);
                                PJSipServeice.this.sendBroadcast(new Intent("SpeakerphoneOn"));
                            }
                        }
                    }
                }
            }
        }
    }
}
