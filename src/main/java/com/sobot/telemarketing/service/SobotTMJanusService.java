/*
 * Runs a foreground Android service that connects to a Janus gateway over a websocket, attaches
 * its SIP plugin and carries each call's audio over one WebRTC PeerConnection. Janus callbacks
 * handle registration, incoming calls, answers and hangups. They update the registration and
 * phone-status listeners, play a looping ring tone and apply remote SDP, while the "accept" start
 * command answers the stored offer on the newest connection. In parallel, a forever-registered
 * observer receives STOMP call-centre events and keeps floating windows in step: an incoming-call
 * notice, a call-status card whose hidden tv_data view holds the current status model as JSON, tip
 * dialogs and a wrap-up countdown. onStartCommand (unless callType is 1) must build the EGL
 * context, factory and Janus connection before any SIP event can create a connection.
 */
package com.sobot.telemarketing.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.callbase.model.CallCurrentStatusModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.websocket.SobotWebSocketManager;
import com.sobot.callbase.websocket.WebSocketHandler;
import com.sobot.callbase.websocket.netchange.NetStateChangeObserver;
import com.sobot.callbase.websocket.netchange.NetworkType;
import com.sobot.callbase.websocket.netchange.SobotNetStateChangeReceiver;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.SobotTMOpenApi;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.telemarketing.constant.SobotTMCallStage;
import com.sobot.telemarketing.janus.SobotTMJanusSipPhoneUtils;
import com.sobot.telemarketing.listener.SobotTMPhoneStatusListener;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.utils.SobotTMActivityLifeCycle;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * 电话服务
 */
