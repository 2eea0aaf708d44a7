/*
 * Keeps one process-wide STOMP-over-WebSocket client. It builds an OkHttp-backed connection, sends
 * CONNECT once the socket opens, and subscribes to a request-event topic unique to each connect
 * call. Inbound frames are parsed, passed through the heartbeat filter and pushed into a shared
 * message subject. Topic streams filter that subject by destination, and a CONNECTED frame
 * switches the connection-state subject to true, which releases any outgoing frames waiting on it.
 * Lifecycle CLOSED and ERROR events drive an exponential-backoff reconnect tracked by reConCount,
 * where -1 cancels retries. connect (or setConnectionProvider) must run before send, topic or
 * disconnectCompletable, because they all dereference connectionProvider.
 */
package com.sobot.callbase.stomp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.stomp.dto.LifecycleEvent;
import com.sobot.callbase.stomp.dto.StompHeader;
import com.sobot.callbase.stomp.dto.StompMessage;
import com.sobot.callbase.stomp.pathmatcher.PathMatcher;
import com.sobot.callbase.stomp.pathmatcher.SimplePathMatcher;
import com.sobot.callbase.stomp.provider.ConnectionProvider;
import com.sobot.callbase.stomp.provider.OkHttpConnectionProvider;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * STOMP客户端
 * STOMP client.
 */
public class SobotStompClient {
    /**
     * Sent as the accept-version header of the CONNECT frame built in connect when the socket
     * reports OPENED.
     */
    public static final String SUPPORTED_VERSIONS = "1.1,1.2";
    /**
     * Used as the ack header of each SUBSCRIBE built in subscribePath, so each delivered message
     * expects an explicit ACK frame; doSubscribe sends those for its topic.
     */
    public static final String DEFAULT_ACK = "client";
    private static final String TAG = "stomp";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SobotStompClient instance;
    /**
     * Holds the application context instead of the caller's, so the singleton keeps no Activity
     * alive.
     */
    private Context mContext;

    /**
     * Replaced by over on each connect call; send, sendHeartBeat, disconnectCompletable and topic
     * subscriptions all go through whichever provider is current at call time.
     */
    private ConnectionProvider connectionProvider;
    /**
     * Caches one shared Flowable per destination, so repeated topic calls for the same path reuse
     * one stream and one SUBSCRIBE; entries are removed only by unsubscribePath.
     */
    private ConcurrentHashMap<String, Flowable<StompMessage>> streamMap = new ConcurrentHashMap();

    /**
     * Assigned in connect, but the CONNECT frame reads the local header list captured by the
     * lifecycle lambda, not this field.
     */
    private List<StompHeader> headers;//请求头

    //心跳
    private HeartBeatTask heartBeatTask;

    // Stream of messages emitted from the WebSocket connection and intended as input to subscribers
    private PublishSubject<StompMessage> messageStream;   //消息

    // Stream of lifecycle events emitted from the connection provider as the WebSocket connects/disconnects
    // RxJava lifecycle subject -- PublishSubject only forwards latest items to emit to its observers
    private PublishSubject<LifecycleEvent> lifecyclePublishSubject;

    // Indicates if the connection to the server via the websocket is established and healthy
    private BehaviorSubject<Boolean> connectionStream;

    /**
     * Passed to StompMessage.compile for each frame this class writes, including CONNECT.
     */
    private boolean legacyWhitespace = false;

    // Matches incoming messages to subscribed topic paths
    private PathMatcher pathMatcher;

    /**
     * Both this and messagesDisposable are disposed at the start of disconnectCompletable, so the
     * old provider's events stop reaching this client before connect subscribes to a new provider.
     */
    private Disposable lifecycleDisposable;
    private Disposable messagesDisposable;

    /**
     * Holds the topic subscription made by doSubscribe; resetSubscriptions replaces it at each
     * connect.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Maps destination to subscription id. It starts null and is created by the first
     * subscribePath. unsubscribePath removes entries, and doSubscribe compares an incoming frame's
     * subscription header against it before sending an ACK.
     */
    private ConcurrentHashMap<String, String> topics;//订阅的topic列表

