/*
 * Wraps one pjsua2 call for a SipAccount. Outgoing calls are placed through call, incoming ones
 * are answered or declined, and library callbacks drive the rest. onCallState maps pjsip invite
 * states onto the small callState codes 1 to 4. It switches Android audio mode, Bluetooth routing
 * and the call service, then notifies a snapshot of the registered CallListeners. onCallMediaState
 * links active audio streams to the sound devices of the Endpoint held by PjsipCore. On disconnect
 * the call removes itself from its account and deletes its native object, so it must not be used
 * afterwards.
 */
package sip;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.caltavex.pjsip.inter.CallListener;
import com.caltavex.pjsip.resource.PJSipCallInfo;
import com.caltavex.pjsipsdk.service.PJSipServeice;
import util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendDtmfParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Title:SipCall
 * Description:通话封装类
 */
public class SipCall extends Call {

    /**
     * Used at teardown to remove this call from the account, then cleared.
     */
    private SipAccount mPJSipAccount;//通话使用的账号
    /**
     * Guarded by this object's monitor; setCallState copies it under that lock before notifying.
     */
    private List<CallListener> callListenerList;//通话的状态监听列表
    /**
     * Holds this class's own codes, not pjsip states: 1 calling, 2 incoming, 3 connecting, 4
     * disconnected. It stays 0 until the first mapped state arrives.
     */
    private int callState;//通话状态
    private PJSipCallInfo otherCallInfo;//通话对方的信息

    /**
     * Wraps a call id the library already has, such as an incoming call; the one-argument
     * constructor creates a call to be placed with makeCall.
     */
    public SipCall(SipAccount acc, int call_id) {
        super(acc, call_id);
        initData(acc);
    }

    public SipCall(SipAccount acc) {
        super(acc);
        initData(acc);

    }

    /**
     * Shared by both constructors so the listener list is never null.
     */
    private void initData(SipAccount acc) {
        mPJSipAccount = acc;
        callListenerList = new ArrayList<>();
    }

