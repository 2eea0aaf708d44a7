/*
 * Foreground service that, while it runs, keeps a call notification up and reroutes audio of the
 * current active SIP call when a Bluetooth or wired headset connects or disconnects. The receiver
 * is registered in onCreate and unregistered in onDestroy, so headset events are handled only
 * during the service's lifetime. Every handled change ends by broadcasting a "SpeakerphoneOn"
 * intent so other components can refresh their speaker state.
 */
package com.caltavex.pjsip.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.caltavex.pjsip.R;
import com.caltavex.pjsip.lib.PJSipAudioManager;
import com.caltavex.pjsip.lib.PJSipCall;
import com.caltavex.pjsip.lib.PJSipManager;
import com.caltavex.pjsip.utils.NotificationUtils;
import com.caltavex.pjsip.utils.PJSipCommonUtils;

public class PJSipServeice extends Service {
    /**
     * Kept so onDestroy can unregister the same receiver instance and clear it.
     */
    private HeadSetReceiver mHeadSetReceiver ;
    public PJSipServeice() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground with the call notification as soon as it is
        // created.
        startForeground(Integer.MAX_VALUE, NotificationUtils.createCallNotification(PJSipCommonUtils.getContext(),"call","HollyPhone", "正在通话", R.mipmap.phone_green));
        mHeadSetReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadSetReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHeadSetReceiver != null){
            unregisterReceiver(mHeadSetReceiver);
            mHeadSetReceiver = null;
        }
    }

    /**
     * Each branch acts only if the SIP manager is ready, an account is registered, it has a
     * current call and that call is active; otherwise the event is ignored.
     */
    public class HeadSetReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The adapter's current headset profile state is queried instead of reading the
                // broadcast extras, so the routing follows the state at the time of handling.
                if (BluetoothProfile.STATE_DISCONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    if (PJSipManager.isReady()&&PJSipManager.getInstance().getResgitAccount()!=null&&PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall()!=null){
                        PJSipCall currentPJSipCall = PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall();
                        if (currentPJSipCall.isActive()){
                            // On disconnect, SCO is turned off and stopped before audio falls back
                            // to the speakerphone.
                            PJSipAudioManager.getInstance(PJSipCommonUtils.getContext()).setBluetoothScoOn(false);
                            PJSipAudioManager.getInstance(PJSipCommonUtils.getContext()).stopBluetoothSco();
                            currentPJSipCall.setSpeakerphoneOn(true);
                            sendBroadcast(new Intent("SpeakerphoneOn"));
                        }
                    }
                } else if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    if (PJSipManager.isReady()&&PJSipManager.getInstance().getResgitAccount()!=null&&PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall()!=null){
                        PJSipCall currentPJSipCall = PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall();
                        if (currentPJSipCall.isActive()){
                            // On connect, SCO is enabled and started, and the speakerphone is
                            // turned off so audio goes to the headset.
                            PJSipAudioManager.getInstance(PJSipCommonUtils.getContext()).setBluetoothScoOn(true);
                            PJSipAudioManager.getInstance(PJSipCommonUtils.getContext()).startBluetoothSco();
                            currentPJSipCall.setSpeakerphoneOn(false);
                            sendBroadcast(new Intent("SpeakerphoneOn"));
                        }
                    }
                }
            } else if ((Intent.ACTION_HEADSET_PLUG).equals(action)) {//监听耳机
                // Broadcasts without a "state" extra are ignored; 0 switches the call to the
                // speakerphone and 1 switches it off, while other values do nothing.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        if (PJSipManager.isReady()&&PJSipManager.getInstance().getResgitAccount()!=null&&PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall()!=null){
                            PJSipCall currentPJSipCall = PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall();
                            if (currentPJSipCall.isActive()){
                                currentPJSipCall.setSpeakerphoneOn(true);
                                sendBroadcast(new Intent("SpeakerphoneOn"));
                            }
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        if (PJSipManager.isReady()&&PJSipManager.getInstance().getResgitAccount()!=null&&PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall()!=null){
                            PJSipCall currentPJSipCall = PJSipManager.getInstance().getResgitAccount().getCurrentPJSipCall();
                            if (currentPJSipCall.isActive()){
                                currentPJSipCall.setSpeakerphoneOn(false);
                                sendBroadcast(new Intent("SpeakerphoneOn"));
                            }
                        }
                    }
                }
            }
        }
    }
}