    /**
     * Retry counter for the CLOSED and ERROR branches in connect: 0 after a socket opens, raised
     * by one per reconnect attempt up to 7, and -1 once connectStomp has cancelled pending
     * retries.
     */
    private volatile int reConCount = 0;//重连几次

    /**
     * The heartbeat task gets two callbacks: one writes heartbeat frames through sendHeartBeat,
     * the other publishes FAILED_SERVER_HEARTBEAT to lifecycle observers.
     */
    private SobotStompClient(Context context) {
        lifecyclePublishSubject = PublishSubject.create();
        pathMatcher = new SimplePathMatcher();
        heartBeatTask = new HeartBeatTask(this::sendHeartBeat,
                () -> lifecyclePublishSubject.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT)));
        mContext = context.getApplicationContext();
    }

    /**
     * The outer null check avoids locking on each call; the inner one stops two racing threads
     * from both constructing. Only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static SobotStompClient getInstance(Context context) {
        if (instance == null) {
            synchronized (SobotStompClient.class) {
                if (instance == null) {
                    instance = new SobotStompClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * STOMP客户端通道类型:OKHTTP,JWS
     * STOMP client channel type: OKHTTP, JWS.
     */
    public enum ConnectionProviderType {
        OKHTTP, JWS
    }

    /**
     * 通道提供,目前仅支持OKHTTP
     * Currently only support OKHTTP.
     *
     * @param uri          连接路径及标识。
     *                     Connection path and identification.
     * @param httpHeaders  http 请求头
     * @param okHttpClient okhttp 实例。
     */
    public void over(ConnectionProviderType connectionProviderType, String uri, Map<String, String> httpHeaders, OkHttpClient okHttpClient) {
        // The type argument is not consulted: an OkHttp provider is built each time, with a new
        // OkHttpClient when none is passed. The previous provider is replaced here without being
        // disconnected.
        this.setConnectionProvider(
                new OkHttpConnectionProvider(uri, httpHeaders, okHttpClient != null ? okHttpClient : new OkHttpClient()));
    }

    /**
     * 设置连接通道的提供者。
     * Set the connection channel provider
     */
    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * 设置服务端心跳间隔。
     * Set the server heartbeat interval.
     *
     * @param serverHeartbeat Server心跳发送频率
     */
    public SobotStompClient withServerHeartbeat(int serverHeartbeat) {
        // The value ends up second in the CONNECT heart-beat header; connect sets it to 4000.
        heartBeatTask.setServerHeartbeat(serverHeartbeat);
        return this;
    }

    /**
     * 设置客户端心跳间隔。
     * Set the client heartbeat interval.
     *
     * @param clientHeartbeat 客户端的心跳发送频率
     */
    public SobotStompClient withClientHeartbeat(int clientHeartbeat) {
        heartBeatTask.setClientHeartbeat(clientHeartbeat);
        return this;
    }

    /**
     * A completed subject is replaced by a fresh one that starts at false, so each new connection
     * reports disconnected until its own CONNECTED frame arrives.
     */
    private synchronized BehaviorSubject<Boolean> getConnectionStream() {
        if (connectionStream == null || connectionStream.hasComplete()) {
            connectionStream = BehaviorSubject.createDefault(false);
        }
        return connectionStream;
    }

    /**
     * A completed subject is replaced the same way, so frames from a new connection are not pushed
     * into the subject that disconnectCompletable completed.
     */
    private synchronized PublishSubject<StompMessage> getMessageStream() {
        if (messageStream == null || messageStream.hasComplete()) {
            messageStream = PublishSubject.create();
        }
        return messageStream;
    }

    /**
     * 发出一个message。
     * Send a message.
     *
     * @param destination 发往地址
     */
    public Completable send(String destination) {
        // Sends a SEND frame with no body.
        return send(destination, null);
    }

    public Completable send(String destination, String data) {
        // Only the destination header is set on the SEND frame.
        return send(new StompMessage("SEND", Collections.singletonList(new StompHeader("destination", destination)), data));
    }

    /**
     * The returned Completable is cold, so nothing is written until it is subscribed. startWith
     * runs first and waits for the first true on the connection subject, which holds the frame
     * back until the server's CONNECTED frame has been seen.
     */
    public Completable send(StompMessage stompMessage) {
        return connectionProvider
                .send(stompMessage.compile(legacyWhitespace))
                .startWith(getConnectionStream().filter(isConnected -> isConnected).firstElement().ignoreElement());
    }

    /**
     * This uses the same gate as send, but the method subscribes itself and swallows errors, so a
     * failed heartbeat write never reaches a caller. Missed server heartbeats are reported
     * separately through the task's failure callback.
     */
    private void sendHeartBeat(String data) {
        connectionProvider
                .send(data)
                .startWith(getConnectionStream().filter(isConnected -> isConnected).firstElement().ignoreElement())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * 生命周期的观察者。
     * Observe lifecycle events.
     */
    public Flowable<LifecycleEvent> lifecycle() {
        // The subject is a PublishSubject, so a subscriber receives only events emitted after it
        // subscribes; BUFFER holds those events for slow consumers.
        return lifecyclePublishSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * -重新连接
     * reconnect
     */
    public void reconnect(int connectType) {
        // connect runs only after the provider's disconnect completes, so CONNECT is not attempted
        // on a socket that is still closing. The disposable is not kept, so this chain cannot be
        // cancelled.
        Disposable disposable =
                disconnectCompletable()
                        .subscribe(() -> connect(connectType), throwable -> Log.e(TAG, "Disconnect error", throwable));
    }

    public void disconnect() {
        try {
            // Fire-and-forget. Errors from the chain are only logged, and exceptions thrown while
            // building it, for example with no provider yet, are swallowed.
            Disposable disposable =
                    disconnectCompletable()
                            .subscribe(() -> {

                            }, throwable -> Log.e(TAG, "Disconnect error", throwable));
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Observe disconnect
     */
    public Completable disconnectCompletable() {
        // Heartbeats are stopped first, so none is written to a socket that is closing.
        heartBeatTask.shutdown();
        if (lifecycleDisposable != null) {
            lifecycleDisposable.dispose();
        }
        if (messagesDisposable != null) {
            messagesDisposable.dispose();
        }
        // doFinally runs on success and on error. Either way the state and message subjects are
        // completed, which makes their getters create fresh ones for the next connection, and
        // CLOSED is published to this client's lifecycle observers.
        return connectionProvider.disconnect().doFinally(() -> {
            showStompLog("Stomp disconnected");
            try {
                getConnectionStream().onComplete();
                getMessageStream().onComplete();
                lifecyclePublishSubject.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            } catch (Exception e) {
                showStompLog("===StompClient===Not connected=======");
            }
        });
    }

    public void setPathMatcher(PathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }

    /**
     * 返回当前连接状态。
     * Returns the current connectivity status.
     */
    public boolean isConnected() {
        // The getter replaces a completed subject, so getValue reads true or false from a live
        // subject here rather than the null of a completed one.
        showStompLog("===stomp======isConnected==" + getConnectionStream().getValue());
        return getConnectionStream().getValue();
    }

    /**
     * 如果Frame种的服务器不支持STOMP1.2规范，设置这个值为 true
     * If the server being connected to does not support the STOMP 1.2 specification,
     * set this value to true
     */
    public void setLegacyWhitespace(boolean legacyWhitespace) {
        this.legacyWhitespace = legacyWhitespace;
    }

    /**
     * 获取topic的标识。
     * Get the identifier of the topic
     */
    public String getTopicId(String dest) {
        // Returns null for a destination that has no subscription; topics is created by the first
        // subscribePath, so this needs at least one subscription to have been made.
        return topics.get(dest);
    }

    /**
     * connectType: 0 呼叫连接stomp，1 电销
     *
     * @param connectType
     */
    public void connectStomp(int connectType) {
        // Connecting is skipped when already connected. Types 0 and 1 each need a different
        // permission before connecting; any other type connects with no permission check.
        if (isConnected()) {
            showStompLog("已经连接，不需要继续连接");
        } else {
            if (connectType == 0) {
                boolean isHasPermission = CallPermissionManager.isHasPermission("app-cccv6-dht-dht");
                if (!isHasPermission) {
                    showStompLog("呼叫没有电话条权限，不连接stomp");
                    return;
                }
            } else if (connectType == 1) {
                boolean isHasPermission = CallPermissionManager.isHasPermission("scc-dht");
                if (!isHasPermission) {
                    showStompLog("电销没有电话条权限，不连接stomp");
                    return;
                }
            }
            // Setting -1 tells a reconnect wait sleeping in the lifecycle handler to stop when it
            // wakes; the next OPENED event sets the counter back to 0.
            if (reConCount > 0) {
                showStompLog("取消正在重连" + reConCount + "的逻辑");
                reConCount = -1;
            }
            // disconnect is asynchronous, so connect may start before the old provider has
            // finished closing; connect installs a new provider regardless.
            disconnect();
            connect(connectType);
        }
    }

    /**
     * 连接STOMP
     * connect stomp
     */
    public void connect(int connectType) {
        showStompLog("start connect");
        // When a CONNECTED frame has already been seen on the current subject, no second provider
        // is created.
        if (isConnected()) {
            showStompLog("start connect,but already connected, ignore and return");
            return;
        }
        String token = SobotLoginTools.getInstance().getToken();
        String language = SobotLoginTools.getInstance().getServicLang();
        // Token and language travel as URL query parameters; no HTTP headers are passed to the
        // provider.
        this.over(ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + token + "&language=" + language, null, null);
        showStompLog("链接地址=====" + SobotCallBaseUrl.getStompSocketUri());
        List<StompHeader> stompHeaders = new ArrayList<>();
        // The same millisecond suffix goes into the Subscribe-Path header and into the destination
        // doSubscribe subscribes to. For example, a suffix of 12345 gives "androidcallsdk12345" in
        // both places.
        String sub = "" + System.currentTimeMillis();
        StompHeader stompHeader = new StompHeader("Subscribe-Path", "androidcallsdk" + sub);
        stompHeaders.add(stompHeader);
        StompHeader stompHeader2 = new StompHeader("Origin-Client-Id", "UI_SDK");
        stompHeaders.add(stompHeader2);
        StompHeader stompHeader3 = new StompHeader("Client-Type", "SysAppAndroid");
        stompHeaders.add(stompHeader3);
        StompHeader stompHeader4 = new StompHeader("Support-Repeat-Message", true);
        stompHeaders.add(stompHeader4);
        // Both intervals are 4000, so the CONNECT heart-beat header becomes "4000,4000".
        withClientHeartbeat(4000);
        withServerHeartbeat(4000);
        headers = stompHeaders;

        // Disposes any topic subscription left from a previous connection before doSubscribe adds
        // a new one.
        resetSubscriptions();
        //监听连接状态
        lifecycleDisposable =
                connectionProvider
                        .lifecycle()
                        .subscribe(
                                lifecycleEvent -> {
                                    // The handler runs on whatever thread the provider emits
                                    // lifecycle events on, and the Thread.sleep calls below block
                                    // that thread during the backoff.
                                    switch (lifecycleEvent.getType()) {
                                        case OPENED:
                                            showStompLog("Socket opend");
                                            // Resetting here makes the next drop start its backoff
                                            // at one second again.
                                            reConCount = 0;
                                            List<StompHeader> connectStompHeaders = new ArrayList<>();
                                            connectStompHeaders.add(new StompHeader("accept-version", SUPPORTED_VERSIONS));
                                            // The header lists the client interval first and the
                                            // server interval second, for example "4000,4000".
                                            connectStompHeaders.add(new StompHeader("heart-beat", heartBeatTask.getClientHeartbeat()
                                                    + "," + heartBeatTask.getServerHeartbeat()));

                                            // The custom headers built in connect are appended
                                            // after accept-version and heart-beat.
                                            if (stompHeaders != null) {
                                                connectStompHeaders.addAll(stompHeaders);
                                            }
                                            StompMessage connectMessage = new StompMessage("CONNECT", connectStompHeaders, null);
                                            Disposable disposable =
                                                    connectionProvider
                                                            .send(connectMessage.compile(legacyWhitespace))
                                                            .subscribe(() -> {
                                                                // The topic subscription and the forwarded OPENED
                                                                // event happen only after the CONNECT frame has been
                                                                // written. The SUBSCRIBE that doSubscribe triggers
                                                                // still waits for CONNECTED through send's gate.
                                                                doSubscribe(sub);
                                                                showStompLog("Publish open");
                                                                lifecyclePublishSubject.onNext(lifecycleEvent);
                                                            }, throwable -> showStompLog("CONNECT not sent: " + throwable));
                                            // -1 is posted on each successful open. Retries post
                                            // their attempt index, and 7 is posted when retrying
                                            // gives up.
                                            SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(-1);
                                            break;
                                        case CLOSED:
                                            showStompLog("Socket closed");
                                            // -1 means connectStomp cancelled retries, so this
                                            // CLOSED event is only logged.
                                            if (reConCount == -1) {
                                                showStompLog("Socket closed 停止重连");
                                            } else {
                                                disconnect();
                                                showStompLog("Socket closed 重连 第"+reConCount+"次");
                                                if (reConCount < 7) {
                                                    // The wait doubles with each attempt: counts 0 to 6
                                                    // wait 1, 2, 4, 8, 16, 32 and 64 seconds, so at most
                                                    // seven reconnects are tried; at count 7 the else
                                                    // branch posts 7 and stops.
                                                    Thread.sleep((long) (Math.pow(2, reConCount) * 1000));
                                                    // Checked again after sleeping, because connectStomp
                                                    // may have cancelled retries during the wait.
                                                    if (reConCount == -1) {
                                                        showStompLog("Socket closed 停止重连");
                                                        return;
                                                    }
                                                    // Another connect may have succeeded during the
                                                    // sleep; in that case the counter resets and no
                                                    // reconnect is made.
                                                    if (isConnected()) {
                                                        showStompLog("通道 CLOSED： stomp已经连接，不需要重连了");
                                                        reConCount = 0;
                                                        return;
                                                    }
                                                    // reconnect disconnects again and then connects
                                                    // asynchronously. The count is posted before it is
                                                    // incremented, so observers see attempt indexes
                                                    // starting at 0.
                                                    reconnect(connectType);
                                                    SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(reConCount);
                                                    reConCount++;
                                                } else {
                                                    SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(7);
                                                }
                                            }
                                            break;
                                        case ERROR:
                                            showStompLog("Socket closed with error:" + lifecycleEvent.getException());
                                            // Unlike CLOSED, an ERROR is forwarded to this
                                            // client's lifecycle observers before the same
                                            // backoff-and-retry logic runs.
                                            lifecyclePublishSubject.onNext(lifecycleEvent);
                                            if (reConCount == -1) {
                                                showStompLog("Socket error 停止重连");
                                            } else {
                                                disconnect();
                                                showStompLog("Socket error ,重连 第"+ reConCount +"次");
                                                if (reConCount < 7) {
                                                    Thread.sleep((long) (Math.pow(2, reConCount) * 1000));
                                                    if (reConCount == -1) {
                                                        showStompLog("Socket error 停止重连");
                                                        return;
                                                    }
                                                    if (isConnected()) {
                                                        showStompLog("通道 ERROR： stomp已经连接，不需要重连了");
                                                        reConCount = 0;
                                                        return;
                                                    }
                                                    reconnect(connectType);
                                                    SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(reConCount);
                                                    reConCount++;
                                                } else {
                                                    SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(7);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                });

        // Each raw frame is parsed. Frames for which heartBeatTask.consumeHeartBeat returns false
        // are dropped, and the rest go into the shared message subject that feeds topic streams.
        // Only a CONNECTED frame then sets the connection state to true, which releases the sends
        // gated on it.
        messagesDisposable =
                connectionProvider
                        .messages()
                        .map(StompMessage::from)
                        .filter(heartBeatTask::consumeHeartBeat)
                        .doOnNext(getMessageStream()::onNext)
                        .filter(msg -> msg.getStompCommand().equals("CONNECTED"))
                        .subscribe(msg -> getConnectionStream().onNext(true),
                                err -> Log.e(TAG, "Error parsing message", err));

    }

    /**
     * Subscribes to this connection's request-event topic on the io scheduler and handles messages
     * on the main thread. It ACKs each message whose subscription matches, copies known JSON
     * fields into a CallStompMsgModel, and posts the model on the receive_stomp_msg bus.
     */
    private void doSubscribe(String sub) {
        //订阅topic
        String dest = "/cc/topic/request-event/androidcallsdk" + sub;
        Disposable subscribeDisposable = topic(dest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    // Null or empty payloads are skipped entirely, so they are neither
                    // acknowledged nor posted.
                    if (topicMessage != null && !TextUtils.isEmpty(topicMessage.getPayload())) {
                        // A payload that is not a JSON object throws here, which goes to the error
                        // callback and ends this subscription.
                        JSONObject objPayload = new JSONObject(topicMessage.getPayload());
                        //确认订阅
                        if (topics != null) {
                            String topicId = topics.get(dest);
                            // An ACK is sent only when the frame's subscription header equals the
                            // id registered for this destination, so frames from other
                            // subscriptions are not acknowledged with this id.
                            if (topics != null && SobotStringUtils.isNoEmpty(topicId)) {
                                String lMessageId = topicMessage.findHeader("id");
                                String sobotSubscription = topicMessage.findHeader("subscription");
                                if (SobotStringUtils.isNoEmpty(sobotSubscription) && sobotSubscription.equals(topicId)) {
                                    List<StompHeader> headList = new ArrayList<>();
                                    headList.add(new StompHeader("id", lMessageId));
                                    headList.add(new StompHeader("subscription", sobotSubscription));
                                    // The ACK goes through send, so it waits for the connected
                                    // state; a failed ACK is only logged.
                                    send(new StompMessage("ACK", headList, null)).subscribe(() -> {
                                    }, throwable -> showStompLog("ACK not sent: " + throwable));
                                }
                            }
                        }
                        CallStompMsgModel callStompMsgModel = new CallStompMsgModel();
                        // Each field is optional and an absent key leaves that property unset.
                        // Values are turned into text with toString, so a nested object is stored
                        // as its JSON text.
                        if (objPayload.has("messageID")) {
                            callStompMsgModel.setStompMessageID(objPayload.get("messageID").toString());
                        }
                        if (objPayload.has("currentInstanceId")) {
                            callStompMsgModel.setCurrentInstanceId(objPayload.get("currentInstanceId").toString());
                        }
                        if (objPayload.has("simpSessionId")) {
                            callStompMsgModel.setSimpSessionId(objPayload.get("simpSessionId").toString());
                        }
                        if (objPayload.has("agentCallStatusInfo")) {
                            callStompMsgModel.setAgentCallStatusInfo(objPayload.get("agentCallStatusInfo").toString());
                        }
                        if (objPayload.has("agentStatusInfo")) {
                            callStompMsgModel.setAgentStatusInfo(objPayload.get("agentStatusInfo").toString());
                        }
                        if (objPayload.has("clientType")) {
                            callStompMsgModel.setClientType(objPayload.get("clientType").toString());
                        }
                        // The full raw payload is stored alongside the extracted fields.
                        callStompMsgModel.setStompMessageContent(topicMessage.getPayload());
                        SobotLiveEventBus.get("receive_stomp_msg").post(callStompMsgModel);
                    }

                }, error -> {
                    showStompLog("=======Error on subscribe topic" + error);
                });

        // Keeping it here lets resetSubscriptions and unSubcribe cancel this subscription.
        compositeDisposable.add(subscribeDisposable);
    }

    /**
     * Get a stream for a topic.
     *
     * @param destPath 订阅路径
     */
    public Flowable<StompMessage> topic(String destPath) {
        return topic(destPath, null);
    }

    /**
     * A null path yields an error Flowable instead of throwing. The SUBSCRIBE is deferred until
     * the returned Flowable is subscribed, and the destination filter is attached once that send
     * completes. share() lets all subscribers use one upstream subscription, so the frame goes out
     * when the first one arrives.
     */
    public Flowable<StompMessage> topic(String destPath, List<StompHeader> headerList) {
        if (destPath == null) {
            return Flowable.error(new IllegalArgumentException("Topic path cannot be null"));
        } else if (!streamMap.containsKey(destPath)) {
            Flowable<StompMessage> stompMessageFlowable =
                    Completable.defer(() -> subscribePath(destPath, headerList))
                            .andThen(
                                    getMessageStream()
                                            .filter(msg -> pathMatcher.matches(destPath, msg))
                                            .toFlowable(BackpressureStrategy.BUFFER)
                                            .share());
            streamMap.put(destPath, stompMessageFlowable);
        }
        return streamMap.get(destPath);
    }

    private Completable subscribePath(String destination, List<StompHeader> headerList) {
        // 生成一个订阅ID并进行注册。
        // Generate a subscription ID and register it.
        String subscriptionId = SUBSCRIBE_ID + System.currentTimeMillis();

        if (topics == null) {
            topics = new ConcurrentHashMap<>();
        }
        // A destination that is already registered completes at once without a second SUBSCRIBE
        // and keeps its first id.
        if (topics.containsKey(destination)) {
            // 如果已经订阅过，退出逻辑
            showStompLog("Attempted to subscribe to already-subscribed path!");
            return Completable.complete();
        }
        // The id is registered before the frame is sent, so it is already known when doSubscribe
        // checks the first MESSAGE for this destination.
        topics.put(destination, subscriptionId);

        List<StompHeader> stompHeaders = new ArrayList<>();
        stompHeaders.add(new StompHeader("id", subscriptionId));
        stompHeaders.add(new StompHeader("destination", destination));
        stompHeaders.add(new StompHeader("ack", DEFAULT_ACK));
        // Caller headers are appended after the id, destination and ack headers.
        if (headerList != null) {
            stompHeaders.addAll(headerList);
        }

        StompMessage stompMessage = new StompMessage("SUBSCRIBE", stompHeaders, null);
        // Goes through send, so SUBSCRIBE is written only after the connection state turns true.
        return send(stompMessage);
    }

    /**
     * - 取消订阅流中的一个主题，如果失败，不要抛出异常。
     * If this stream is currently subscribed to the destination, unsubscribe.
     *
     * @param destinationPath for registered topic.
     * @return Completable.
     */
    private Completable unsubscribePath(String destinationPath) {
        // 从流缓存中移除该路径。
        streamMap.remove(destinationPath);

        // The cache entry was removed above, so a later topic call builds a new stream even when
        // no subscription id is found here.
        String topicId = topics.get(destinationPath);
        // 是否订阅过该路径
        if (topicId == null) {
            // 无事可做
            // Nothing to do
            return Completable.complete();
        }
        topics.remove(destinationPath);
        showStompLog("Unsubscribe path: " + destinationPath + " id: " + topicId);

        // UNSUBSCRIBE names the subscription by its id alone.
        List<StompHeader> topicHeaders = Collections.singletonList(new StompHeader("id", topicId));
        StompMessage unsubscribeMessage = new StompMessage("UNSUBSCRIBE", topicHeaders, null);

        // onErrorComplete makes a failed UNSUBSCRIBE complete normally, after the local entry has
        // already been removed.
        return send(unsubscribeMessage).onErrorComplete();
    }

    private static final String SUBSCRIBE_ID = "sub-";

    /**
     * Disposes the old container and makes a new one, because a disposed CompositeDisposable
     * disposes anything added to it later.
     */
    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Disposes without replacing, so a subscription that doSubscribe adds afterwards is disposed
     * immediately, until the next connect calls resetSubscriptions.
     */
    public void unSubcribe() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    private void showStompLog(String content) {
        // Each log line is prefixed with the stomp tag.
        SobotLogUtils.d(TAG + " " + SobotStringUtils.checkStringIsNull(content));
    }
}
