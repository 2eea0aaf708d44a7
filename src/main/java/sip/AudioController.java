/*
 * Wraps the system AudioManager in a lazily created singleton for in-call audio: mode,
 * speakerphone, microphone mute, Bluetooth SCO routing, and detection of headsets and a connected
 * Bluetooth headset. init must run with the application before the AudioManager-based methods,
 * since setMode is the only one that checks mAudioManager for null. isBluetoothConnect works
 * without init because it asks the Bluetooth adapter directly.
 */
package sip;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import util.FileUtils;

/**
 * Singleton around the system AudioManager, taken from the application given to init.
 */
public class AudioController {

    private static AudioController mPJSipAudioManager;

    public static synchronized AudioController getInstance() {
        if (mPJSipAudioManager == null) {
            mPJSipAudioManager = new AudioController();
        }
        return mPJSipAudioManager;
    }

    private AudioManager mAudioManager;

    private AudioController() {
    }

    public void init(Application application) {
        mAudioManager = ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE));
    }


    /**
     * 设置音频模式{@link AudioManager#MODE_IN_COMMUNICATION}等
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Before init this call does nothing instead of failing.
        if (mAudioManager != null) {
            mAudioManager.setMode(mode);
        }
    }


    /**
     * 切换扬声器的外放，true 使用扬声器，false 关闭
     *
     * @param on
     */

    public void setSpeakerphoneOn(boolean on) {
        // 切换之前判断耳机是否存在
        if (isHeadsetOn() && on) {
            // Only turning the speaker on is refused when a headset is present; turning it off
            // always goes through. A refusal leaves volume and routing unchanged.
            FileUtils.showToast(FileUtils.getAppContext(), "当前使用耳机，无法使用扬声器");
            return;
        }
        // 将通话音量调至最大
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        // Voice-call volume was raised to its maximum just before, in both directions, with flag 0
        // so no volume UI appears.
        mAudioManager.setSpeakerphoneOn(on);
    }

    /**
     * 扬声器是否处于开启状态
     *
     * @return 是否处于开启状态
     */
    public boolean isSpeakerphoneOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * 静音，true 麦克风关闭，false 麦克风开启
     *
     * @param mute
     */
    public void setMicrophoneMute(boolean mute) {
        mAudioManager.setMicrophoneMute(mute);
    }

    /**
     * 麦克风是否处于静音状态
     *
     * @return 是否处于静音状态
     */
    public boolean isMicrophoneMute() {
        return mAudioManager.isMicrophoneMute();
    }

    /**
     * 切换使用蓝牙sco模式进行语音输入输出，true 开启，false 关闭
     * Caution: 需要注册{@link AudioManager#ACTION_SCO_AUDIO_STATE_UPDATED}蓝牙音频状态更新广播
     *
     * @param on
     */
    public void setBluetoothOn(boolean on) {
        mAudioManager.setBluetoothScoOn(on);
    }

    /**
     * 开启蓝牙sco连接
     * <p>
     * Caution: 需要注册{@link AudioManager#ACTION_SCO_AUDIO_STATE_UPDATED}蓝牙音频状态更新广播
     */
    public void useBluetoothAudio() {
        // Starting SCO is asynchronous, so the link state arrives through the broadcast named
        // above. Routing audio with setBluetoothOn is a separate call.
        mAudioManager.startBluetoothSco();
    }


    /**
     * 断开蓝牙sco连接
     * <p>
     * Caution: 需要注册{@link AudioManager#ACTION_SCO_AUDIO_STATE_UPDATED}蓝牙音频状态更新广播
     */
    @SuppressLint("MissingPermission")
    public void useBuiltInAudio() {
        mAudioManager.stopBluetoothSco();
    }


    /**
     * 判断当前设备是否存在耳机
     *
     * @return true 表示当前使用耳机,false表示扬声器
     */
    public boolean isHeadsetOn() {
        // Below API 23 getDevices is unavailable, so the legacy wired, SCO and A2DP flags are
        // combined.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn();
        } else {
            AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // An empty output list returns false. Any wired headphone, wired headset, Bluetooth
            // SCO or A2DP output returns true, while other types such as the built-in speaker
            // never count.
            for (AudioDeviceInfo audioDeviceInfo : audioDevices) {
                if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;
        }

    }


    /**
     * 判断当前设备是否存在蓝牙耳机
     *
     * @return true 表示当前连接蓝牙耳机
     */
    public boolean isBluetoothConnect() {
        @SuppressLint("MissingPermission") BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and reports no headset.
        if (adapter == null) {
            return false;
        }
        try {
            int profileConnectionState = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);//获取连接的headset设备
            // Only the headset profile is checked, so a device connected through another profile
            // alone gives false.
            return BluetoothAdapter.STATE_CONNECTED == profileConnectionState;
        } catch (SecurityException e) {
            // API 31+ 未授予 BLUETOOTH_CONNECT
            return false;
        }
    }

}