    /**
     * 通话状态信息回调
     */
    @Override
    public void onCallState(OnCallStateParam param) {
        super.onCallState(param);
        try {
            // The state is read fresh through getInfo. If the call is already gone and getInfo
            // throws, the change is only logged and listeners are not notified.
            CallInfo callInfo = getInfo();
            int state = callInfo.getState();
            Log.i("YYTest", "onCallState当前状态：" + state);
            setCallState(state);
        } catch (Exception e) {
            Log.i("YYTest", "onCallState回调异常:" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 通话媒体状态变化时调用，音频媒体可用时连接到声音设备
     */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        Log.i("YYTest", "onCallMediaState");
        super.onCallMediaState(prm);
        try {
            CallInfo callInfo = getInfo();
            CallMediaInfoVector callMediaInfoVector = callInfo.getMedia();
            // Walks every media entry because getAudioMedia needs the entry's position in this
            // vector.
            for (int mediaIndex = 0; mediaIndex < callMediaInfoVector.size(); mediaIndex++) {
                CallMediaInfo mediaInfo = callMediaInfoVector.get(mediaIndex);
                // Remote hold is accepted as well as active, so the local side keeps its audio
                // links while the peer holds.
                if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                        && (mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                        || mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                    // connect the call to sound device
                    try {
                        AudioMedia audioMedia = getAudioMedia(mediaIndex);
                        // This will connect the sound device/mic to the call audio media
                        AudDevManager audDevManager = PjsipCore.getInstance().getEndpoint().audDevManager();
                        // Two links are needed: microphone into the call, then call audio out to
                        // the speaker.
                        audDevManager.getCaptureDevMedia().startTransmit(audioMedia);

                        // And this will connect the call audio media to the sound device/speaker
                        audioMedia.startTransmit(audDevManager.getPlaybackDevMedia());
                    } catch (Exception e) {
                        // A failure here only affects this stream; the loop goes on to the
                        // remaining entries.
                        System.out.println("Failed connecting media ports" + e.getMessage());
                    }
                } else if (mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO
                        && mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    mediaInfo.getVideoIncomingWindowId();
                }
            }
        } catch (Exception e) {
            Log.i("YYTest", "onCallMediaState回调异常:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 获取callId
     */
    public int getCallId() {
        return getId();
    }

    /**
     * 通话
     */
    public boolean call(String callNumber) {
        try {
            // Any library error is swallowed and reported only as false, without its cause.
            makeCall(callNumber, new CallOpParam());
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 通话，带业务参数
     */
    public boolean call(String callNumber, Map<String, String> serviceParamsMap) {
        CallOpParam callOpParam;
        SipHeader mSipHeader;
        try {
            callOpParam = new CallOpParam();
            mSipHeader = new SipHeader();
            mSipHeader.setHName("ServiceParameters");
            // For example, {a=1, b=2} builds "a=1,b=2," and the trailing comma is cut below to
            // give "a=1,b=2"; map order decides the order of pairs.
            Iterator<Map.Entry<String, String>> iterator = serviceParamsMap.entrySet().iterator();
            String tempValue = "";
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                tempValue += entry.getKey() + "=" + entry.getValue() + ",";
            }
            // An empty map leaves an empty header value. A null map throws inside the try, so
            // false is returned and no call is made.
            tempValue = tempValue.length() > 0 ? tempValue.substring(0, tempValue.length() - 1) : tempValue;
            mSipHeader.setHValue(tempValue);
            callOpParam.getTxOption().getHeaders().add(mSipHeader);
            makeCall(callNumber, callOpParam);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 接听
     */
    public boolean answer() {
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);//200表示接听
            super.answer(prm);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拒绝
     */
    public boolean declineIncomingCall() {
        CallOpParam prm = new CallOpParam();
        // Declining reuses answer with a final status, which ends the incoming invite instead of
        // connecting it.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try {
            super.answer(prm);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 挂断
     */
    public boolean hangup() {
        Log.i("YYTest", "getCallId()=" + getCallId());
        try {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);//603
            // True only means the request did not throw. The disconnect itself arrives later
            // through onCallState, which triggers teardown.
            super.hangup(prm);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * These audio controls go to the AudioController singleton, so they act on the device rather
     * than on this call alone.
     */
    public void setMicrophoneMute(boolean mute) {
        AudioController.getInstance().setMicrophoneMute(mute);
    }

    public boolean isMicrophoneMute() {
        return AudioController.getInstance().isMicrophoneMute();
    }

    public void setSpeakerphoneOn(boolean on) {
        AudioController.getInstance().setSpeakerphoneOn(on);
    }

    public void setSpeakerphone(boolean on) {
        setSpeakerphoneOn(on);
    }

    public boolean isSpeakerphoneOn() {
        return AudioController.getInstance().isSpeakerphoneOn();
    }

    public void setMode(int mode) {
        AudioController.getInstance().setMode(mode);
    }

    /**
     * 发送dtmf
     */
    public void sendDtmf(String digits) {
        try {
            CallSendDtmfParam param = new CallSendDtmfParam();
            // Digits are passed on unchanged, and errors are only printed.
            param.setDigits(digits);
            super.sendDtmf(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //销毁
    private void onDestory() {
        // Called only from setCallState after listeners were told of the disconnect.
        callListenerList.clear();
        //移除
        if (mPJSipAccount.getCurrentCallId() == getCallId()) {
            mPJSipAccount.removeCurrentPJSipCall();
        } else {
            mPJSipAccount.removePJSipCall(getCallId());
        }
        mPJSipAccount = null;
        delete();
    }

    //是否通话中
    public boolean isCalling() {
        return isActive();
    }

    public int getCallState() {
        return callState;
    }

    /**
     * 获取通话时长
     *
     * @return 以秒为单位
     */
    public int getTotalDuration() {
        // Whole seconds only, with any fraction dropped: 65.8 seconds gives 65. Any failure yields
        // 0.
        int result = 0;
        try {
            result = getInfo().getTotalDuration().getSec();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取对方号码,需要在解析之后，主要是主叫使用
     */
    private String getOtherPhone() {
        try {
            // For example, "sip:9123@host" is cut at "@" to "sip:9123", then split on "sip:9" to
            // give "123". A URI without "sip:9" throws on index 1 and returns "".
            return getInfo().getRemoteUri().split("@")[0].split("sip:9")[1];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设置对端信息，主要解析使用
     */
    public void setOtherCallInfo(PJSipCallInfo pjSipCallInfo) {
        this.otherCallInfo = pjSipCallInfo;
    }

    public PJSipCallInfo getOtherCallInfo() {
        // Never returns null; a call without set info gets an empty PJSipCallInfo created once and
        // reused.
        if (otherCallInfo == null) {
            otherCallInfo = new PJSipCallInfo();
        }
        return otherCallInfo;
    }

    /**
     * 监听的增加
     */
    public synchronized void addListener(CallListener listener) {
        callListenerList.add(listener);
        Log.i("YYTest", "addListener");
    }

    /**
     * 监听的移除
     */
    public synchronized void removeListener(CallListener listener) {
        callListenerList.remove(listener);
    }

    private void setCallState(int callState) {
        switch (callState) {
            // Disconnect restores normal mode, speaker off and microphone unmuted, moves Bluetooth
            // audio back to built-in, and stops the call service.
            case 6://PJSIP_INV_STATE_DISCONNECTED
                this.callState = 4;
                setMode(AudioManager.MODE_NORMAL);
                setSpeakerphoneOn(false);
                setMicrophoneMute(false);
                if (AudioController.getInstance().isBluetoothConnect()) {
                    AudioController.getInstance().setBluetoothOn(false);
                    AudioController.getInstance().useBuiltInAudio();
                }
                //服务关闭
                FileUtils.getAppContext().stopService(new Intent(FileUtils.getAppContext(), PJSipServeice.class));
                break;
            // Outgoing and incoming calls start the service; from Android O a background app must
            // use startForegroundService.
            case 1://PJSIP_INV_STATE_CALLING
                this.callState = 1;
                setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (AudioController.getInstance().isBluetoothConnect()) {
                    AudioController.getInstance().setBluetoothOn(true);
                    AudioController.getInstance().useBluetoothAudio();
                }
                //服务启动
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FileUtils.getAppContext().startForegroundService(new Intent(FileUtils.getAppContext(), PJSipServeice.class));
                } else {
                    FileUtils.getAppContext().startService(new Intent(FileUtils.getAppContext(), PJSipServeice.class));
                }
                break;
            case 2://PJSIP_INV_STATE_INCOMING
                this.callState = 2;
                // Only incoming calls derive the peer number from the remote URI; outgoing callers
                // set it through setOtherCallInfo.
                setOtherCallInfo(new PJSipCallInfo(getOtherPhone(), ""));
                setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (AudioController.getInstance().isBluetoothConnect()) {
                    AudioController.getInstance().setBluetoothOn(true);
                    AudioController.getInstance().useBluetoothAudio();
                }
                //服务启动
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FileUtils.getAppContext().startForegroundService(new Intent(FileUtils.getAppContext(), PJSipServeice.class));
                } else {
                    FileUtils.getAppContext().startService(new Intent(FileUtils.getAppContext(), PJSipServeice.class));
                }
                break;
            // Connecting changes only the code, with no audio or service work.
            case 4://PJSIP_INV_STATE_CONNECTING
                this.callState = 3;
                break;
        }

        // States outside the switch leave callState unchanged, but listeners are still notified
        // with the previous value.
        List<CallListener> listeners;
        // Copying under the lock lets listeners add or remove themselves during the callback
        // without breaking the iteration.
        synchronized (this) {
            listeners = new ArrayList<>(callListenerList);
        }
        for (CallListener callListener : listeners) {
            callListener.onCallState(this.callState);
        }

        // Teardown must follow notification, because onDestory clears the listener list and
        // deletes the native call.
        if (this.callState == 4) {
            onDestory();
        }
    }


}