public class SobotTMJanusService extends Service implements NetStateChangeObserver {
    /**
     * Track and stream labels passed to the WebRTC factory when startLocalAudioCapture creates the
     * microphone track and the local media stream that carries it.
     */
    public static final String AUDIO_TRACK_ID = "audiotrack";
    public static final String LOCAL_AUDIO_STREAM = "localAudioStream";
    /**
     * Channel ID and visible channel name that getNotification registers on Android 8.0 and later;
     * the foreground notification is built against this channel.
     */
    private static final String SOBOT_CHANNEL_ID = "sobot_custom_channel_id";
    private static final String SOBOT_CHANNEL_NAME = "sobot";
    /**
     * Gain applied to the first remote audio track in onAddStream. WebRTC's Android
     * AudioTrack.setVolume takes a gain from 0 to 10, so 10 is the top of that range.
     */
    public static final int VOLUME = 10;
    /**
     * Process-wide flags exposed through the static getters near the end of the class. onCreate
     * sets running to true and registration to false, onDestroy clears both, and the Janus SIP
     * events switch the registration flag on and off.
     */
    private static boolean isServiceRunning;
    private static boolean isRegistedSuccess;
    /**
     * Counts onNetConnected callbacks. While it is still zero, the callback only increments it, so
     * the first connectivity notice this service receives never triggers a websocket reconnect.
     */
    public int connectivity_action_count = 0;
    /**
     * The most recent status-screen intent, built for an incoming SIP call or a ringing STOMP
     * event. Each such event overwrites it.
     */
    public Intent intent;
    /**
     * The EGL context and factory are each created once in onStartCommand, before the Janus
     * connection opens. createPeerConnection and startLocalAudioCapture depend on
     * peerConnectionFactory being non-null.
     */
    EglBase.Context eglBaseContext;
    PeerConnectionFactory peerConnectionFactory;
    /**
     * The single active call connection. Every incoming SIP call replaces it. Hangup, release and
     * several agent-state events close it and set it to null, so every user checks for null first.
     */
    PeerConnection peerConnection;
    /**
     * Kept so the audio source of the previous connection can be disposed when an incoming call
     * builds a new connection.
     */
    private AudioSource localAudioSource;
    /**
     * Stream ID list handed to addTrack; createPeerConnection replaces it with a new empty list on
     * every call.
     */
    List streamList;
    /**
     * Re-read from the "callType" extra of each non-null start intent, and kept as is across a
     * null restart. When it equals 1, Janus setup and network-triggered reconnects are skipped,
     * and the incoming float notice hides its answer and hang-up buttons.
     */
    int callType = 0;
    CallCurrentStatusModel callCurrentStatusModel;
    private String tag = "SobotJanusService";
    /**
     * Ring tone player, non-null only while ringing. startRinging always releases the previous
     * player first, and stopRinging releases this one and clears the field.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only between bindService in setForeground and onServiceConnected, which unbinds and
     * clears it.
     */
    private AssistServiceConnection mAssistConnection;
    /**
     * Notification ID shared by this service and AssistService when both call startForeground.
     */
    private final int PID = 99998;
    /**
     * Created lazily in showWrapUp and bound to the Looper of the thread that first calls it. It
     * drives the one-second wrap-up countdown, and onDestroy removes its pending callbacks.
     */
    private Handler mHandler;
    /**
     * arrangeDuration is the number of wrap-up seconds left; the countdown shows it and decrements
     * it. wrapUpDuration keeps the total the server reported. Ringing, agent-ready and the
     * complete and busy buttons reset arrangeDuration to 0, and EventDelayCallAfterWork adds 60 to
     * it.
     */
    private int arrangeDuration, wrapUpDuration;
    /**
     * Built once by receiveStompMsg and removed from the event bus in onDestroy. The null check
     * there means repeated start commands register it only once.
     */
    private Observer<CallStompMsgModel> stompMsgObserver;
    /**
     * The most recent jsep seen in any SIP message, serialised to a string. The STOMP float-window
     * click handlers pass it to the status screen as "incomimgJsep".
     */
    private String jsepStr;
    /**
     * True from EventRinging or EventDialing until EventEstablished or EventReleased. While it is
     * true, a successful session claim does not start an ICE restart.
     */
    private boolean isCalling = false;
    /**
     * The other agent's name, taken from the ringing event's attached data. For internal calls it
     * replaces the customer nickname shown in the incoming notice.
     */
    private String _otherAgentName = "";
    /**
     * Receives Janus signalling. Session creation leads to attaching the SIP plugin, and attaching
     * may log in. SIP events then drive registration state, ringing, the call listeners and the
     * WebRTC connection. The detach, hangup and destroy callbacks are left empty.
     */
    private SobotJanusClient.JanusCallback janusCallback = new SobotJanusClient.JanusCallback() {
        @Override
        public void onCreateSession(BigInteger sessionId, boolean isAutoRegister) {
            // The isAutoRegister flag is passed through to onAttached, so a session created with
            // true ends in a SIP login once the plugin is attached.
            SobotJanusClient.getInstance().attachPlugin("janus.plugin.sip", isAutoRegister);
        }

        @Override
        public void onAttached(BigInteger sessionId, boolean isAutoRegister) {
            SobotLogUtils.d("sobotjanusservice onAttached ,isAutoRegister =" + isAutoRegister);
            if (isAutoRegister) {
                // Only auto-register sessions log in here. onError recreates the session with
                // true, so a recovered session logs in again automatically.
                SobotTMJanusSipPhoneUtils.login(getApplicationContext());
            }
        }

        @Override
        public void onSubscribeAttached(BigInteger sessionId, BigInteger handleId) {

        }

        @Override
        public void onDetached(BigInteger handleId) {

        }

        @Override
        public void onHangup() {

        }

        @Override
        public void onDestroySession(BigInteger sessionId) {

        }

        @Override
        public void onMessage(BigInteger sessionId, BigInteger handleId, JSONObject msg, JSONObject jsep) {
            // Only SIP plugin replies are handled; messages without a "sip" key are ignored. The
            // jsep, when present, is saved before the event type is examined, so later
            // float-window clicks can forward it even if the event itself is not handled.
            if (msg.has("sip")) {
                try {
                    if (jsep != null) {
                        jsepStr = jsep.toString();
                    }
                    if ("event".equals(msg.optString("sip", ""))) {
                        String event = "";
                        JSONObject result = null;
                        // A missing or JSON-null "result" leaves result null. The message then
                        // skips the event switch and is checked only for the error-code branch.
                        if (msg.has("result")) {
                            if (!msg.isNull("result")) {
                                result = msg.getJSONObject("result");
                            }
                        }
                        if (result != null && result.has("event")) {
                            event = result.optString("event", "");
                            if (!TextUtils.isEmpty(event)) {
                                // On successful registration the STOMP client is reconnected if
                                // the login holds service info and the socket is down. The STOMP
                                // pushes are what feed receiveStompMsg's float windows.
                                if ("registered".equals(event)) {
                                    if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                                        if (!SobotStompClient.getInstance(SobotTMJanusService.this).isConnected()) {
                                            SobotStompClient.getInstance(SobotTMJanusService.this).connectStomp(1);
                                            SobotLogUtils.i("janus stomp 再次链接");
                                        }
                                    }
                                    SobotLogUtils.d("janus=========注册成功");
                                    isRegistedSuccess = true;
                                    // The stored call mode defaults to 3 when unset. The
                                    // registration listener hears of success only when the stored
                                    // value is 2, while the static flag is set in every case.
                                    int servType = SobotTMSharedPreferencesUtils.getInstance(getApplicationContext()).get("sp_key_call_model_type", 3);
                                    if (2 == servType) {
                                        //手机服务注册成功
                                        SobotTMRegistrationListener.getInstance().registrationOK();
                                    }
                                } else if ("unregistered".equals(event)) {
                                    SobotLogUtils.e("janus=========取消注册");
                                    isRegistedSuccess = false;
                                    //取消注册
                                    SobotTMRegistrationListener.getInstance().registrationCleared();
                                } else if ("registration_failed".equals(event)) {
                                    SobotLogUtils.e("janus=========注册失败");
                                    isRegistedSuccess = false;

                                    //注册失败
                                    SobotTMRegistrationListener.getInstance().registrationFailed();
                                } else if ("hangup".equals(event)) {
                                    // Remote hangup: the tone stops before the listeners get
                                    // callEnd. The connection is then closed and set to null, so
                                    // the next incoming call builds a fresh one.
                                    SobotLogUtils.d("janus=========通话挂断");
                                    stopRinging();
                                    //通话中断
                                    SobotTMPhoneStatusListener.getInstance().callEnd();
                                    if (peerConnection != null) {
                                        peerConnection.close();
                                        peerConnection = null;
                                    }
                                } else if ("accepted".equals(event)) {
                                    // The far end has answered. If the call-status float window is
                                    // open, its label is updated. When Janus sends a jsep, its SDP
                                    // is applied as the remote description of the existing
                                    // connection; with no connection or no jsep, the media setup
                                    // is left untouched.
                                    SobotLogUtils.d("janus=========通话已经建立");
                                    stopRinging();
                                    //通话建立
                                    SobotTMPhoneStatusListener.getInstance().callConnected();

                                    IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                    if (iFloatWindow != null) {
                                        TextView tv_call_statue = iFloatWindow.getView().findViewById(R.id.tv_call_statue);
                                        tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                    }

                                    if (jsep != null) {
                                        if (peerConnection != null) {
                                            final String sdp = jsep.getString("sdp");
                                            // fromCanonicalForm maps the lower-case SDP type
                                            // string, such as "answer", to the matching enum
                                            // constant.
                                            final SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsep.optString("type"));

                                            peerConnection.setRemoteDescription(new SdpObserver() {
                                                @Override
                                                public void onCreateSuccess(SessionDescription sessionDescription) {
                                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateSuccess");
                                                }

                                                @Override
                                                public void onSetSuccess() {
                                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onSetSuccess");
                                                }

                                                @Override
                                                public void onCreateFailure(String s) {
                                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateFailure " + s);
                                                }

                                                @Override
                                                public void onSetFailure(String s) {
                                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onSetFailure " + s);
                                                }
                                            }, new SessionDescription(type, sdp));
                                        }
                                    }
                                } else if ("incomingcall".equals(event)) {
                                    // An incoming call is acted on only when it carries an offer
                                    // jsep; without one the event is ignored entirely.
                                    if (jsep != null) {
                                        SobotLogUtils.d("janus=========来电了");
                                        String displayName = result.optString("displayname", "");
                                        if (!TextUtils.isEmpty(displayName)) {
                                            // Quotes are stripped from the SIP display name, so a
                                            // value of "\"1001\"" becomes 1001 before it is shown
                                            // and passed to the listener.
                                            displayName = displayName.replace("\"", "");
                                        }
                                        // The status-screen intent gets the display name and the
                                        // offer jsep under "incomimgJsep". It is stored in the
                                        // intent field and is not started here.
                                        intent = SobotTMStatusActivity.initCallMeIntent(getApplicationContext(), displayName);

                                        if (jsep != null) {
                                            intent.putExtra("incomimgJsep", jsep.toString());
                                        }
                                        // A call_info value containing answer-after=0 marks a call
                                        // to be answered at once: no tone is played and the
                                        // listener receives true. Any other call rings, switches
                                        // the audio play category and gives the listener false.
                                        String callInfo = msg.optString("call_info", "");

                                        if (!TextUtils.isEmpty(callInfo) && callInfo.contains("answer-after=0")) {
                                            SobotLogUtils.d("janus=========外呼来电不响铃");
                                            if (jsep != null) {
                                                SobotTMPhoneStatusListener.getInstance().incomingCall(jsep.toString(), true, displayName);
                                            }
                                        } else {
                                            startRinging();
                                            if (jsep != null) {
                                                SobotTMOpenApi.changedPlayCategory(getApplicationContext(), true, null);
                                                SobotTMPhoneStatusListener.getInstance().incomingCall(jsep.toString(), false, displayName);
                                            }
                                        }


                                        // Each incoming call disposes of the previous connection
                                        // and its audio source, then builds a new connection with
                                        // a fresh microphone track. The "accept" start command
                                        // therefore always answers on the newest connection.
                                        if (peerConnection != null) {
                                            peerConnection.dispose();
                                            peerConnection = null;
                                        }
                                        if (localAudioSource != null) {
                                            localAudioSource.dispose();
                                            localAudioSource = null;
                                        }
                                        // createPeerConnection needs peerConnectionFactory.
                                        // janusCallback is installed only in onStartCommand, after
                                        // the factory is created, so this handler never runs
                                        // before the factory exists.
                                        peerConnection = createPeerConnection();
                                    }
                                }
                            }

                        } else if (msg.has("error_code") && msg.optString("error_code", "").equals("445")) {
                            isRegistedSuccess = true;
                            int servType = SobotTMSharedPreferencesUtils.getInstance(getApplicationContext()).get("sp_key_call_model_type", 3);
                            if (2 == servType) {
                                //手机服务注册成功
                                SobotTMRegistrationListener.getInstance().registrationOK();
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onIceCandidate(BigInteger sessionId, JSONObject jsonObject) {
            try {
                if (!jsonObject.has("completed")) {
                    if (peerConnection != null) {
                        // The candidate fields come from the trickle JSON. A missing sdpMid,
                        // sdpMLineIndex or candidate throws JSONException, which is printed, and
                        // that candidate is dropped.
                        peerConnection.addIceCandidate(new IceCandidate(jsonObject.getString("sdpMid"),
                                jsonObject.getInt("sdpMLineIndex"), jsonObject.getString("candidate")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (errorCode == 458) {
                SobotJanusClient.getInstance().createSession(true);
            } else if (errorCode == 457) {
                SobotJanusClient.getInstance().createSession(true);
            }
        }

        @Override
        public void onClaimSuccess() {
            if (!isCalling) {
                iceRestart();
            }
        }
    };
    /**
     * Watches the active connection. It forwards local ICE candidates and the gathering-complete
     * signal to Janus, restarts ICE when the connection fails and raises the playback gain of
     * incoming audio. The other callbacks only log.
     */
    private PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            SobotLogUtils.d("sobotjanusservice onSignalingChange " + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            SobotLogUtils.d("sobotjanusservice onIceConnectionChange " + iceConnectionState);
            if (iceConnectionState == null) {
                return;
            }
            // A FAILED ICE state triggers iceRestart, which sends a new offer through Janus; other
            // states are only logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                iceRestart();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            SobotLogUtils.d("sobotjanusservice onIceConnectionReceivingChange " + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            SobotLogUtils.d("sobotjanusservice onIceGatheringChange " + iceGatheringState);
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                // Tells Janus that no more local candidates will follow once gathering completes.
                SobotJanusClient.getInstance().trickleCandidateComplete();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            SobotLogUtils.d("sobotjanusservice onIceCandidate");
            SobotJanusClient.getInstance().trickleCandidate(iceCandidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            SobotLogUtils.d("sobotjanusservice onIceCandidatesRemoved");
            // Removed candidates are withdrawn from the current connection only if it still
            // exists.
            if (peerConnection != null) {
                peerConnection.removeIceCandidates(iceCandidates);
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            SobotLogUtils.d("sobotjanusservice onAddStream:" + mediaStream);

            List<AudioTrack> audioTracks = mediaStream.audioTracks;
            //连接成功-设置声音
            if (audioTracks != null && audioTracks.size() > 0) {
                AudioTrack track = audioTracks.get(0);
                if (track != null) {
                    track.setVolume(VOLUME);
                }
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            SobotLogUtils.d("sobotjanusservice onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            SobotLogUtils.d("sobotjanusservice onAddTrack ");
        }
    };
    /**
     * Time of the last network-triggered websocket reconnect, used by onNetConnected to keep
     * reconnects more than 2000 ms apart.
     */
    private long lastConnectivitytime = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            setForeground();
            //手动设置服务语言，
            this.changeAppLanguage();
            isServiceRunning = true;
            isRegistedSuccess = false;
        } catch (Exception e) {

        }

    }
    /**
     * Points this service's Resources at the login's service language, so strings for floating
     * windows and toasts come out in that language. "zh-Hant" maps to the zh_TW locale, while any
     * other code, for example "en", is used directly as a language. A null language throws at
     * equals; the catch logs it and the locale stays unchanged.
     */
    public void changeAppLanguage() {
        try {
            String servicLang = SobotLoginTools.getInstance().getServicLang();
            Locale sysLocale;
            if(servicLang.equals("zh-Hant")){
                sysLocale = new Locale("zh", "TW");
            }else {
                sysLocale = new Locale(servicLang);
            }
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            // Each branch uses the locale API available at that level: locale lists from Android
            // 7.0, setLocale from 4.2 and the public locale field before that. Every branch then
            // pushes the configuration through updateConfiguration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // apply locale
                conf.setLocale(sysLocale);
                conf.setLocales(new LocaleList(sysLocale));
                createConfigurationContext(conf);
                resources.updateConfiguration(conf,dm);
            }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(sysLocale);
                resources.updateConfiguration(conf, dm);
            } else {
                conf.locale = sysLocale;
                resources.updateConfiguration(conf, dm);
            }

            } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * 接受stomp 长链接推送的消息
     */
    private void receiveStompMsg() {
        // Creates the observer only once. Each message is dispatched on its STOMP message ID, and
        // a message missing either the ID or the content is ignored. Several branches return from
        // the whole callback early, for example when overlay permission is missing.
        if (stompMsgObserver == null) {
            stompMsgObserver = new Observer<CallStompMsgModel>() {

                @Override
                public void onChanged(CallStompMsgModel model) {
                    if (model != null) {
                        SobotLogUtils.i("SobotJanusService 收到stomp 消息:"+SobotStringUtils.checkStringIsNull(model.getStompMessageID()));
                        String stompID = SobotStringUtils.checkStringIsNull(model.getStompMessageID());
                        String stompContent = SobotStringUtils.checkStringIsNull(model.getStompMessageContent());
                        String agentStatusInfo = SobotStringUtils.checkStringIsNull(model.getAgentStatusInfo());
                        String agentCallStatusInfo = SobotStringUtils.checkStringIsNull(model.getAgentCallStatusInfo());
                        String clientType = SobotStringUtils.checkStringIsNull(model.getClientType());
                        SobotStringUtils.checkStringIsNull(model.getRetMsg());
                        // Both ID and content must be non-empty. Every branch below parses the
                        // content as event JSON, and a parse result of null skips that branch's
                        // event-specific work.
                        if (!TextUtils.isEmpty(stompContent) && !TextUtils.isEmpty(stompID)) {
                            //代表电话链接断开 需要移除所有弹框
                            if ("EventAgentLogout".equals(stompID) || "EventAgentConnectionChanged".equals(stompID)) {
                                //隐藏所有悬浮
                                SobotTMJanusService.this.stopRinging();
                                // Logout or a connection change removes the call-status and
                                // incoming-notice windows after stopping the tone. If the event's
                                // attached data has force set, a tip names the agent who made the
                                // change.
                                if (SobotFloatWindow.get("call_status") != null) {
                                    SobotFloatWindow.destroy("call_status");
                                }
                                if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                    SobotFloatWindow.destroy("call_float_incoming_notice");
                                }
                                SobotCallEvent event = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                if (event != null) {
                                    boolean isForce = false;
                                    String agentName = "";
                                    Map<String, String> attachedDataEvent = event.getAttachedData();
                                    if (attachedDataEvent != null) {
                                        Iterator it = attachedDataEvent.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry entry = (Map.Entry) it.next();
                                            if ("force".equals(entry.getKey())) {
                                                // Boolean.parseBoolean returns true only for "true",
                                                // ignoring case. A missing key or any other value
                                                // leaves isForce false.
                                                isForce = Boolean.parseBoolean((String) entry.getValue());
                                            }
                                            if ("operationAgentName".equals(entry.getKey())) {
                                                agentName = (String) entry.getValue();
                                            }
                                        }

                                    }
                                    if (isForce) {
                                        String title = getResources().getString(R.string.call_force_offline);
                                        // The tip text comes from one shared template with #name#
                                        // replaced by the operating agent and #status# by the
                                        // offline label. The ready and not-ready branches reuse
                                        // the template with other labels.
                                        String content = getResources().getString(R.string.call_force_tip).replace("#name#", agentName).replace("#status#", getResources().getString(R.string.sobot_custom_offline));
                                        showTipFloat(title, content, 0);
                                    }

                                }
                            } else if ("EventRinging".equals(stompID) || "EventDialing".equals(stompID)) {
                                // Ringing or dialing starts a call. The calling flag blocks ICE
                                // restarts on claim, and the wrap-up counter is reset so an old
                                // countdown value does not carry over.
                                isCalling = true;
                                arrangeDuration = 0;
                                // With callType 1 and the stored SDK mode at 0 (its default), the
                                // status screen opens at once with the raw STOMP ID and content.
                                // In other modes the intent is only built.
                                if (callType == 1) {
                                    intent = SobotTMStatusActivity.initCallMeIntent(getApplicationContext(),"");
                                    if (SobotTMSharedPreferencesUtils.getInstance(SobotTMJanusService.this).get("sp_key_sdk_model_type",0) == 0) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("stompMessageID", stompID);
                                        intent.putExtra("stompMessageContent", stompContent);
                                        intent.putExtra("inComingcallType", callType);
                                        startActivity(intent);
                                    }
                                }
                                //应用处在后台
                                if (!SobotTMActivityLifeCycle.getInstance().isForground()) {
                                    SobotLogUtils.d("显示启动浮窗来电");
                                    SobotCallEvent event = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                    if (event != null) {
                                        String nickName = "";
                                        String callNum = "";
                                        String picUrl = "";
                                        String city = "";
                                        // Captured when the event arrives and passed to the status
                                        // screen on click, so the timer there starts from the
                                        // ringing time, not from the tap.
                                        long callDurationStart = System.currentTimeMillis();
                                        _otherAgentName = "";
                                        Map<String, String> attachedDataEvent = event.getAttachedData();
                                        if (attachedDataEvent != null) {
                                            Iterator it = attachedDataEvent.entrySet().iterator();
                                            while (it.hasNext()) {
                                                Map.Entry entry = (Map.Entry) it.next();
                                                // If a key repeats, the loop keeps the last value
                                                // seen; unknown keys are ignored.
                                                if ("customerNick".equals(entry.getKey())) {
                                                    nickName = (String) entry.getValue();
                                                }
                                                // _otherAgentName is a field that is cleared above,
                                                // so it stays empty when this event carries no
                                                // such key.
                                                if ("_otherAgentName".equals(entry.getKey())) {
                                                    _otherAgentName = (String) entry.getValue();
                                                }
                                                if ("customerProvince".equals(entry.getKey())) {
                                                    picUrl = (String) entry.getValue();
                                                }
                                                if ("customerCity".equals(entry.getKey())) {
                                                    city = (String) entry.getValue();
                                                }
                                            }
                                        }

                                        // A missing nickname falls back to the unknown-customer
                                        // label. Internal calls then override it with the other
                                        // agent's name, which may be empty.
                                        if (SobotStringUtils.isEmpty(nickName)) {
                                            nickName = getResources().getString(R.string.call_unknown_customer);
                                        }
                                        // Builds the address text from province and city. "A" and
                                        // "B" give "A-B", only "B" gives "B", only "A" stays "A",
                                        // and neither gives an empty string.
                                        if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(city)) {
                                            picUrl = picUrl + "-" + city;
                                        } else if (TextUtils.isEmpty(picUrl)) {
                                            picUrl = (!TextUtils.isEmpty(city) ? city : "");
                                        }
                                        if ("Internal".equals(SobotStringUtils.checkStringIsNull(event.getCallType()))) {
                                            nickName = _otherAgentName;
                                        }
                                        if (!SobotStringUtils.isEmpty(event.getOtherDN())) {
                                            callNum = event.getOtherDN();
                                        }

                                        // Without overlay permission the whole observer callback
                                        // returns here, so no notice is shown and nothing after
                                        // this point runs for the event.
                                        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(SobotTMJanusService.this.getApplicationContext())) {
                                            return;
                                        }
                                        // An existing notice window is reused and shown. Otherwise
                                        // a new one is built with position and width given as
                                        // fractions of the screen, then looked up again by tag to
                                        // show it.
                                        IFloatWindow iFloatWindow = SobotFloatWindow.get("call_float_incoming_notice");
                                        if (iFloatWindow != null) {
                                            iFloatWindow.show();
                                        } else {
                                            int layoutParentID = R.layout.tm_float_incoming_notice;
                                            SobotFloatWindow.with(getApplicationContext())
                                                    .setView(layoutParentID)
                                                    .setTag("call_float_incoming_notice")
                                                    .setX(0, 0.01f)
                                                    .setY(1, 0.02f)
                                                    .setWidth(0, 0.99f)
                                                    .setMoveType(1)
                                                    .setDesktopShow(true)
                                                    .build();
                                            if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                SobotFloatWindow.get("call_float_incoming_notice").show();
                                            }
                                        }
                                        View galleryView = SobotFloatWindow.get("call_float_incoming_notice").getView();
                                        if (galleryView != null) {
                                            ImageView iv_logo = galleryView.findViewById(R.id.iv_logo);
                                            // The app icon is shown only when CommonUtils returns
                                            // a non-zero icon resource for this package; otherwise
                                            // the logo view is hidden.
                                            if (CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())) != 0) {
                                                iv_logo.setVisibility(View.VISIBLE);
                                                iv_logo.setImageResource(CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())));
                                            } else {
                                                iv_logo.setVisibility(View.GONE);
                                            }
                                            TextView tv_customer_nick = galleryView.findViewById(R.id.tv_customer_nick);
                                            TextView tv_customer_no = galleryView.findViewById(R.id.tv_customer_no);
                                            TextView tv_accept = galleryView.findViewById(R.id.tv_accept);
                                            TextView tv_hung = galleryView.findViewById(R.id.tv_hung);
                                            TextView tv_address = galleryView.findViewById(R.id.tv_address);
                                            // For callType 1 the answer and hang-up buttons are
                                            // hidden, leaving a tap on the whole notice as its
                                            // only action.
                                            if (callType == 1) {
                                                tv_accept.setVisibility(View.GONE);
                                                tv_hung.setVisibility(View.GONE);
                                            }
                                            tv_customer_nick.setText(SobotStringUtils.checkStringIsNull(nickName));
                                            tv_customer_no.setText(SobotStringUtils.checkStringIsNull(callNum));
                                            tv_address.setText(SobotStringUtils.checkStringIsNull(picUrl));

                                            // Tapping the notice opens the status screen with the
                                            // STOMP event, the last SIP jsep and the ringing
                                            // timestamp, then removes the notice. The clear-top
                                            // and single-top flags bring an existing status screen
                                            // forward instead of stacking a second one.
                                            galleryView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = SobotTMStatusActivity.initCallMeIntent(getApplicationContext(),"");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    intent.putExtra("stompMessageID", stompID);
                                                    intent.putExtra("stompMessageContent", stompContent);
                                                    intent.putExtra("incomimgJsep", jsepStr);
                                                    intent.putExtra("callDurationStart", callDurationStart);
                                                    intent.putExtra("inComingcallType", 1);
                                                    startActivity(intent);
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }
                                            });
                                            tv_accept.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Gated by isCanClick with a 2000 ms window. Apart
                                                    // from that, the accept path differs from the notice
                                                    // tap only by adding isAutoAccept set to true.
                                                    if (CallFastClickUtils.isCanClick(2000L)) {
                                                        Intent intent = SobotTMStatusActivity.initCallMeIntent(getApplicationContext(), "");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        intent.putExtra("stompMessageID", stompID);
                                                        intent.putExtra("stompMessageContent", stompContent);
                                                        intent.putExtra("inComingcallType", 1);
                                                        intent.putExtra("incomimgJsep", jsepStr);
                                                        intent.putExtra("callDurationStart", callDurationStart);
                                                        intent.putExtra("isAutoAccept", true);
                                                        startActivity(intent);
                                                        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                            SobotFloatWindow.destroy("call_float_incoming_notice");
                                                        }
                                                    }
                                                }
                                            });
                                            tv_hung.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (CallFastClickUtils.isCanClick(2000L)) {
                                                        // The hang-up request goes out through the open API,
                                                        // and the notice is removed at once without waiting
                                                        // for the result.
                                                        SobotTMOpenApi.hangup(getApplicationContext(), null);
                                                        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                            SobotFloatWindow.destroy("call_float_incoming_notice");
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } else if ("EventEstablished".equals(stompID)) {
                                // Once the call is established it is no longer ringing: isCalling
                                // clears, the tone stops and the play category switches back.
                                isCalling = false;
                                stopRinging();
                                SobotTMOpenApi.changedPlayCategory(getApplicationContext(), false, null);
                                //变更为通话
                                IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                if (iFloatWindow != null) {
                                    View view = iFloatWindow.getView();
                                    if (view != null) {
                                        TextView tv_call_statue = (TextView) view.findViewById(R.id.tv_call_statue);
                                        if (tv_call_statue != null) {
                                            tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                        }
                                        TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
                                        if (tv_data != null) {
                                            String content = tv_data.getText().toString();
                                            if (!SobotStringUtils.isEmpty(content)) {
                                                CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                                                String info = null;
                                                if (callCurrentStatusModel != null) {
                                                    // Status 4 is set, and all three duration start
                                                    // times are stamped with the same current time. When
                                                    // the other party's role equals ConsultBy, the
                                                    // status becomes 5 and the third-party time is
                                                    // stamped again.
                                                    callCurrentStatusModel.setCurrentStatus(4);
                                                    long durCallTime = System.currentTimeMillis();
                                                    callCurrentStatusModel.setCurrentCallDuration(durCallTime);
                                                    callCurrentStatusModel.setCurrentUserDuration(durCallTime);
                                                    callCurrentStatusModel.setCurrentThirdDuration(durCallTime);
                                                    SobotCallEvent callEvent = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);

                                                    if (callEvent != null) {
                                                        callCurrentStatusModel.setCallType(SobotStringUtils.checkStringIsNull(callEvent.getCallType()));
                                                        callCurrentStatusModel.setCallId(SobotStringUtils.checkStringIsNull(callEvent.getCallID()));
                                                        Map<String, String> attachedDataEvent = callEvent.getAttachedData();
                                                        if (attachedDataEvent != null) {
                                                            Iterator it = attachedDataEvent.entrySet().iterator();
                                                            while (it.hasNext()) {
                                                                Map.Entry entry = (Map.Entry) it.next();

                                                                if ("_otherAgentName".equals(entry.getKey())) {
                                                                    callCurrentStatusModel.set_otherAgentName(SobotStringUtils.checkStringIsNull((String) entry.getValue()));
                                                                }

                                                            }

                                                        }
                                                        String otherDNRole = callEvent.getOtherDNRole();
                                                        if (!TextUtils.isEmpty(otherDNRole) && otherDNRole.equals(SobotTMCallStage.ConsultBy.getValue())) {
                                                            callCurrentStatusModel.setCurrentStatus(5);
                                                            callCurrentStatusModel.setCurrentThirdDuration(System.currentTimeMillis());
                                                        }

                                                    }

                                                }
                                                // The edited model is serialised and written back
                                                // only when the serialised text is non-empty.
                                                info = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                                if (tv_data != null && !SobotStringUtils.isEmpty(info)) {
                                                    tv_data.setText(info);
                                                }

                                            }

                                        }
                                    }

                                }

                                // In the background with callType 1, an existing incoming notice
                                // is turned into an in-call notice: its buttons are hidden and
                                // tapping it opens the status screen. No new window is created
                                // here, and without overlay permission the callback returns.
                                if (!SobotTMActivityLifeCycle.getInstance().isForground()) {
                                    if (callType == 1) {
                                        SobotLogUtils.d("显示启动浮窗通话中");
                                        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(SobotTMJanusService.this.getApplicationContext())) {
                                            return;
                                        }
                                        IFloatWindow iFloatWindow1 = SobotFloatWindow.get("call_float_incoming_notice");
                                        if (iFloatWindow1 != null) {
                                            View galleryView = iFloatWindow1.getView();
                                            if (galleryView != null) {
                                                ImageView iv_logo = galleryView.findViewById(R.id.iv_logo);
                                                if (CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())) != 0) {
                                                    iv_logo.setVisibility(View.VISIBLE);
                                                    iv_logo.setImageResource(CommonUtils.getAppIcon(getApplicationContext(), CommonUtils.getPackageName(getApplicationContext())));
                                                } else {
                                                    iv_logo.setVisibility(View.GONE);
                                                }
                                                TextView tv_accept = galleryView.findViewById(R.id.tv_accept);
                                                TextView tv_hung = galleryView.findViewById(R.id.tv_hung);
                                                TextView tv_customer_nick = galleryView.findViewById(R.id.tv_customer_nick);
                                                TextView tv_customer_no = galleryView.findViewById(R.id.tv_customer_no);
                                                TextView tv_address = galleryView.findViewById(R.id.tv_address);

                                                galleryView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Both timestamps are taken at tap time. The
                                                        // customer fields are read back from the notice's
                                                        // own text views, so the screen shows what the
                                                        // ringing branch last wrote there.
                                                        long callDurationStart = System.currentTimeMillis();
                                                        Intent intent = SobotTMStatusActivity.initCallMeIntent(getApplicationContext(),"");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        long currentCallDuration = System.currentTimeMillis();
                                                        intent.putExtra("stompMessageID", stompID);
                                                        intent.putExtra("stompMessageContent", stompContent);
                                                        intent.putExtra("incomimgJsep", jsepStr);
                                                        intent.putExtra("callDurationStart", callDurationStart);
                                                        intent.putExtra("inComingcallType", 1);
                                                        intent.putExtra("customerNick", tv_customer_nick != null ? tv_customer_nick.getText().toString() : "");
                                                        intent.putExtra("customerPhone", tv_customer_no != null ? tv_customer_no.getText().toString() : "");
                                                        intent.putExtra("customerAddress", tv_address != null ? tv_address.getText().toString() : "");
                                                        intent.putExtra("currentCallDuration", currentCallDuration);
                                                        startActivity(intent);
                                                        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                            SobotFloatWindow.destroy("call_float_incoming_notice");
                                                        }

                                                    }
                                                });

                                                tv_accept.setVisibility(View.GONE);
                                                tv_hung.setVisibility(View.GONE);
                                            }
                                            iFloatWindow1.show();
                                        }


                                    }


                                }

                            } else if ("EventPartyChanged".equals(stompID)) {
                                // A party change maps the third party's role to a status:
                                // ConferenceBy gives 6 and TransferBy gives 7. Any other role
                                // leaves the stored status unchanged.
                                stopRinging();
                                IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                if (iFloatWindow != null) {
                                    View view = iFloatWindow.getView();
                                    TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
                                    if (tv_data != null) {
                                        String content = tv_data.getText().toString();
                                        if (!SobotStringUtils.isEmpty(content)) {
                                            CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                                            String info = null;
                                            if (callCurrentStatusModel != null) {
                                                SobotCallEvent callEvent = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                                if (callEvent != null) {
                                                    String thirdDNRole = callEvent.getThirdDNRole();
                                                    if (!TextUtils.isEmpty(thirdDNRole)) {
                                                        if (thirdDNRole.equals(SobotTMCallStage.ConferenceBy.getValue())) {
                                                            callCurrentStatusModel.setCurrentStatus(6);
                                                        }
                                                        if (thirdDNRole.equals(SobotTMCallStage.TransferBy.getValue())) {
                                                            callCurrentStatusModel.setCurrentStatus(7);
                                                        }
                                                    }


                                                }

                                            }
                                            info = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                            if (tv_data != null && !SobotStringUtils.isEmpty(info)) {
                                                tv_data.setText(info);
                                            }

                                        }


                                    }

                                }
                            } else if ("EventPartyDeleted".equals(stompID)) {
                                // On party deletion, DeletedBy sets the status to 7 and BargeinTo
                                // sets it back to 4; any other role leaves it unchanged.
                                stopRinging();
                                IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                if (iFloatWindow != null) {
                                    View view = iFloatWindow.getView();
                                    TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
                                    if (tv_data != null) {
                                        String content = tv_data.getText().toString();
                                        if (!SobotStringUtils.isEmpty(content)) {
                                            CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                                            String info = null;
                                            if (callCurrentStatusModel != null) {
                                                SobotCallEvent callEvent = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                                if (callEvent != null) {
                                                    String thirdDNRole = callEvent.getThirdDNRole();
                                                    if (!TextUtils.isEmpty(thirdDNRole)) {
                                                        if (thirdDNRole.equals(SobotTMCallStage.DeletedBy.getValue())) {
                                                            callCurrentStatusModel.setCurrentStatus(7);
                                                        } else if (thirdDNRole.equals(SobotTMCallStage.BargeinTo.getValue())) {
                                                            callCurrentStatusModel.setCurrentStatus(4);
                                                        }
                                                    }


                                                }

                                            }
                                            info = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                            if (tv_data != null && !SobotStringUtils.isEmpty(info)) {
                                                tv_data.setText(info);
                                            }

                                        }


                                    }

                                }
                            } else if ("EventPartyAdded".equals(stompID)) {
                                // When a third party joins, its name is taken from _otherAgentName
                                // and stored in the model with status 9 and a new third-party
                                // start time. The joining tip is shown even when no call-status
                                // window exists.
                                String nickName = "";
                                stopRinging();

                                SobotCallEvent event = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                if (event != null) {
                                    Map<String, String> attachedDataEvent = event.getAttachedData();
                                    if (attachedDataEvent != null) {
                                        Iterator it = attachedDataEvent.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry entry = (Map.Entry) it.next();

                                            if ("_otherAgentName".equals(entry.getKey())) {
                                                nickName = (String) entry.getValue();
                                            }

                                        }

                                    }
                                }


                                IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                if (iFloatWindow != null) {
                                    View view = iFloatWindow.getView();
                                    TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
                                    if (tv_data != null) {
                                        String content = tv_data.getText().toString();
                                        if (!SobotStringUtils.isEmpty(content)) {
                                            CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                                            String info = null;
                                            if (callCurrentStatusModel != null) {
                                                callCurrentStatusModel.set_otherAgentName(nickName);
                                                callCurrentStatusModel.setCurrentThirdDuration(System.currentTimeMillis());
                                                callCurrentStatusModel.setCurrentStatus(9);
                                            }
                                            info = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                            if (tv_data != null && !SobotStringUtils.isEmpty(info)) {
                                                tv_data.setText(info);
                                            }

                                        }

                                    }
                                }

                                String titleAdded = getResources().getString(R.string.call_str_intrusion_call);
                                String messageAdded = String.format(getResources().getString(R.string.call_str_joined_third_party), SobotStringUtils.checkStringIsNull(nickName));
                                showTipFloat(titleAdded, messageAdded, 0);

                            } else if ("EventDelayCallAfterWork".equals(stompID)) {
                                // Extends the running wrap-up countdown by 60 seconds. The Handler
                                // loop reads arrangeDuration on each tick, so with 12 seconds left
                                // the value jumps to 72 and the next tick shows 71.
                                arrangeDuration = arrangeDuration + 60;
                                String messageAdded = String.format(getResources().getString(R.string.call_str_extend_tip), "60");
                                SobotToastUtil.showCustomToast(SobotTMJanusService.this, messageAdded);
                            } else if ("EventReleased".equals(stompID)) {
                                //结束通话
                                isCalling = false;
                                // On release, ringing and media stop and the connection is
                                // dropped, so nothing from the ended call stays open while wrap-up
                                // runs.
                                stopRinging();
                                if (peerConnection != null) {
                                    peerConnection.close();
                                    peerConnection = null;
                                }
                                SobotTMOpenApi.changedPlayCategory(SobotTMJanusService.this, false, null);
                                SobotCallEvent event = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);

                                if (event != null) {

                                    // The event's wrap-up length sets both the total and the
                                    // countdown. A positive value opens the wrap-up card; zero or
                                    // less resets the counter and removes the call-status window.
                                    wrapUpDuration = event.getWrapUpDuration();
                                    arrangeDuration = event.getWrapUpDuration();
                                    if (event.getWrapUpDuration() > 0) {
                                        //后处理状态
                                        showWrapUp();
                                    } else {
                                        arrangeDuration = 0;
                                        if (SobotFloatWindow.get("call_status") != null) {
                                            SobotFloatWindow.destroy("call_status");
                                        }
                                    }
                                    Map<String, String> attachedDataEvent = event.getAttachedData();

                                    // When the releasing party's role is InterceptBy, a tip names
                                    // who took the call, preferring _thirdAgentName and falling
                                    // back to the event's third DN.
                                    if (!SobotStringUtils.isEmpty(event.getThirdDNRole()) && SobotTMCallStage.InterceptBy.getValue().equals(event.getThirdDNRole())) {
                                        String thirdDNName = "";

                                        if (attachedDataEvent != null) {
                                            Iterator it = attachedDataEvent.entrySet().iterator();
                                            while (it.hasNext()) {
                                                Map.Entry entry = (Map.Entry) it.next();

                                                if ("_thirdAgentName".equals(entry.getKey())) {
                                                    thirdDNName = (String) entry.getValue();
                                                }
                                            }

                                        }
                                        if (SobotStringUtils.isEmpty(thirdDNName)) {
                                            thirdDNName = event.getThirdDN();
                                        }
                                        String messageAdded = String.format(getResources().getString(R.string.call_str_be_snatched_tip), SobotStringUtils.checkStringIsNull(thirdDNName));
                                        String titleAdded = getResources().getString(R.string.call_str_be_snatched);
                                        showTipFloat(titleAdded, messageAdded, 0);
                                    }

                                    // Observers of "sobot_action_tm_released" get a map with
                                    // campaignRecordId, empty when the attached data lacks it, and
                                    // the event's bridgeUepoch.
                                    String campaignId = "";
                                    if (attachedDataEvent != null) {
                                        Iterator it = attachedDataEvent.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry entry = (Map.Entry) it.next();
                                            if ("campaignRecordId".equals(entry.getKey())) {
                                                campaignId = (String) entry.getValue();
                                            }
                                        }
                                    }
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("campaignRecordId",campaignId);
                                    map.put("bridgeUepoch",event.getBridgeUepoch());
                                    SobotLiveEventBus.get("sobot_action_tm_released").post(map);
                                }
                                // Any remaining incoming notice is removed whether or not the
                                // event parsed.
                                if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                    SobotFloatWindow.destroy("call_float_incoming_notice");
                                }
                            } else if ("EventAgentReady".equals(stompID)) {
                                stopRinging();
                                // Ready stores login status "1" and resets the counter, so any
                                // running countdown ends on its next tick. It also removes the
                                // call-status window. A forced change shows the template tip with
                                // the free label.
                                SobotTMSharedPreferencesUtils.getInstance(SobotTMJanusService.this).put("sobot_call_loginStatus", "1");
                                arrangeDuration = 0;
                                if (SobotFloatWindow.get("call_status") != null) {
                                    SobotFloatWindow.destroy("call_status");
                                }
                                SobotCallEvent event = (SobotCallEvent) SobotGsonUtil.jsonToBean(stompContent, SobotCallEvent.class);
                                if (event != null) {
                                    boolean isForce = false;
                                    String agentName = "";
                                    Map<String, String> attachedDataEvent = event.getAttachedData();
                                    if (attachedDataEvent != null) {
                                        Iterator it = attachedDataEvent.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry entry = (Map.Entry) it.next();
                                            if ("force".equals(entry.getKey())) {
                                                isForce = Boolean.parseBoolean((String) entry.getValue());
                                            }
                                            if ("operationAgentName".equals(entry.getKey())) {
                                                agentName = (String) entry.getValue();
                                            }
                                        }

                                    }
                                    if (isForce) {
                                        String title = getResources().getString(R.string.call_force_online);
                                        String content = getResources().getString(R.string.call_force_tip).replace("#name#", agentName).replace("#status#", getResources().getString(R.string.sobot_custom_v6_free));
                                        showTipFloat(title, content, 0);
                                    }

                                }
                            } else if ("EventAgentNotReady".equals(stompID)) {
                                stopRinging();
                                // Not-ready content is parsed into a login event model rather than
                                // the generic call event, because the reason code is read from it.
                                SobotEventAgentLogin event = (SobotEventAgentLogin) SobotGsonUtil.jsonToBean(stompContent, SobotEventAgentLogin.class);
                                if (event != null) {

                                    // A non-empty reason code is stored as the login status
                                    // string. Code "98" also shows the lock tip with type 1, so if
                                    // the app is in the background the tip is recorded in
                                    // preferences instead of being shown.
                                    if (!SobotStringUtils.isEmpty(event.getReasonCode())) {
                                        SobotTMSharedPreferencesUtils.getInstance(SobotTMJanusService.this.getApplicationContext()).put("sobot_call_loginStatus", "" + SobotStringUtils.checkStringIsNull(event.getReasonCode()));
                                        if ("98".equals(event.getReasonCode())) {
                                            String title = getResources().getString(R.string.call_str_system_Lock);
                                            String content = getResources().getString(R.string.call_str_system_Lock_tip);
                                            showTipFloat(title, content, 1);
                                        }
                                    }
                                    boolean isForce = false;
                                    String agentName = "";
                                    Map<String, String> attachedDataEvent = event.getAttachedData();
                                    if (attachedDataEvent != null) {
                                        Iterator it = attachedDataEvent.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry entry = (Map.Entry) it.next();
                                            if ("force".equals(entry.getKey())) {
                                                isForce = Boolean.parseBoolean((String) entry.getValue());
                                            }
                                            if ("operationAgentName".equals(entry.getKey())) {
                                                agentName = (String) entry.getValue();
                                            }
                                        }

                                    }
                                    if (isForce) {
                                        String title = getResources().getString(R.string.call_force_busy);
                                        String content = getResources().getString(R.string.call_force_tip).replace("#name#", agentName).replace("#status#", getResources().getString(R.string.sobot_custom_do_not_disturb));
                                        showTipFloat(title, content, 0);
                                    }

                                }
                            } else if ("EventWebSocketSession".equals(stompID)) {
                                // A session snapshot is applied only when the client type is
                                // "SysAppAndroid" and agent status JSON is present. The work
                                // status falls back to the agent state when it is empty.
                                if ("SysAppAndroid".equals(clientType)) {
                                    if (!TextUtils.isEmpty(agentStatusInfo)) {
                                        SobotAgentStatusInfo statusInfo = (SobotAgentStatusInfo) SobotGsonUtil.jsonToBean(agentStatusInfo, SobotAgentStatusInfo.class);

                                        if (statusInfo != null) {
                                            String workStatus = "";
                                            if (!SobotStringUtils.isEmpty(statusInfo.getWorkStatus()))
                                                workStatus = statusInfo.getWorkStatus();
                                            else
                                                workStatus = statusInfo.getAgentState();
                                            SobotCallStatusEntity entity = (SobotCallStatusEntity) SobotGsonUtil.jsonToBean(agentCallStatusInfo, SobotCallStatusEntity.class);
                                            if (!SobotStringUtils.isEmpty(workStatus)) {
                                                // Values 5 and 6 return early, leaving windows, tone
                                                // and media as they are.
                                                if ("5".equals(workStatus) || "6".equals(workStatus)) {
                                                    return;
                                                }
                                                // Values 7 and 8 stop the tone and set the stored
                                                // call status to 4. The label gets the same text
                                                // used for accepted and established calls, and the
                                                // connection is kept.
                                                if ("7".equals(workStatus) || "8".equals(workStatus)) {
                                                    SobotTMJanusService.this.stopRinging();
                                                    IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
                                                    if (iFloatWindow != null) {
                                                        View view = iFloatWindow.getView();
                                                        if (view != null) {
                                                            TextView tv_call_statue = (TextView) view.findViewById(R.id.tv_call_statue);
                                                            if (tv_call_statue != null) {
                                                                tv_call_statue.setText(getResources().getString(R.string.sobot_custom_tonghuazhong));
                                                            }
                                                            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
                                                            if (tv_data != null) {
                                                                String content = tv_data.getText().toString();
                                                                if (!SobotStringUtils.isEmpty(content)) {
                                                                    CallCurrentStatusModel callCurrentStatusModel = (CallCurrentStatusModel) SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                                                                    String info = null;
                                                                    if (callCurrentStatusModel != null) {
                                                                        callCurrentStatusModel.setCurrentStatus(4);
                                                                    }
                                                                    info = SobotGsonUtil.beanToJson(callCurrentStatusModel);
                                                                    if (tv_data != null && !SobotStringUtils.isEmpty(info)) {
                                                                        tv_data.setText(info);
                                                                    }

                                                                }
                                                            }

                                                        }
                                                    }
                                                } else if ("98".equals(workStatus)) {
                                                    // Value 98 tears the call down, shows the lock tip
                                                    // with type 0 and removes both call windows.
                                                    SobotTMJanusService.this.stopRinging();
                                                    if (peerConnection != null) {
                                                        peerConnection.close();
                                                        peerConnection = null;
                                                    }
                                                    String title = getResources().getString(R.string.call_str_system_Lock);
                                                    String content = getResources().getString(R.string.call_str_system_Lock_tip);
                                                    showTipFloat(title, content, 0);
                                                    if (SobotFloatWindow.get("call_status") != null) {
                                                        SobotFloatWindow.destroy("call_status");
                                                    }
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                } else if ("4".equals(workStatus)) {
                                                    // Value 4 closes the connection, then resumes
                                                    // wrap-up from the snapshot only when both the total
                                                    // and the remaining seconds are positive. For
                                                    // example, a total of 30 with 12 remaining restarts
                                                    // the countdown at 12. Otherwise only the status
                                                    // window is removed; the incoming notice is removed
                                                    // too when no call-status entity was parsed.
                                                    SobotTMJanusService.this.stopRinging();
                                                    if (peerConnection != null) {
                                                        peerConnection.close();
                                                        peerConnection = null;
                                                    }
                                                    if (entity != null) {
                                                        if (entity.getWrapUpDuration() > 0 && entity.getAcwRemainTime() > 0) {
                                                            wrapUpDuration = entity.getWrapUpDuration();
                                                            arrangeDuration = entity.getAcwRemainTime();
                                                            //后处理状态
                                                            showWrapUp();
                                                        } else {
                                                            if (SobotFloatWindow.get("call_status") != null) {
                                                                SobotFloatWindow.destroy("call_status");
                                                            }
                                                        }
                                                    } else {
                                                        if (SobotFloatWindow.get("call_status") != null) {
                                                            SobotFloatWindow.destroy("call_status");
                                                        }
                                                        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                            SobotFloatWindow.destroy("call_float_incoming_notice");
                                                        }
                                                    }

                                                } else {
                                                    // Any other non-empty work status stops the tone,
                                                    // closes media and removes both windows.
                                                    SobotTMJanusService.this.stopRinging();
                                                    if (peerConnection != null) {
                                                        peerConnection.close();
                                                        peerConnection = null;
                                                    }
                                                    if (SobotFloatWindow.get("call_status") != null) {
                                                        SobotFloatWindow.destroy("call_status");
                                                    }
                                                    if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
                                                        SobotFloatWindow.destroy("call_float_incoming_notice");
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            } else if ("EventUnreachable".equals(stompID)) {
                                String title = getResources().getString(R.string.call_str_tip);
                                String content = getResources().getString(R.string.call_str_telephone_strip_error);
                                showTipFloat(title, content, 0);
                            }
                        }
                    }
                }
            };
            // observeForever keeps messages flowing whether or not any activity is visible, until
            // onDestroy removes the observer.
            SobotLiveEventBus.get("receive_stomp_msg",
                    CallStompMsgModel.class).observeForever(stompMsgObserver);
        }
    }

    /**
     * 后处理方法
     */
    private void showWrapUp() {
        // Shows the wrap-up card in the call-status window and runs its countdown from
        // arrangeDuration. Without overlay permission nothing is shown and no countdown starts, so
        // arrangeDuration keeps the value it was given.
        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {
            return;
        }
        int layoutParentID = R.layout.tm_float_window;
        IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");

        if (iFloatWindow != null) {
            // A reused window away from the left edge is moved back to 73% of the width; one at x
            // 0 stays where it is.
            if (iFloatWindow.getX() > 0) {
                iFloatWindow.updateX(0, 0.73f);
            }

            iFloatWindow.show();
        } else {
            SobotFloatWindow.with(getApplicationContext())
                    .setView(layoutParentID)
                    .setTag("call_status")
                    .setX(0, 0.73f)
                    .setY(1, 0.2f)
                    .setMoveType(3)
                    .setMoveStyle(500, new BounceInterpolator())
                    .setDesktopShow(true)
                    .build();
            if (SobotFloatWindow.get("call_status") != null) {
                SobotFloatWindow.get("call_status").show();
            }

        }
        // The window is looked up by tag again because it may just have been built. Its view is
        // rewired for wrap-up: the call icon is hidden, only the complete button is visible, and
        // the expand arrow appears when the agent holds either of the permissions checked below
        // for extend and busy.
        View view = SobotFloatWindow.get("call_status").getView();
        ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
        iv_call.setVisibility(View.GONE);
        final TextView tv_call_statue = (TextView) view.findViewById(R.id.tv_call_statue);
        TextView tv_complete = (TextView) view.findViewById(R.id.tv_complete);
        TextView tv_extend = (TextView) view.findViewById(R.id.tv_extend);
        TextView tv_set_busy = (TextView) view.findViewById(R.id.tv_set_busy);
        final ImageView iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
        tv_complete.setVisibility(View.VISIBLE);
        tv_extend.setVisibility(View.GONE);
        tv_set_busy.setVisibility(View.GONE);
        // Initial label: the finishing text, a space, the seconds left and the seconds unit. For
        // example, 30 seconds gives the finishing text followed by 30 and the unit.
        tv_call_statue.setText(getResources().getString(R.string.sobot_call_finishing) + " " + arrangeDuration + getResources().getString(R.string.sobot_call_second));
        if (CallPermissionManager.isHasPermission("scc-dht-yczlsc") || CallPermissionManager.isHasPermission("scc-dht-jszlbzm")) {
            iv_expand.setVisibility(View.VISIBLE);
        } else {
            iv_expand.setVisibility(View.GONE);
        }

        final String finishing = getResources().getString(R.string.sobot_call_finishing);
        final String second = getResources().getString(R.string.sobot_call_second);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Clearing every pending callback first means only one countdown loop runs when wrap-up is
        // shown again, for example after a session snapshot.
        mHandler.removeCallbacksAndMessages(null);
        // Each tick decrements arrangeDuration when it is positive and shows the result, then ends
        // at 0 by removing the window. Starting at 3, the ticks at 1, 2 and 3 seconds show 2, 1
        // and 0, and the third tick removes the window. Setting the counter to 0 elsewhere ends
        // the loop on its next tick, and adding to it lengthens the loop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //每隔一秒使其值减少1。并将其显示到textView上。
                tv_call_statue.setText(new StringBuilder().append(finishing).append(" ").append(arrangeDuration > 0 ? --arrangeDuration : 0).append(second).toString());
                SobotLogUtils.i("会话小结倒计时：" + arrangeDuration);
                //若未到规定时长，则递归调用本runnable对象，导致一秒后本线程再次被执行达到以上的循环效果。
                if (arrangeDuration == 0) {
                    if (SobotFloatWindow.get("call_status") != null) {
                        SobotFloatWindow.destroy("call_status");
                    }
                    mHandler.removeCallbacks(this);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }

        }, 1000);

        // Tag 0 means collapsed and 1 means expanded. Each tap flips the tag and shows or hides
        // the extend and busy buttons according to the permissions.
        iv_expand.setTag(0);

        iv_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) iv_expand.getTag() == 0) {
                    tv_complete.setVisibility(View.VISIBLE);
                    iv_expand.setVisibility(View.VISIBLE);
                    iv_expand.setImageResource(R.drawable.icon_call_arraw_up);
                    iv_expand.setTag(1);

                    if (CallPermissionManager.isHasPermission("scc-dht-yczlsc")) {
                        tv_extend.setVisibility(View.VISIBLE);
                    } else {
                        tv_extend.setVisibility(View.GONE);
                    }
                    if (CallPermissionManager.isHasPermission("scc-dht-jszlbzm")) {
                        tv_set_busy.setVisibility(View.VISIBLE);
                    } else {
                        tv_set_busy.setVisibility(View.GONE);
                    }

                } else {
                    tv_complete.setVisibility(View.VISIBLE);
                    tv_extend.setVisibility(View.GONE);
                    tv_set_busy.setVisibility(View.GONE);
                    iv_expand.setVisibility(View.VISIBLE);
                    iv_expand.setImageResource(R.drawable.icon_call_arraw_down);
                    iv_expand.setTag(0);
                }

            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the counter to zero first ends the countdown on its next tick even if
                // the finish request never answers. The callback removes the window whatever the
                // result code.
                arrangeDuration = 0;
                SobotTMOpenApi.finishCallAfterWork(SobotTMJanusService.this.getApplicationContext(), new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object o) {
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }

                    }
                });
            }
        });
        tv_extend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a 60-second extension with an empty callback. The countdown grows only
                // when the EventDelayCallAfterWork push adds 60.
                SobotTMOpenApi.delayCallAfterWork(SobotTMJanusService.this.getApplicationContext(), 60, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object o) {

                    }
                });
            }
        });

        tv_set_busy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the agent not ready with the value "2". It ends the countdown at once, and
                // the window is removed when the request returns, whatever the result.
                arrangeDuration = 0;
                SobotTMOpenApi.agentNotReady(SobotTMJanusService.this.getApplicationContext(), "2", new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object o) {
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }

                    }
                });
            }
        });


        // Removes any tap handler on the window root, so tapping the wrap-up card itself does
        // nothing.
        view.setOnClickListener(null);

    }

    /**
     * 展示浮窗
     */
    private void showTipFloat(String title, String content, int type) {
        // Shows a dismissible tip window, but only while the app is in the foreground. In the
        // background the tip is dropped, and type 1 records "showTipFloat" as true in preferences.
        // Without overlay permission it falls back to a long toast.
        if (!SobotTMActivityLifeCycle.getInstance().isForground()) {
            if (type == 1) {
                SobotTMSharedPreferencesUtils.getInstance(this).put("showTipFloat", true);
            }
            return;
        }
        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getApplicationContext())) {

            // The single tip window is reused by tag, so a new tip overwrites the text of one
            // still open instead of stacking.
            IFloatWindow iFloatWindow = SobotFloatWindow.get("call_tip_float");
            if (iFloatWindow != null) {

                iFloatWindow.show();
            } else {
                int layoutParentID = R.layout.call_dialog_common_tip;
                SobotFloatWindow.with(getApplicationContext())
                        .setView(layoutParentID)
                        .setTag("call_tip_float")
                        .setX(0, 0.1f)
                        .setY(1, 0.36f)
                        .setWidth(0, 0.8f) //宽高支持百分比
                        .setMoveType(1)
                        .setDesktopShow(true)
                        .build();
                if (SobotFloatWindow.get("call_tip_float") != null) {
                    SobotFloatWindow.get("call_tip_float").show();
                }

            }
            View galleryView = SobotFloatWindow.get("call_tip_float").getView();
            TextView tv_message_top = galleryView.findViewById(R.id.tv_message_top);
            TextView tv_message = galleryView.findViewById(R.id.tv_message);
            tv_message_top.setText(SobotStringUtils.checkStringIsNull(title));
            tv_message.setText(SobotStringUtils.checkStringIsNull(content));
            Button btn_cancel = galleryView.findViewById(R.id.btn_cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SobotFloatWindow.get("call_tip_float") != null) {
                        SobotFloatWindow.destroy("call_tip_float");
                    }

                }
            });
            galleryView.setOnClickListener(null);

        } else {
            // The toast prefers the content over the title. For example, title "T" with empty
            // content shows "T", and with both empty no toast appears.
            String infoStr = "";
            if (!SobotStringUtils.isEmpty(title) || !SobotStringUtils.isEmpty(content)) {
                if (!SobotStringUtils.isEmpty(content)) {
                    infoStr += SobotStringUtils.checkStringIsNull(content);
                } else if (!SobotStringUtils.isEmpty(title)) {
                    infoStr += SobotStringUtils.checkStringIsNull(title);
                }
                if (!SobotStringUtils.isEmpty(infoStr)) {
                    SobotToastUtil.showCustomLongToast(this, infoStr);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: remove the STOMP observer, clear the flags, disconnect STOMP, stop the
        // network callbacks, silence the tone and the countdown, close the call, stop WebRTC
        // tracing, then close Janus and clear the default websocket. Exceptions are swallowed so
        // that super.onDestroy still runs.
        SobotLogUtils.d("SobotJanusService onDestroy");
        if(stompMsgObserver != null){
            SobotLiveEventBus.get("receive_stomp_msg",
                    CallStompMsgModel.class).removeObserver(stompMsgObserver);

        }
        try {
            isServiceRunning = false;
            isRegistedSuccess = false;
            if (SobotStompClient.getInstance(SobotTMJanusService.this) != null) {
                if (SobotStompClient.getInstance(SobotTMJanusService.this).isConnected()) {
                    SobotStompClient.getInstance(SobotTMJanusService.this).disconnect();
                }
            }
            SobotNetStateChangeReceiver.unRegisterObserver(this);
            SobotNetStateChangeReceiver.unRegisterReceiver(getApplicationContext());

            abandonAudioFocus();
            stopRinging();
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            // Pairs with the internal tracer that createPeerConnectionFactory enables.
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            SobotJanusClient.getInstance().disConnect();
            WebSocketHandler.setDefaultWebSocket(null);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is handled as a plain "Start" and keeps the previous callType. Otherwise
        // callType is re-read, defaulting to 0.
        String action = null;
        if (intent == null) {
            SobotLogUtils.d("SobotJanusService onStartCommand with null intent");
            action = "Start";
        } else {
            action = intent.getAction();
            SobotLogUtils.d("SobotJanusService onStartCommand action " + action);
            callType = intent.getIntExtra("callType", 0);

        }

        // Unless callType is 1, a disconnected Janus client triggers full setup: network
        // observers, the EGL context and factory (each created once), the Janus callback, then the
        // socket connect to the configured URI.
        if(callType != 1) {
            if (!SobotJanusClient.getInstance().isConnected()) {
                SobotNetStateChangeReceiver.registerReceiver(getApplicationContext());
                SobotNetStateChangeReceiver.registerObserver(this);
                if (eglBaseContext == null) {
                    eglBaseContext = EglBase.create().getEglBaseContext();
                }
                if (peerConnectionFactory == null) {
                    peerConnectionFactory = createPeerConnectionFactory();
                }

                SobotJanusClient.getInstance().setJanusCallback(janusCallback);
                SobotJanusClient.getInstance().connect(SobotTMJanusService.this, SobotCallBaseUrl.getJanusSocketUri());

            }
        }
        // Runs on every start command, but only the first call creates and registers the observer.
        receiveStompMsg();

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                // "accept" answers the offer in the "jsep" extra on the connection built by the
                // incomingcall event: first the remote description, then an answer sent through
                // Janus accept. With no connection or an unparsable jsep nothing happens, and any
                // exception is swallowed.
                case "accept": {
                    try {
                        final String jsepStr = intent.getStringExtra("jsep");
                        JSONObject jsepObj = new JSONObject(jsepStr);
                        if (peerConnection != null) {
                            final PeerConnection answerConnection = peerConnection;
                            final String sdp = jsepObj.getString("sdp");
                            final SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsepObj.optString("type"));
                            peerConnection.setRemoteDescription(new SdpObserver() {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {
                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateSuccess");
                                }

                                @Override
                                public void onSetSuccess() {
                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onSetSuccess");
                                    // If another incoming call replaced the connection while the
                                    // remote description was being set, the stale answer is
                                    // abandoned rather than sent for the new call.
                                    if (answerConnection != peerConnection) {
                                        return;
                                    }
                                    createAnswer(answerConnection, new CreateAnswerCallback() {
                                        @Override
                                        public void onSetAnswerSuccess(SessionDescription sessionDescription) {
                                            // The local answer SDP goes to Janus, which completes
                                            // the pickup on the SIP side.
                                            SobotJanusClient.getInstance().accept(sessionDescription);
                                        }

                                        @Override
                                        public void onSetAnswerFailed(String s) {

                                        }
                                    });
                                }

                                @Override
                                public void onCreateFailure(String s) {
                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onCreateFailure " + s);
                                }

                                @Override
                                public void onSetFailure(String s) {
                                    SobotLogUtils.d("SobotJanusService setRemoteDescription onSetFailure " + s);
                                }
                            }, new SessionDescription(type, sdp));
                        }

                    } catch (Exception e) {
                    }
                }
                break;
                default: {

                }
                break;
            }
        }


        // Returns the base class result, so the system's default restart policy for started
        // services applies.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only as a started service; binding returns null.
        return null;
    }

    /**
     * Builds the WebRTC factory. It first runs the global initialize with the internal tracer
     * enabled, then a builder with default video encoder and decoder factories sharing the EGL
     * context, with the encoder's Intel VP8 flag off and H.264 high profile on. eglBaseContext
     * must already exist, which onStartCommand ensures.
     */
    private PeerConnectionFactory createPeerConnectionFactory() {

        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBaseContext, false, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBaseContext);

        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions
                .builder(SobotTMJanusService.this)
                .setEnableInternalTracer(true)
                .createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);

        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory);
        builder.setOptions(null);

        return builder.createPeerConnectionFactory();
    }

    /**
     * Creates a connection with an empty ICE server list, so no STUN or TURN server is used and
     * local gathering yields only host candidates. A fresh microphone track is attached before the
     * connection is returned.
     */
    private PeerConnection createPeerConnection() {
        streamList = new ArrayList();
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();

        PeerConnection.RTCConfiguration rtcConfig
                = new PeerConnection.RTCConfiguration(iceServers);

        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
        // Capture is attached before the connection is returned, so any offer or answer later made
        // on it includes the microphone track.
        startLocalAudioCapture(peerConnection);
        return peerConnection;
    }

    /**
     * Builds a microphone source with echo cancellation, gain control, high-pass filter and noise
     * suppression constraints, and stores it for later disposal. Its track is added both directly,
     * with the empty stream list, and inside a local stream.
     */
    private void startLocalAudioCapture(PeerConnection peerConnection) {
        if (peerConnection == null) {
            return;
        }
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        AudioSource audioSource = peerConnectionFactory.createAudioSource(mediaConstraints);
        localAudioSource = audioSource;
        AudioTrack audioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);

        MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream(LOCAL_AUDIO_STREAM);
        mediaStream.addTrack(audioTrack);

        peerConnection.addTrack(audioTrack, streamList);
        peerConnection.addStream(mediaStream);
    }


    /**
     * Restarts ICE on the current call only when both a connection and a live Janus link exist;
     * the restart offer goes to Janus through update. Triggered by ICE failure and by a session
     * claim outside a ringing call.
     */
    void iceRestart() {
        if (peerConnection == null || !SobotJanusClient.getInstance().isConnected()) {
            return;
        }
        SobotLogUtils.i("SobotJanusService IceRestart");
        createOffer(peerConnection, new CreateOfferCallback() {
            @Override
            public void onCreateOfferSuccess(SessionDescription sdp) {
                // Failures from the offer step are not acted on here.
                SobotJanusClient.getInstance().update(sdp);
            }

            @Override
            public void onCreateFailed(String message) {

            }
        });
    }


    /**
     * Creates an audio-only offer with the IceRestart flag and sets it as the local description.
     * It hands the offer to the callback right after requesting that step, without waiting for it
     * to finish. Creation failures reach onCreateFailed, while local-description failures are only
     * logged.
     */
    private void createOffer(final PeerConnection peerConnection, final CreateOfferCallback callback) {
        if (peerConnection == null) {
            return;
        }
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "false"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                SobotLogUtils.d("SobotJanusService createOffer onCreateSuccess " + sessionDescription.toString());
                peerConnection.setLocalDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onCreateSuccess");
                    }

                    @Override
                    public void onSetSuccess() {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onSetSuccess");
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onCreateFailure " + s);
                    }

                    @Override
                    public void onSetFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createOffer setLocalDescription onSetFailure " + s);
                    }
                }, sessionDescription);
                if (callback != null) {
                    callback.onCreateOfferSuccess(sessionDescription);
                }
            }

            @Override
            public void onSetSuccess() {
                SobotLogUtils.d("SobotJanusService createOffer onSetSuccess");

            }

            @Override
            public void onCreateFailure(String s) {
                SobotLogUtils.d("SobotJanusService createOffer onCreateFailure " + s);
                if (callback != null) {
                    callback.onCreateFailed(s);
                }
            }

            @Override
            public void onSetFailure(String s) {
                SobotLogUtils.d("SobotJanusService createOffer onSetFailure " + s);
                if (callback != null) {
                    callback.onCreateFailed(s);
                }
            }
        }, mediaConstraints);
    }


    /**
     * Creates an answer for the remote offer that is already set, receiving audio only with
     * DTLS-SRTP as an optional constraint. The answer reaches the callback only after it is set as
     * the local description. Failures to create the answer are only logged and never reach the
     * callback.
     */
    private void createAnswer(final PeerConnection peerConnection, final CreateAnswerCallback callback) {
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "false"));
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(final SessionDescription sessionDescription) {
                SobotLogUtils.d("SobotJanusService createAnswer onCreateSuccess");
                SobotLogUtils.d(sessionDescription.type + "-------------------------" + sessionDescription.description);
                peerConnection.setLocalDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {

                    }

                    @Override
                    public void onSetSuccess() {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onSetSuccess");
                        if (callback != null) {
                            callback.onSetAnswerSuccess(sessionDescription);
                        }
                    }

                    @Override
                    public void onCreateFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onCreateFailure " + s);
                        if (callback != null) {
                            callback.onSetAnswerFailed(s);
                        }
                    }

                    @Override
                    public void onSetFailure(String s) {
                        SobotLogUtils.d("SobotJanusService createAnswer setLocalDescription onSetFailure " + s);
                        if (callback != null) {
                            callback.onSetAnswerFailed(s);
                        }
                    }
                }, sessionDescription);
            }

            @Override
            public void onSetSuccess() {
                SobotLogUtils.d("SobotJanusService createAnswer onSetSuccess");
            }

            @Override
            public void onCreateFailure(String s) {
                SobotLogUtils.d("SobotJanusService createAnswer onCreateFailure " + s);
            }

            @Override
            public void onSetFailure(String s) {
                SobotLogUtils.d("SobotJanusService createAnswer onSetFailure " + s);
            }
        }, mediaConstraints);
    }


    /**
     * 网络变化
     *
     * @param type
     */
    @Override
    public void onNetConnected(NetworkType type) {
        // After the first event, reconnects run only when more than 2000 ms separate them. For
        // example, events at 10000, 11500 and 12100 ms reconnect at 10000 and 12100. Each manager
        // that enables reconnect-on-network-change is reconnected, the default one and each named
        // one.
        if (connectivity_action_count > 0 && callType != 1) {
            long end = Calendar.getInstance().getTimeInMillis();
            if (end - lastConnectivitytime > 2000) {
                lastConnectivitytime = end;
                if (WebSocketHandler.getDefault() != null) {
                    if (WebSocketHandler.getDefault().getSetting().reconnectWithNetworkChanged()) {
                        WebSocketHandler.getDefault().reconnect();
                    }
                }
                if (!WebSocketHandler.getAllWebSocket().isEmpty()) {
                    Map<String, SobotWebSocketManager> mapWebSocket = WebSocketHandler.getAllWebSocket();
                    for (String context : mapWebSocket.keySet()) {
                        SobotWebSocketManager manager = mapWebSocket.get(context);
                        if (manager != null && manager.getSetting().reconnectWithNetworkChanged()) {
                            manager.reconnect();
                        }
                    }
                }
            }
        }
        connectivity_action_count++;
    }

    @Override
    public void onNetDisconnected() {

    }


    /**
     * Result callbacks for createOffer and createAnswer, used by iceRestart and the "accept"
     * command.
     */
    interface CreateOfferCallback {
        void onCreateOfferSuccess(SessionDescription sessionDescription);

        void onCreateFailed(String message);
    }

    interface CreateAnswerCallback {
        void onSetAnswerSuccess(SessionDescription sessionDescription);

        void onSetAnswerFailed(String message);
    }

    /**
     * Static getters let other classes check the service and registration state without binding to
     * the service.
     */
    public static final boolean isServiceRunning() {
        return isServiceRunning;
    }
    public static final boolean isRegistedSuccess() { return isRegistedSuccess;}

    private void abandonAudioFocus() {

    }

    private void requestAudioFocus(int manufacturer) {

    }

    /**
     * Enters foreground mode. Below Android 4.3 and from 7.1 on it calls startForeground directly.
     * Between those levels it binds AssistService, whose connection callback puts both services in
     * the foreground under the same ID and then takes the helper out of the foreground together
     * with its notification.
     */
    public void setForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(PID, getNotification());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            startForeground(PID, getNotification());
        } else {
            if (mAssistConnection == null) {
                mAssistConnection = new AssistServiceConnection();
            }
            bindService(new Intent(this, AssistService.class), mAssistConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * From Android 8.0 a channel is created and the notification is built on it; if the
     * NotificationManager is unavailable, null is returned. Earlier versions get an empty
     * Notification.
     */
    private Notification getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = null;
            NotificationManager manager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext(), SOBOT_CHANNEL_ID);
                NotificationChannel soBotChannel = new NotificationChannel(SOBOT_CHANNEL_ID, SOBOT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(soBotChannel);
                notification = builder.build();
            }
            return notification;
        } else {
            return new Notification();
        }
    }

    /**
     * Plays the bundled ring tone on a loop at half volume. Any previous player is released first,
     * so repeated incoming calls never overlap their tones.
     */
    private final void startRinging() {
        stopRinging();
        mediaPlayer = new MediaPlayer();
        final AssetFileDescriptor ringtone = getResources().openRawResourceFd(
                R.raw.bell_ring);
        try {
            mediaPlayer.setDataSource(ringtone.getFileDescriptor(),
                    ringtone.getStartOffset(), ringtone.getLength());
            mediaPlayer.prepare();

            // prepare runs synchronously, so the descriptor can be closed once the player holds
            // the data and playback can start at once.
            ringtone.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Does nothing when no tone is playing, so every branch can call it unconditionally.
     */
    private final void stopRinging() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs its work once. After putting both services in the foreground, it unbinds and clears the
     * field, ending the only binding made to the helper.
     */
    private class AssistServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final AssistService assistService = ((AssistService.LocalBinder) service).getService();
            startForeground(PID, getNotification());
            assistService.startForeground(PID, getNotification());
            assistService.stopForeground(true);

            unbindService(mAssistConnection);
            mAssistConnection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Helper service that exists only to be bound. Its binder returns the instance directly,
     * within this process.
     */
    public static class AssistService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        public class LocalBinder extends Binder {
            public AssistService getService() {
                return AssistService.this;
            }
        }
    }
}
