/*
 * Drives the telemarketing home screen: a title bar showing the agent's seat status, a dial-pad
 * entry, the outbound-route label, and record and task tabs chosen by permission. Its state comes
 * from STOMP messages delivered on the "receive_stomp_msg" live bus. Each message ID updates the
 * "sobot_call_loginStatus" preference, the isCalling flag and view visibility, and may start or
 * stop the SIP or call services. getV6CallSeatLoginStatus then re-reads that preference to redraw
 * the title. Broadcast receivers handle session timeout, version change and connectivity, and
 * onDestroyView removes everything that initBrocastReceiver registered.
 */
package com.sobot.telemarketing.fargment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.websocket.util.PermissionUtil;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.login.permission.SobotPermissionManager;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.common.utils.SobotResourceUtils;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.SobotTMOpenApi;
import com.sobot.telemarketing.activity.SobotTMNumberActivity;
import com.sobot.telemarketing.activity.SobotTMSignInActivity;
import com.sobot.telemarketing.activity.SobotTMSignInInfoActivity;
import com.sobot.telemarketing.adapter.SobotViewPagerAdapter;
import com.sobot.telemarketing.dialog.SobotTMOutboundPopDialog;
import com.sobot.telemarketing.dialog.SobotTMTitileMoreMenu;
import com.sobot.telemarketing.listener.SobotTMPhoneStatusListener;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.service.SobotTMJanusService;
import com.sobot.telemarketing.sip.SobotTMSipUtils;
import com.sobot.telemarketing.utils.SobotTMApiUtils;
import com.sobot.telemarketing.utils.SobotTMConstant;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.toast.SobotToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class SobotTMFragment extends SobotTMBaseFragment implements View.OnClickListener {
    /**
     * Log tag for the RxJava global error handler installed in onResume.
     */
    private static final String TAG = "SobotCallV6Fragment";
    /**
     * Filled in onCreate from the "StartupMode" argument written by newInstance; stays 0 when the
     * fragment is created without arguments.
     */
    private int startupMode = 0; // 启动类型

    /**
     * Stores the mode in the arguments Bundle rather than a field, because the framework restores
     * fragment arguments when it recreates the fragment, so onCreate can read the value back
     * either way.
     */
    public static SobotTMFragment newInstance(int startupMode) {
        SobotTMFragment fragment = new SobotTMFragment();
        Bundle args = new Bundle();
        args.putInt("StartupMode", startupMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-argument constructor instead
        // of newInstance, in which case the default 0 is kept.
        if (getArguments() != null) {
            startupMode = getArguments().getInt("StartupMode", 0);
        }
    }

    private TextView loginMenu, statusMenu, moreMenu;
    private SobotServiceInfoModel serviceVo;
    private TextView tv_mobile;
    private TextView tv_waixian;
    private LinearLayout ll_logined;
    /**
     * Last status text passed through getHeadText; overwritten on each title redraw.
     */
    private String nowStatus;
    /**
     * Shared by the outbound-route dialog and the seat-status menu; each opener replaces it, and
     * both item-click handlers dismiss whichever one is current.
     */
    private PopupWindow popupWindow;
    private SobotViewPagerAdapter adapter;
    private SobotCallSlidingTab sobot_call_tab;
    private TextView titleMenu;
    /**
     * Runs the one-second wrap-up countdown in showWrapUp; that method clears all of its pending
     * messages before posting a new tick, so only one countdown runs at a time.
     */
    private Handler mHandler;
    private boolean isCalling; //是否正在通话中（或者外呼时有电话正在振铃）
    private LinearLayout ll_open_keyword;
    /**
     * In-memory copy of the "sobot_call_loginStatus" preference; every reader fetches it from
     * preferences first, so the preference, not this field, is the source of truth. "0" means
     * logged out.
     */
    private String callLoginStatus = "0";//接口获取的 的座席状态
    private SobotTMHistoryFragment historyV6Fragment;
    private SobotTMTaskListFragment taskListV6Fragment;
    /**
     * Rebuilt from scratch every time the status menu opens, so items never accumulate across
     * openings.
     */
    private List<SobotActionItem> lineStatusActionItems;
    /**
     * Counts CONNECTIVITY_CHANGE deliveries; NetWorkChangeReceiver only acts from the second
     * delivery on, so the one received right after registration does nothing but bump this
     * counter.
     */
    public int connectivity_action_count = 0;
    private TextView callNotifyTip;
    private ViewPager vp_call_viewpager;

    /**
     * initView, called here, also registers the receivers and bus observers, so they are tied to
     * the view's lifetime and released again in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_fragment_main, container, false);
        initView(view);
        return view;
    }


    /**
     * Kept as fields because observeForever observers are not lifecycle-bound; onDestroyView needs
     * the same instances to remove them.
     */
    private Observer changeRulesObserver;
    private Observer<CallStompMsgModel> stompMsgObserver;

    //广播
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reused across view recreations; onDestroyView unregisters it but keeps the object, so
     * initBrocastReceiver creates it only once.
     */
    private LocalReceiver localReceiver;
    /**
     * Set to null after unregistering in onDestroyView, which makes the next initBrocastReceiver
     * call build a fresh instance.
     */
    private NetWorkChangeReceiver receiverNet;

    /**
     * 初始化广播接收器
     */
    private void initBrocastReceiver() {
        // Registers three receivers and two live-bus observers: session timeout through
        // LocalBroadcastManager, version change and connectivity through the activity, plus the
        // route-change and STOMP message observers. Every registration here has a matching removal
        // in onDestroyView; one added here without a removal there would outlive the view.
        if (localReceiver == null) {
            localReceiver = new LocalReceiver();
        }
        //注册广播监听 session-timeout
        localBroadcastManager = LocalBroadcastManager.getInstance(getSobotActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sobot_broadcast_session_timeout");
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);


        //注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("SOBOT_ACTION_CALL_CHANGE_VERSION");
        // The field is already initialised when the fragment is constructed, so this branch only
        // creates a new receiver after onDestroyView has set the field to null.
        if (receiver == null) {
            receiver = newVersionReceiver();
        }
        // The flag overload exists from API 26. RECEIVER_EXPORTED lets this custom action arrive
        // from outside the app, and apps targeting Android 14 must state an export flag for
        // non-system actions registered at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSobotActivity().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getSobotActivity().registerReceiver(receiver, filter);
        }

        //网络广播监听
        if (receiverNet == null) {
            receiverNet = new NetWorkChangeReceiver();
        }
        // 创建 IntentFilter,设置监听的广播类型
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same API split as above, applied to the connectivity receiver.
            getSobotActivity().registerReceiver(receiverNet, filter2, Context.RECEIVER_EXPORTED);
        } else {
            getSobotActivity().registerReceiver(receiverNet, filter2);
        }


        //监听直连外呼配置变更刷新页面
        changeRulesObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                getOutboudRoutesRules(false);
            }
        };
        // The observer above refreshes only the route label (false means no dialog) whenever
        // something posts to "sobot_tm_change_rules"; the posted value is ignored.
        SobotLiveEventBus.get("sobot_tm_change_rules").observeForever(changeRulesObserver);
        // Central state machine: each STOMP message ID updates isCalling, the
        // "sobot_call_loginStatus" preference, dial-pad visibility and, for some IDs, the SIP and
        // call services. All fields pass through checkStringIsNull first, so the equals and
        // isEmpty checks below run without null tests.
        stompMsgObserver = new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel callStompMsgModel) {
                if (callStompMsgModel == null) return;

                SobotLogUtils.i(" SobotCallV6Fragment 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID()));

                String stompMessageID = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID());
                String stompMessageContent = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageContent());
                String agentStatusInfo = SobotStringUtils.checkStringIsNull(callStompMsgModel.getAgentStatusInfo());
                String agentCallStatusInfo = SobotStringUtils.checkStringIsNull(callStompMsgModel.getAgentCallStatusInfo());
                String clientType = SobotStringUtils.checkStringIsNull(callStompMsgModel.getClientType());
                SobotStringUtils.checkStringIsNull(callStompMsgModel.getRetMsg());


                // Messages without an ID or content are dropped, including session messages whose
                // only payload is agentStatusInfo.
                if (TextUtils.isEmpty(stompMessageContent) || TextUtils.isEmpty(stompMessageID)) {
                    return;
                }
                // Agent state 1 and 2 are stored as the login status and the title is redrawn; any
                // other state leaves the preference as it was, although updateTitle(true) below
                // still switches to the logged-in layout.
                if ("EventAgentLogin".equals(stompMessageID)) {
                    isCalling = false;
                    getOutboudRoutesRules(false);//通知刷新号码信息
                    SobotEventAgentLogin eventAgent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                    if (eventAgent != null) {
                        if (eventAgent.getAgentState() == 1) {
                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");

                            // runOnUiThread runs the redraw at once when already on the UI thread
                            // and posts it otherwise, so the view work always happens on that
                            // thread.
                            getSobotActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                                }
                            });
                        } else if (eventAgent.getAgentState() == 2) {
                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "2");

                            getSobotActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                                }
                            });
                        }
                    }

                    updateTitle(true);

                    ll_open_keyword.setVisibility(View.VISIBLE); //登录时 数字键盘显示出来

                } else if ("EventAgentLogout".equals(stompMessageID)
                        || "EventAgentConnectionChanged".equals(stompMessageID)) {
                    //代表没有登录状态

                    isCalling = false; //座席下线时,那么就不是通话状态了
                    // Both logout and connection change reset to logged out, clear isCalling and
                    // drop the STOMP connection; only the connection-change case goes on to leave
                    // the screen.
                    SobotLogUtils.i("sobotallV6Fragment 座席下线");
                    SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");
                    SobotStompClient.getInstance(getSobotActivity()).disconnect();

                    getSobotActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle(false);

                            ll_open_keyword.setVisibility(View.GONE); //下线时 数字键盘隐藏
                        }
                    });
                    //sip下线 线程下线
                    //退出登录
                    if (SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type", 3) == 2) {// sip
                        // Model type defaults to 3 when never written; the webrtc branch of the
                        // session handler writes 2 and the pstn branch writes 3. SIP logout runs
                        // only for type 2, while the stopService call after this block runs for
                        // every type whenever serviceVo is set.
                        SobotTMRegistrationListener.getInstance().setRegistrationOk(false);
                        if (serviceVo != null) {
                            SobotTMSipUtils.logoutUser();
                            SobotTMSipUtils.stopService(getSobotActivity());
                        }
                    }

                    if (serviceVo != null) {
                        SobotTMSipUtils.stopService(getSobotActivity());
                    }

                    //当座席下线时,那么就返回登录界面再次进行重新登录
                    if ("EventAgentConnectionChanged".equals(stompMessageID)) {
                        //返回登录界面
                        Intent intent = new Intent();
                        // Broadcasts "sobot_exit_go_to_login" to other components, then exitPages
                        // clears login data and finishes all activities, subject to its own
                        // two-second throttle and login-source check.
                        intent.setAction("sobot_exit_go_to_login");
                        getSobotActivity().sendBroadcast(intent);

                        //跳转到登录界面
                        exitPages();//跳转到登录界面

                    }

                    // The payload is parsed again as SobotCallEvent to read attachedData; every
                    // entry is checked, and only reasonCode "97" produces the toast.
                    SobotCallEvent agentLogoutEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                    if (agentLogoutEvent != null) {
                        Map<String, String> attachedData = agentLogoutEvent.getAttachedData();

                        if (attachedData != null) {
                            for (Map.Entry<String, String> entry : attachedData.entrySet()) {

                                if ("reasonCode".equals(entry.getKey()) && SobotStringUtils.checkStringIsNull(entry.getValue()).equals("97")) {
                                    //当原因代码ReasonCode =97时 提示用户 座席同时登录了,请切换到本设备继续使用
                                    SobotToastUtil.showCustomToast(getSobotActivity(), getResources().getString(R.string.call_str_update_set_login));

                                }
                            }
                        }
                    }


                } else if ("EventTierRemoved".equals(stompMessageID)) {
                    //删除
                    SobotEventAgentLogin eventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                    // The queue name comes from attachedData under "queueName"; when the payload
                    // or the map is missing it stays null, and it is passed through
                    // checkStringIsNull before being formatted into the message.
                    String queueName = (eventAgentLogin != null && eventAgentLogin.getAttachedData() != null) ? eventAgentLogin.getAttachedData().get("queueName") : null;

                    String content = String.format(getSobotActivity().getResources().getString(R.string.call_event_tier_removed),
                            com.sobot.callbase.utils.SobotStringUtils.checkStringIsNull(queueName));
                    Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                } else if ("EventTierAdded".equals(stompMessageID)) {
                    //增加
                    SobotEventAgentLogin eventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                    String queueName = (eventAgentLogin != null && eventAgentLogin.getAttachedData() != null) ? eventAgentLogin.getAttachedData().get("queueName") : null;
                    String content = String.format(getSobotActivity().getResources().getString(R.string.call_event_tier_add),
                            com.sobot.callbase.utils.SobotStringUtils.checkStringIsNull(queueName));
                    Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                } else if ("EventAgentReady".equals(stompMessageID)) {
                    isCalling = false; //非通话状态
                    if (SobotFloatWindow.get("call_status") != null) {// 消除悬浮
                        SobotFloatWindow.destroy("call_status");
                    }
                    //代表退出了通话状态,那么在UI界面显示已经登录了
                    SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                    getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                    ll_open_keyword.setVisibility(View.VISIBLE); //登录时 数字键盘显示出来
                } else if ("EventAgentNotReady".equals(stompMessageID)) {

                    isCalling = false;
                    // The reason code becomes the stored status, which getV6CallSeatLoginStatus
                    // maps to an icon and text; for example reasonCode 2 gives "2" with the busy
                    // icon and sobot_custom_do_not_disturb, and 11 gives the generic icon with
                    // sobot_custom_little_rest.
                    SobotEventAgentLogin agentLoginEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                    if (agentLoginEvent != null) {
                        SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", agentLoginEvent.getReasonCode() + "");
                        getSobotActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getV6CallSeatLoginStatus();
                            }
                        });
                    }
                } else if ("EventRinging".equals(stompMessageID) || "EventDialing".equals(stompMessageID) || "EventEstablished".equals(stompMessageID)) {
                    //振铃,振铃和通话  代表SIP已经开在外呼了
                    if ("EventDialing".equals(stompMessageID)) {
                        // A dialing event that arrives within one second of EventCallDeleted is
                        // ignored. Example: deleted at t, dialing at t+800 ms gives 800, not above
                        // 1000, so isCalling stays false; at t+1200 ms it is set.
                        // lastCallDeletedTime starts at 0, so the first dialing event always
                        // passes.
                        if (System.currentTimeMillis() - lastCallDeletedTime > 1000) {
                            isCalling = true;
                            ll_open_keyword.setVisibility(View.GONE);
                        }
                    } else {
                        // Ringing and established always mark a call in progress and hide the dial
                        // pad; while isCalling is true onStatusClike refuses status changes and
                        // doRequestReleaseBlueGreen does nothing.
                        isCalling = true;
                        ll_open_keyword.setVisibility(View.GONE);

                    }
                } else if ("EventCallDeleted".equals(stompMessageID)) {
                    // Recorded for the dialing filter above. The dial pad comes back unless the
                    // call_status float window exists and is showing, so an open wrap-up window
                    // keeps it hidden.
                    lastCallDeletedTime = System.currentTimeMillis();
                    isCalling = false;
                    ll_open_keyword.setVisibility(View.GONE);
                    if (SobotFloatWindow.get("call_status") != null) {
                        if (!SobotFloatWindow.get("call_status").isShowing()) {
                            ll_open_keyword.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_open_keyword.setVisibility(View.VISIBLE);
                    }

                } else if ("EventReleased".equals(stompMessageID)) {
                    isCalling = false; //非通话状态
                    // Both wrap-up fields take the same total here; unlike the session handler,
                    // this branch does not start the countdown window, it only keeps the dial pad
                    // hidden while wrap-up is pending.
                    SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                    if (callEvent != null) {
                        wrapUpDuration = callEvent.getWrapUpDuration();
                        arrangeDuration = callEvent.getWrapUpDuration();
                        if (callEvent.getWrapUpDuration() > 0) {
                            //需要话后处理
                            ll_open_keyword.setVisibility(View.GONE);
                        } else {
                            ll_open_keyword.setVisibility(View.VISIBLE);

                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    }
                    // historyV6Fragment is always created in initView, so this refresh of page 1
                    // runs even when the record tab was left out for lack of permission. The
                    // Handler binds to the looper of the calling thread.
                    if (historyV6Fragment != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //上报下会话挂机后台数据才能生成，稍微延迟2秒刷下列表
                                historyV6Fragment.getCallRecordList(1);
                            }
                        }, 2000);
                    }
                } else if ("EventWebSocketSession".equals(stompMessageID)) {
                    // A session message with agent status restores the login reported by the
                    // server; one without it means the agent is not logged in, and the else branch
                    // tears down SIP and resets the title. Only payloads whose clientType is
                    // "SysAppAndroid" are acted on.
                    if (!TextUtils.isEmpty(agentStatusInfo)) {
                        SobotAgentStatusInfo sobotAgentStatusInfo = SobotGsonUtil.jsonToBean(agentStatusInfo, SobotAgentStatusInfo.class);
                        if (sobotAgentStatusInfo != null && "SysAppAndroid".equals(clientType)) {
                            //连接上 erger 然后获取登录状态
                            if (sobotAgentStatusInfo != null) {

                                // Picks the reason code unless it is empty or "0", then falls back
                                // to the agent state. Examples: reason "11" and state "2" give
                                // "11"; reason "0" and state "1" give "1"; empty reason and state
                                // "0" give "0".
                                String resultCode = (SobotStringUtils.isEmpty(sobotAgentStatusInfo.getReasonCode()) || "0".equals(sobotAgentStatusInfo.getReasonCode())) ? sobotAgentStatusInfo.getAgentState() : sobotAgentStatusInfo.getReasonCode();
                                //目前来说走这里说明是 登录或退出
                                if (!SobotStringUtils.isEmpty(resultCode)) {
                                    // Code "4" starts the wrap-up window only when the total and
                                    // the remaining time are both positive, seeding the countdown
                                    // with the remaining time; for example 30 and 12 start it at
                                    // 12. Any other non-empty code, "0" included, shows the dial
                                    // pad.
                                    if ("4".equals(resultCode)) {
                                        //话后处理
                                        SobotCallStatusEntity callEntity = SobotGsonUtil.jsonToBean(agentCallStatusInfo, SobotCallStatusEntity.class);
                                        //当话后处理总时长》0,且剩余时长>0 才开始显示
                                        if (callEntity != null && callEntity.getWrapUpDuration() > 0 && callEntity.getAcwRemainTime() > 0) {
                                            wrapUpDuration = callEntity.getWrapUpDuration();
                                            arrangeDuration = callEntity.getAcwRemainTime();
                                            showWrapUp();
                                        }
                                    } else {
                                        ll_open_keyword.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The route label is refreshed for every session message with
                                // parsed status, before the phone type is examined.
                                getOutboudRoutesRules(false);//通知刷新号码信息
                                // Display text for the code, handed to registerSipLongin as the
                                // line-status name.
                                String result = SobotTMApiUtils.getLoginStatus(getSobotActivity(), resultCode); //i 状态码 解析出来
                                // Only "webrtc" and "pstn" are handled; any other phone type
                                // leaves the model type and services unchanged, though the
                                // overlay-permission check below still runs.
                                String sipType = sobotAgentStatusInfo.getPhoneType();
                                //判断下 sip 返回的类型 （sip 和twilio）   phoneType   webrtc   pstn
                                if ("webrtc".equals(sipType)) {
                                    //根据sip 初始化服务
                                    SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type", 2);
                                    //判断下数据 是否是空 是 就申请数据否则登录
                                    String callNumber = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_number");
                                    String pwd = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_pwd");
                                    String serverIp = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_service_ip");
                                    // Cached credentials are used directly when all three
                                    // preferences are non-empty; otherwise the extension list is
                                    // fetched and cached first.
                                    if (!SobotStringUtils.isEmpty(callNumber) && !SobotStringUtils.isEmpty(pwd) && !SobotStringUtils.isEmpty(serverIp)) {
                                        CallSipModel sipModel = new CallSipModel();
                                        sipModel.setAgentNumber(callNumber);
                                        sipModel.setAgentPwd(pwd);
                                        sipModel.setServerIP(serverIp);
                                        SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", resultCode);
                                        //启动 sip 进程
                                        if (!SobotStringUtils.isEmpty(resultCode)) {
                                            registerSipLongin(sipModel, resultCode, result);
                                        }
                                        getSobotActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                                            }
                                        });
                                    } else {
                                        String finalResultCode = resultCode;
                                        // Uses the first extension whose bindStatus is 1, caches
                                        // its ext, password and domain, and writes
                                        // "sip_rerver_scheme" as "2", which notifyTipChange reads
                                        // to hide the unsupported-phone notice. break stops at
                                        // that first match; an empty list or no bound extension
                                        // registers nothing, and a failed request is ignored.
                                        zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
                                            @Override
                                            public void onSuccess(List<SobotExtensionEntity> sobotExtensionEntities) {

                                                if (sobotExtensionEntities != null) {
                                                    for (int i = 0; i < sobotExtensionEntities.size(); i++) { //只取第一个匹配的
                                                        SobotExtensionEntity sobotExtensionEntity = sobotExtensionEntities.get(i);
                                                        if (sobotExtensionEntity.getBindStatus() == 1) {
                                                            //保存一份数据
                                                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_number", sobotExtensionEntity.getExt());
                                                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_pwd", sobotExtensionEntity.getPassword());
                                                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_service_ip", sobotExtensionEntity.getDomain());
                                                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_rerver_scheme", "2");
                                                            CallSipModel sipModel = new CallSipModel();
                                                            sipModel.setAgentNumber(sobotExtensionEntity.getExt());
                                                            sipModel.setAgentPwd(sobotExtensionEntity.getPassword());
                                                            sipModel.setServerIP(sobotExtensionEntity.getDomain());
                                                            SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", finalResultCode);
                                                            //启动 sip 进程
                                                            if (!SobotStringUtils.isEmpty(finalResultCode)) {
                                                                registerSipLongin(sipModel, finalResultCode, result);
                                                            }
                                                            getSobotActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Exception e, String s) {

                                            }
                                        });
                                    }
                                }
                                if ("pstn".equals(sipType)) {
                                    //根据座席状态判断 是否登录
                                    SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type", 3);
                                    SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", resultCode);
                                    getSobotActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getV6CallSeatLoginStatus(); //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                                        }
                                    });
                                    //启动通话服务
                                    Intent intent = new Intent("android.intent.action.MAIN");
                                    intent.setClass(getSobotActivity(), SobotTMJanusService.class);
                                    intent.putExtra("callType", 1);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getSobotActivity().startForegroundService(intent);
                                    } else {
                                        getSobotActivity().startService(intent);
                                    }
                                }

                                // 授予悬浮窗权限
                                if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity())) {
                                    SobotPermissionTipDialog dialog = new SobotPermissionTipDialog(getSobotActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                                        @Override
                                        public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                            intent.setData(Uri.parse("package:" + getSobotActivity().getPackageName()));
                                            startActivityForResult(intent, SobotTMConstant.SOBOT_REQUEST_FLOATING_WINDOW_CODE);
                                        }

                                        @Override
                                        public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        // Tears down SIP only if the previously stored status was logged in, using
                        // the same model-type rules as the logout branch, then stores "0" and
                        // shows the logged-out title with the dial pad hidden.
                        callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
                        if (!"0".equals(callLoginStatus)) {
                            if (SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type", 3) == 2) {
                                //sip
                                SobotTMRegistrationListener.getInstance().setRegistrationOk(false);
                                if (serviceVo != null) {
                                    SobotTMSipUtils.logoutUser();
                                    SobotTMSipUtils.stopService(getSobotActivity());
                                }
                            }
                            if (serviceVo != null) {
                                SobotTMSipUtils.stopService(getSobotActivity());
                            }
                        }
                        SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");
                        getSobotActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTitle(false);
                                ll_open_keyword.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Runs for both branches: no call-status info means no active call, so
                    // isCalling is cleared and the call_status float window removed.
                    if (SobotStringUtils.isEmpty(agentCallStatusInfo)) {//没有状态说明不活跃了
                        isCalling = false;
                        // 消除悬浮

                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }
                    }

                } else if ("RequestReleaseBlueGreen".equals(stompMessageID)) {
                    //控制断开重连
                    isRequestReleaseBlueGreen = true;
                    // The flag is set before the call, and doRequestReleaseBlueGreen returns early
                    // while a call is in progress, leaving the flag set.
                    doRequestReleaseBlueGreen();
                } else if (stompMessageID.toLowerCase().contains("error")) {
                    // Any other ID containing "error" in any letter case is an error reply. Its
                    // text is the string resource named "call_retcode_" plus the return code, for
                    // example "call_retcode_1001" for code 1001; when that resource cannot be
                    // loaded getString throws Resources.NotFoundException, which is caught and
                    // leaves retCode null.
                    SobotEventAgentLogin eventAgent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);

                    if (eventAgent != null) {
                        int id = 0;
                        String retCode = null;
                        try {

                            String retCodeStr = "call_retcode_" + eventAgent.getRetCode();
                            id = SobotResourceUtils.getResStrId(getSobotActivity(), retCodeStr);
                            SobotLogUtils.d(retCodeStr + "===========id====" + id);
                            retCode = getResources().getString(id);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        // Fallback order is the resource text, then retMsg, then errorMessage; if
                        // all are empty no toast appears.
                        if (SobotStringUtils.isEmpty(retCode)) {
                            if (!SobotStringUtils.isEmpty(eventAgent.getRetMsg())) {
                                retCode = eventAgent.getRetMsg();
                            } else if (!SobotStringUtils.isEmpty(eventAgent.getErrorMessage())) {
                                retCode = eventAgent.getErrorMessage();
                            }
                        }
                        if (!SobotStringUtils.isEmpty(retCode)) {
                            // The "{0}" placeholder is replaced by otherDN only when otherDN is
                            // present; otherwise the text is shown with the placeholder intact.
                            if (retCode.contains("{0}") && !TextUtils.isEmpty(eventAgent.getOtherDN())) {
                                retCode = retCode.replace("{0}", eventAgent.getOtherDN());
                            }
                            SobotToastUtil.showToast(getSobotActivity(), retCode);
                        }

                    }
                }
            }
        };
        //socket消息监听
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(stompMsgObserver);

    }


    /**
     * Undoes initBrocastReceiver. The bus observers must be removed explicitly because
     * observeForever ignores lifecycle. unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so each call sits in a try block; the two system receivers
     * are nulled so the next view gets fresh ones, while localReceiver is kept and registered
     * again.
     */
    @Override
    public void onDestroyView() {
        if (stompMsgObserver != null) {
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(stompMsgObserver);
        }
        if (changeRulesObserver != null) {
            SobotLiveEventBus.get("sobot_tm_change_rules").removeObserver(changeRulesObserver);
        }
        try {

            //注销网络广播
            if (receiverNet != null) {
                getSobotActivity().unregisterReceiver(receiverNet);
                receiverNet = null;
            }
        } catch (Exception e) {

        }
        try {
            if (localBroadcastManager != null && localReceiver != null)
                localBroadcastManager.unregisterReceiver(localReceiver);

            if (receiver != null) {
                getSobotActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    /**
     * Created when the fragment is constructed; initBrocastReceiver replaces it only after
     * onDestroyView has nulled it.
     */
    private BroadcastReceiver receiver = newVersionReceiver();

    /**
     * On the version-change action it reloads the cached service info and asks
     * SobotTMApiUtils.getLoginStatus for the login status again, passing the API object, the
     * receiver itself and the context.
     */
    private BroadcastReceiver newVersionReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serviceVo = SobotLoginTools.getInstance().getServiceInfo();
                SobotTMApiUtils.getLoginStatus(zhiChiApi, this, context, null);

            }
        };
    }

    /**
     * Time of the last EventCallDeleted, used to ignore an EventDialing that follows within one
     * second.
     */
    private long lastCallDeletedTime;


    /**
     * Switches the title bar between layouts. Logged in: route bar, status and more menus visible,
     * login entry and notice hidden. Logged out: the login entry and not-logged-in notice appear
     * only when service info exists and the "scc-dht" permission is held, and are hidden again for
     * the SUPER_ADMINISTRATORS role.
     */
    private void updateTitle(boolean isLogin) {
        if (isLogin) {
            ll_logined.setVisibility(View.VISIBLE);
            //有登录数据 隐藏 登录入口
            titleMenu.setVisibility(View.GONE);
            statusMenu.setVisibility(View.VISIBLE);
            moreMenu.setVisibility(View.VISIBLE);

            loginMenu.setVisibility(View.GONE);
            callNotifyTip.setVisibility(View.GONE);
        } else {
            ll_logined.setVisibility(View.GONE);
            titleMenu.setVisibility(View.VISIBLE);
            statusMenu.setVisibility(View.GONE);
            moreMenu.setVisibility(View.GONE);

            if (serviceVo != null && CallPermissionManager.isHasPermission("scc-dht")) {
                loginMenu.setVisibility(View.VISIBLE);
                callNotifyTip.setText(getContext().getResources().getString(R.string.sobot_call_not_login_tip));
                callNotifyTip.setVisibility(View.VISIBLE);
                //角色 3333 隐藏登录入口
                if (SobotPermissionManager.SUPER_ADMINISTRATORS == serviceVo.getCusRoleId()) {
                    loginMenu.setVisibility(View.GONE);
                    callNotifyTip.setVisibility(View.GONE);
                }

            } else {
                //无权限时关闭登录入口
                loginMenu.setVisibility(View.GONE);
                callNotifyTip.setVisibility(View.GONE);
            }

        }
    }

    // 会话超时接受广播
    class LocalReceiver extends BroadcastReceiver {
        /**
         * Registered on LocalBroadcastManager, so the re-broadcast it sends with the activity's
         * sendBroadcast goes through the system broadcast path and does not reach this receiver
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SobotLogUtils.i("广播是  SobotTMFragment:" + intent.getAction());
            //会话超时
            if ("sobot_broadcast_session_timeout".equals(intent.getAction())) {
                // STOMP and SIP are torn down only for model type 2; other types just reset the
                // stored status to "0" and redraw.
                if (SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type", 3) == 2) {
                    SobotStompClient.getInstance(getSobotActivity()).disconnect();
                    SobotTMSipUtils.logoutUser();
                    SobotTMSipUtils.stopService(getSobotActivity());
                }
                SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");
                getSobotActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getV6CallSeatLoginStatus();
                    }
                });


                //发送退出登录的广播
                Intent intent2 = new Intent();
                // Forwards the "httpinfo" extra unchanged to listeners of the system-wide
                // session-timeout broadcast.
                intent2.putExtra("httpinfo", intent.getStringExtra("httpinfo"));
                intent2.setAction("sobot_broadcast_session_timeout");
                getSobotActivity().sendBroadcast(intent2);

                //返回登录界面
                exitPages();
            }
        }
    }

    /**
     * Timestamp for the two-second throttle in exitPages.
     */
    private long lastSessionTimeoutTime = 0;
    /**
     * Counts down once per second in showWrapUp; seeded from EventReleased or from the session
     * message's remaining time.
     */
    private int arrangeDuration; //话后工作剩余时长
    private int wrapUpDuration; //al状态下 话后工作总时长

    /**
     * Acts only when "sobot_tm_key_login_from" is 0, its default when never written, and at most
     * once per 2000 ms, because session timeout and connection change can both call it.
     * lastSessionTimeoutTime starts at 0, so the first call always runs; a second call 1500 ms
     * later is skipped, one 2500 ms later runs again.
     */
    private void exitPages() {
        if (SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_tm_key_login_from", 0) == 0) {
            //2秒内只处理一次
            if (System.currentTimeMillis() - lastSessionTimeoutTime > 2000) {
                lastSessionTimeoutTime = System.currentTimeMillis();
                SobotLoginTools.getInstance().clearLoginInfo();
                SobotGlobalContext.getInstance().finishAllActivity();
            }
        }
    }


    /**
     * Timestamp for the two-second throttle in NetWorkChangeReceiver.
     */
    private long lastConnectivitytime = 0;

    /**
     * Each return to the screen reloads service info, reconnects STOMP if needed and redraws the
     * status from preferences. RxJavaPlugins.setErrorHandler replaces the process-wide handler, so
     * undeliverable errors from any RxJava chain, such as the send(...).subscribe() calls in the
     * status menu, are logged here instead of reaching the default handler, which rethrows them.
     */
    @Override
    public void onResume() {
        super.onResume();

        serviceVo = SobotLoginTools.getInstance().getServiceInfo();

        stompConnect();


        try {
            //刷新状态
            getV6CallSeatLoginStatus();
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.d(TAG, "RxJava error handler accept: " + Log.getStackTraceString(throwable));
                }
            });
        } catch (Exception e) {
        }

        // The dial pad is restored only when the STOMP connection is already up and the stored
        // status is not "0"; otherwise its visibility is left to the STOMP events.
        if (serviceVo != null && SobotStompClient.getInstance(getSobotActivity()).isConnected()) {
            //已经连接状态
            callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            if (!"0".equals(callLoginStatus)) {
                ll_open_keyword.setVisibility(View.VISIBLE); //登录时 数字键盘显示出来
            }
        }
    }

    /**
     * Connects only for agents with the "scc-dht" permission and only when not already connected,
     * so calling it repeatedly from resume, network and SIP paths does not open extra connections.
     */
    private void stompConnect() {

        //如果有权限才去连接
        if (CallPermissionManager.isHasPermission("scc-dht")) {
            if (!SobotStompClient.getInstance(getSobotActivity()).isConnected()) {
                SobotStompClient.getInstance(getSobotActivity()).connectStomp(1);
            }
        }
    }


    /**
     * Finds the views, registers receivers through initBrocastReceiver, builds the
     * permission-driven tabs and sets the initial title from the stored status.
     */
    private void initView(View view) {
        isCalling = false;
        mHandler = new Handler();
        loginMenu = (TextView) view.findViewById(R.id.sobot_call_title_login);
        titleMenu = (TextView) view.findViewById(R.id.sobot_text_title);
        ll_logined = (LinearLayout) view.findViewById(R.id.ll_logined);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        tv_waixian = view.findViewById(R.id.tv_waixian);
        sobot_call_tab = (SobotCallSlidingTab) view.findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = (ViewPager) view.findViewById(R.id.vp_call_viewpager);
        ll_open_keyword = (LinearLayout) view.findViewById(R.id.ll_open_keyword);
        // The dial pad always opens SobotTMNumberActivity; its visibility, set elsewhere, is what
        // limits access.
        ll_open_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至拨号界面
                Intent intent = new Intent(getSobotActivity(), SobotTMNumberActivity.class);
                startActivity(intent);
            }
        });
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        initBrocastReceiver();

        lineStatusActionItems = new ArrayList<>();
        statusMenu = (TextView) view.findViewById(R.id.sobot_call_title_status);
        moreMenu = (TextView) view.findViewById(R.id.sobot_call_title_more);
        callNotifyTip = (TextView) view.findViewById(R.id.sobot_call_task_notify_tip);
        statusMenu.setOnClickListener(this);
        loginMenu.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        ll_logined.setOnClickListener(this);
        //根据权限加载tab
        List<String> titles = new ArrayList<>();
        // Titles and fragments are added under the same permission checks in the same order, so
        // title i always matches fragment i. Example: holding only "scc-dxrw" gives one title,
        // call_out_task, and one fragment, the task list.
        if (CallPermissionManager.isHasPermission("scc-thjl")) {
            titles.add(getContext().getResources().getString(R.string.sobot_call_record));
        }
        if (CallPermissionManager.isHasPermission("scc-dxrw")) {
            titles.add(getContext().getResources().getString(R.string.call_out_task));
        }

        String strings[] = new String[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
            strings[i] = titles.get(i);
        }

        List<SobotTMBaseFragment> fragmentList = new ArrayList<>();
        // Both child fragments are created regardless of permission; only those that pass the
        // checks below are given to the adapter.
        historyV6Fragment = new SobotTMHistoryFragment();
        taskListV6Fragment = new SobotTMTaskListFragment();
        if (CallPermissionManager.isHasPermission("scc-thjl") || CallPermissionManager.isHasPermission("scc-dxrw")) {
            sobot_call_tab.setVisibility(View.VISIBLE);
        } else {
            sobot_call_tab.setVisibility(View.GONE);
        }

        if (CallPermissionManager.isHasPermission("scc-thjl")) {
            fragmentList.add(historyV6Fragment);
        }
        if (CallPermissionManager.isHasPermission("scc-dxrw")) {
            fragmentList.add(taskListV6Fragment);
        }

        adapter = new SobotViewPagerAdapter(getContext(), getFragmentManager(), strings, fragmentList);
        vp_call_viewpager.setAdapter(adapter);
        sobot_call_tab.setViewPager(vp_call_viewpager);

        // Initial title from the stored status; the logged-out layout repeats the rules of
        // updateTitle(false).
        callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
        if (callLoginStatus.equals("0")) {
            titleMenu.setVisibility(View.VISIBLE);
            statusMenu.setVisibility(View.GONE);
            ll_logined.setVisibility(View.GONE);

            moreMenu.setVisibility(View.GONE);
            if (serviceVo != null && CallPermissionManager.isHasPermission("scc-dht")) {
                callNotifyTip.setText(getContext().getResources().getString(R.string.sobot_call_not_login_tip));
                callNotifyTip.setVisibility(View.VISIBLE);
                loginMenu.setVisibility(View.VISIBLE);

                //角色 3333 隐藏登录入口
                if (SobotPermissionManager.SUPER_ADMINISTRATORS == serviceVo.getCusRoleId()) {
                    callNotifyTip.setVisibility(View.GONE);
                    loginMenu.setVisibility(View.GONE);
                }

            } else {
                //无权限时关闭登录入口
                loginMenu.setVisibility(View.GONE);
                callNotifyTip.setVisibility(View.GONE);
            }

        } else {

            loginMenu.setVisibility(View.GONE);
            callNotifyTip.setVisibility(View.GONE);
            // With service info the route bar starts hidden and the route label is requested; 500
            // ms later stompConnect runs and getV6CallSeatLoginStatus redraws the title, which
            // shows the route bar through updateTitle(true).
            if (serviceVo != null) {
                titleMenu.setVisibility(View.VISIBLE);
                ll_logined.setVisibility(View.GONE);
                getOutboudRoutesRules(false);
            } else {
                titleMenu.setVisibility(View.GONE);

                ll_logined.setVisibility(View.VISIBLE);
            }

            statusMenu.setVisibility(View.VISIBLE);
            moreMenu.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //通过服务器心跳检测到用户已经登录了,那么在UI界面显示已经登录了
                    //判断下之前有没登录过,登录过就给最新的socket服务
                    stompConnect();
                    getV6CallSeatLoginStatus();  //再次请求下别人有没有登录

                }
            }, 500);
        }
    }

    /**
     * Handles the four title-bar targets: the status menu, the more menu, the route bar, whose
     * click fetches the route configuration and then opens the route dialog, and the login entry.
     */
    @Override
    public void onClick(View v) {

        if (v == statusMenu) {

            // The listener is set before the permission checks, and its success callback opens the
            // status menu. A true result from checkIsShowPermissionPop or a false one from
            // checkAudioPermission ends this click.
            permissionListener = new SobotPermissionListenerImpl() {
                @Override
                public void onPermissionSuccessListener() {
                    onStatusClike();
                }
            };
            if (checkIsShowPermissionPop(getSobotActivity().getResources().getString(R.string.sobot_microphone), getSobotActivity().getResources().getString(R.string.sobot_microphone_yongtu))) {
                return;
            }
            if (!checkAudioPermission()) {
                return;
            }
            // Status changes go over the network, so without connectivity only a toast is shown.
            boolean isNetWorkConnected = CommonUtils.isNetWorkConnected(getSobotActivity());
            if (isNetWorkConnected) {
                onStatusClike();

            } else {
                SobotToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.sobot_call_net_error_string));
            }
        } else if (v == moreMenu) {
            Intent intent = new Intent(getContext(), SobotTMSignInInfoActivity.class);
            startActivity(intent);
        } else if (v == ll_logined) {
            //获取直连配置
            getOutboudRoutesRules(true);

        } else if (v == loginMenu) {
            // Login needs network and the overlay permission; without the permission the settings
            // prompt is shown instead of SobotTMSignInActivity, and the agent must tap again after
            // granting it.
            boolean isNetWorkConnected = CommonUtils.isNetWorkConnected(getSobotActivity());
            if (isNetWorkConnected) {
                if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity())) {
                    SobotPermissionTipDialog dialog = new SobotPermissionTipDialog(getSobotActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                        @Override
                        public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getSobotActivity().getPackageName()));
                            startActivityForResult(intent, SobotTMConstant.SOBOT_REQUEST_FLOATING_WINDOW_CODE);
                        }

                        @Override
                        public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Intent intent = new Intent(getContext(), SobotTMSignInActivity.class);
                    startActivity(intent);
                }
            } else {
                SobotToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.sobot_call_net_error_string));
            }
        }

    }

    /**
     * Does nothing until a route configuration has been loaded or substituted. The dialog hands
     * back the chosen rule and, optionally, a number or plan entry.
     */
    private void showRulesDialog() {

        if (outboundRoutes != null) {
            popupWindow = new SobotTMOutboundPopDialog(getSobotActivity(), outboundRoutes, new SobotTMOutboundPopDialog.PopItemClick() {

                @Override
                public void onPopItemClick(SobotOutboundRoutesEntity routesEntity, SobotExplicitRuleEntity ruleEntity, SobotExplicitRuleEntity numberEntiy) {
                    outboundRoutes = routesEntity;

                    // Label precedence: rule name, replaced by the entry's number, replaced in
                    // turn by its plan name when the entry has a code. Example: an entry with
                    // number "8001" and an empty code shows "8001"; the same entry with a code
                    // shows its plan name.
                    String itemName = ruleEntity.getName();
                    if (numberEntiy != null) {
                        if (!TextUtils.isEmpty(numberEntiy.getNumber())) {
                            itemName = numberEntiy.getNumber();
                        }
                        if (!TextUtils.isEmpty(numberEntiy.getCode())) {
                            itemName = numberEntiy.getPlanName();
                        }

                        // The rule code is parsed as an integer and a switch request is sent only
                        // when it is positive; the label is updated right away and corrected by
                        // the reload that follows the request.
                        if (Integer.parseInt(ruleEntity.getCode()) > 0) {
                            changeOutboudRoutesRules(ruleEntity.getCode(), numberEntiy.getCode(), numberEntiy.getNumber());
                        }
                    } else {
                        if (Integer.parseInt(ruleEntity.getCode()) > 0) {
                            changeOutboudRoutesRules(ruleEntity.getCode(), "", "");
                        }
                    }
                    tv_mobile.setText(itemName);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }).getPopWindow();


            // Anchored directly below the route bar with no offset.
            popupWindow.showAsDropDown(ll_logined, 0, 0);
        }
    }

    /**
     * Last route configuration from the server or the dialog's last selection; replaced by an
     * empty entity when the server returns none and the dialog was requested, so the dialog can
     * still open.
     */
    private SobotOutboundRoutesEntity outboundRoutes;

    /**
     * 点击状态事件
     */
    private void onStatusClike() {
        // Blocks every status change during a call or ringing, as flagged by the STOMP events.
        if (isCalling) { // 当通话状态时，禁止修改座席状态
            SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_seat_calling));
            return;
        }
        callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");

        // Logged out: ensure STOMP, then open sign-in. Status "4", the state shown with
        // sobot_call_finishing, cannot be switched from here.
        if ("0".equals(callLoginStatus)) {
            stompConnect();
            //弹出登录页面
            Intent intent = new Intent(getContext(), SobotTMSignInActivity.class);
            startActivity(intent);
        } else {
            lineStatusActionItems.clear();
            if ("4".equals(callLoginStatus)) {
                SobotToastUtil.showToast(getSobotActivity(), getSobotActivity().getResources().getString(R.string.sobot_error_switch_status));
                return;
            }
            // Menu items come from the cached status list "sobot_call_StatusList_V6". Entries with
            // code "98" or not enabled are skipped; codes "1", "2" and "0" get the online, busy
            // and offline icons, every other code the generic icon, and the entry matching the
            // current status is marked.
            List<SobotLoginStatusEntity> statusList = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_StatusList_V6", ArrayList.class);


            if (statusList != null) {
                //过滤
                for (int i = 0; i < statusList.size(); i++) {
                    if (!statusList.get(i).getCode().equals("98")) {
                        if (statusList.get(i).getEnabled() == 1) {
                            Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                            if (statusList.get(i).getCode().equals("1")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                            } else if (statusList.get(i).getCode().equals("2")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                            } else if (statusList.get(i).getCode().equals("0")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                            }
                            lineStatusActionItems.add(new SobotActionItem(statusList.get(i).getName(), drawable, callLoginStatus.equals(statusList.get(i).getCode()), statusList.get(i).getCode()));
                        }
                    }
                }

            }
            // A choice sends one request over STOMP to "/cc/app/request": dicId "1" sends
            // RequestAgentReady, "0" sends RequestAgentLogout, any other code sends
            // RequestAgentNotReady carrying that code as reasonCode. The preference and title are
            // not changed here; they change when the matching event reaches stompMsgObserver.
            SobotTMTitileMoreMenu.PopItemClick popItemClick = new SobotTMTitileMoreMenu.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem obj, int position) {
                    boolean isNetWorkConnected = CommonUtils.isNetWorkConnected(getSobotActivity());
                    if (!isNetWorkConnected) {
                        SobotToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.sobot_call_net_error_string));
                        return;
                    }

                    serviceVo = SobotLoginTools.getInstance().getServiceInfo();
                    if (serviceVo == null) return;

                    callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");

                    // Current time in milliseconds, used as both referenceID and creationTime of
                    // the request.
                    String id = System.currentTimeMillis() + "";
                    // The registration listener is told the chosen code and name before the
                    // request is sent.
                    SobotTMRegistrationListener.getInstance().setLineStatus(obj.getDicId() + "");
                    SobotTMRegistrationListener.getInstance().setLineStatusName(obj.getmTitle());
                    if ("1".equals(obj.getDicId())) {
                        // subscribe() without an error consumer routes send failures to the RxJava
                        // global error handler installed in onResume.
                        SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                                "    \"messageID\": \"RequestAgentReady\",\n" +
                                "    \"referenceID\": " + id + ",\n" +
                                "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"creationTime\": " + id + "\n" +
                                "}\n").subscribe();
                    } else if ("0".equals(obj.getDicId()) || "0".equals(obj.getDicId())) {
                        //退出登录
                        SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                                "    \"messageID\": \"RequestAgentLogout\",\n" +
                                "    \"referenceID\": " + id + ",\n" +
                                "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"creationTime\": " + id + "\n" +
                                "}\n").subscribe();
                    } else {
                        //请求离席
                        SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                                "    \"messageID\": \"RequestAgentNotReady\",\n" +
                                "    \"referenceID\": " + id + ",\n" +
                                "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"reasonCode\": \"" + obj.getDicId() + "\",\n" +
                                "    \"creationTime\": " + id + "\n" +
                                "}\n").subscribe();
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            };

            // Anchored below the status menu; TYPE_BOTTOM_CIRCULAR and the boolean are passed
            // straight to SobotTMTitileMoreMenu.
            popupWindow = new SobotTMTitileMoreMenu(getContext(), lineStatusActionItems, SobotTMTitileMoreMenu.TYPE_BOTTOM_CIRCULAR, true, popItemClick).getPopWindow();
            popupWindow.showAsDropDown(statusMenu, 0, 0);
        }

    }

    //获取当前座席的状态
    private void getV6CallSeatLoginStatus() {
        // Redraws the title from the stored status: "0" shows the logged-out layout and hides the
        // dial pad, anything else the logged-in layout. The switch then picks the icon and text;
        // each case other than "0" routes its text through getHeadText, which can also change the
        // notice line.
        callLoginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
        SobotLogUtils.i("---------------------------" + callLoginStatus);
        if ("0".equals(callLoginStatus)) {
            updateTitle(false);
            ll_open_keyword.setVisibility(View.GONE);
        } else {
            updateTitle(true);
        }
        SobotLogUtils.i("---------------------------" + callLoginStatus);
        switch (callLoginStatus) {

            case "0":
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                // setCompoundDrawables draws with the drawable's current bounds, so without
                // setBounds the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(callLoginStatus.equals("0") ? getSobotActivity().getResources().getString(R.string.sobot_custom_offline_and_click_login) : getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_offline)));
                break;
            case "1":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_v6_free)));
                break;
            case "2":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_do_not_disturb)));
                break;
            case "4":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_call_finishing)));
                break;
            case "11":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_little_rest)));
                break;
            case "12":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_peixun)));
                break;

            case "13":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_huiyi)));
                break;
            case "14":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_yongcan)));
                break;
            case "15":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_huodong)));
                break;
            case "98":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_call_system_busy)));

                break;
            default:
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                // Codes without a case are turned into text through
                // SobotTMApiUtils.getLoginStatus; an empty result falls back to the
                // sobot_custom_do_not_disturb text.
                String loginStatus = SobotTMApiUtils.getLoginStatus(getSobotActivity(), callLoginStatus);
                statusMenu.setText(getHeadText(TextUtils.isEmpty(loginStatus) ? getSobotActivity().getResources().getString(R.string.sobot_custom_do_not_disturb) : loginStatus));
                break;
        }
    }

    /**
     * Returns the text unchanged; its work is side effects. It records nowStatus, and when the
     * text equals the sobot_custom_offline string it hides the notice and, for model type 2 with
     * the SIP service running, logs out and stops SIP. For model type 1 it shows the
     * unsupported-phone notice through notifyTipChange. Without service info none of this happens.
     */
    private String getHeadText(String statusText) {

        //判断离线需要显示 不可接电话的文字
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            return statusText;
        }
        int callModelType = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type", 3);
        this.nowStatus = statusText;

        if (!SobotStringUtils.isEmpty(statusText)) {
            //当坐席页面为离开或忙的时候，新增一行提示文字
            if (statusText.equals(getSobotActivity().getResources().getString(R.string.sobot_custom_offline))) { //离线
                if (callNotifyTip != null) {
                    callNotifyTip.setVisibility(View.GONE);
                    if (2 == callModelType && SobotTMSipUtils.isServiceRun()) {
                        SobotTMSipUtils.logoutUser();
                        SobotTMRegistrationListener.getInstance().setRegistrationOk(false);
                        SobotTMSipUtils.stopService(getActivity());
                    }
                }
            }
        }
        if (1 == callModelType) { //网络电话时 提示不可接电话
            notifyTipChange(callModelType);
        }
        return statusText;
    }

    /**
     * 返回状态界面 是否显示不可接电话
     *
     * @param callModelType
     */
    private void notifyTipChange(int callModelType) {
        //如果是sip外呼类型，判断socket是sip直连还是esl
        if (2 == callModelType && "2".equals(SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_rerver_scheme", "1"))) {
            // Reached for model type 2 when "sip_rerver_scheme" is "2", which is written when a
            // bound extension is cached; the default "1" applies when unset. Otherwise the else
            // branch shows sobot_call_tip_app_no_support formatted with a label chosen by type 1,
            // type 2 or anything else.
            if (callNotifyTip != null) {
                callNotifyTip.setVisibility(View.GONE);
            }
        } else {
            if (callNotifyTip != null) {
                callNotifyTip.setVisibility(View.VISIBLE);
                String callType = 1 == callModelType ? "网络电话" : (2 == callModelType ? "SIP电话" : "手机电话");
                String formatTip = String.format(getString(R.string.sobot_call_tip_app_no_support), callType);
                callNotifyTip.setText(formatTip);
            }
        }
    }


    /**
     * Set by a RequestReleaseBlueGreen message and cleared when the reconnect runs.
     */
    private boolean isRequestReleaseBlueGreen;

    /**
     * 控制断开那个
     */
    private void doRequestReleaseBlueGreen() {

        // Skipped during a call. Otherwise it clears the flag, drops and reopens the STOMP
        // connection, then registers SIP again with the cached extension credentials and the
        // stored status, defaulting to "1". registerSipLongin does nothing when no extension
        // number is cached.
        if (isCalling) return;

        //如果没有接受到断开信息，是不能 进行重连的。每次接到更换版本消息，要断开 连接三个信息的socket，然后重新登录，和初始化，修改状态吗
        if (isRequestReleaseBlueGreen) {
            isRequestReleaseBlueGreen = false;
            /**
             * v6重要更新,
             * 1. 需要断开当前stomp 连接
             * 2. 然后发起新的连接请求
             * 3. 使用已经存在的sip账号进行登录,刷新websocket服务
             */
            //1 2步骤
            SobotStompClient.getInstance(getSobotActivity()).disconnect();
            SobotStompClient.getInstance(getSobotActivity()).connectStomp(1);

            //3.
            CallSipModel sipModel = new CallSipModel();
            sipModel.setAgentNumber(SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_number"));
            sipModel.setAgentPwd(SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_pwd"));
            sipModel.setServerIP(SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_service_ip"));
            registerSipLongin(sipModel, SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "1"), "");

        }

    }


    /**
     * Reconnects STOMP when the network comes back. The first broadcast after registration is only
     * counted; later ones are handled at most once per 2000 ms. Example: lastConnectivitytime
     * starts at 0, so the second broadcast is handled and stamps time T; one at T+1500 is ignored,
     * one at T+2500 is handled.
     */
    public class NetWorkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (connectivity_action_count > 0) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastConnectivitytime > 2000) {
                        lastConnectivitytime = currentTime;

                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager == null) {
                            return;
                        }

                        try {
                            // Reading network info needs ACCESS_NETWORK_STATE; without it the
                            // broadcast is ignored. getActiveNetworkInfo returns null when there
                            // is no default network, which is also ignored.
                            if (PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                if (info != null) {
                                    if (info.isConnected()) {
                                        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
                                        stompConnect();
                                    } else {
                                        SobotLogUtils.i("SobotCallV6Fragment 当前没有可用网络");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SobotLogUtils.e("SobotCallV6Fragment 网络状态获取错误", e);

                        }
                    }
                }
                // Incremented for every connectivity broadcast, throttled ones included.
                connectivity_action_count++;
            }
        }
    }


    /**
     * 注册sip客户端
     *
     * @param sipModel 当前座席信息
     */
    public void registerSipLongin(CallSipModel sipModel, String constCode, String gobalUserStatus) {
        // Skips when the model or its extension number is missing. Starts the SIP service and
        // ensures STOMP, then after 1500 ms configures the registration and phone-status
        // singletons with the model, status code and status name, and logs in only if service info
        // is present. The try covers only the start-up calls; the delayed block runs later,
        // outside it.
        SobotLogUtils.i("registerSipLongin");
        if (sipModel != null && !TextUtils.isEmpty(sipModel.getAgentNumber())) {
            final CallSipModel model = sipModel;
            try {
                SobotTMSipUtils.startService(getSobotActivity());   //启动服务
                //如果账号密钥有值,就进行sip服务注册
                stompConnect();
                //延迟登录
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SobotTMRegistrationListener instance = SobotTMRegistrationListener.getInstance();
                        instance.setContext(getSobotActivity().getApplicationContext());
                        instance.setLineStatus(constCode);
                        instance.setLineStatusName(gobalUserStatus);
                        instance.setSipModel(model);

                        SobotTMPhoneStatusListener phoneStatusListener = SobotTMPhoneStatusListener.getInstance();
                        phoneStatusListener.setContext(getSobotActivity());
                        if (serviceVo != null) {
                            SobotTMSipUtils.addPhoneCallStatesback(instance, phoneStatusListener);
                            SobotTMSipUtils.setAccount(model.getAgentNumber(), model.getAgentPwd(), model.getServerIP());
                            SobotTMSipUtils.login(getSobotActivity());
                        }
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only calls the default; the overlay-permission settings result is not read here, and the
     * permission is checked again on the next login tap or session message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * 获取外线配置
     */
    private void getOutboudRoutesRules(boolean isShowDialog) {
        // Fetches the route configuration and shows the selected route in tv_mobile. Without
        // service info nothing is requested; a failed request leaves the label and outboundRoutes
        // as they were. With isShowDialog true the dialog opens after the label update is posted,
        // even when the configuration is empty.
        if (serviceVo == null) return;
        zhiChiApi.queryOutBoudRoutesRules(getContext(), serviceVo.getServiceId(), new SobotResultCallBack<SobotOutboundRoutesEntity>() {

            @Override
            public void onSuccess(SobotOutboundRoutesEntity sobotOutboundRoutesEntity) {
                outboundRoutes = sobotOutboundRoutesEntity;
                // The Handler binds to the looper of the thread running onSuccess; the label
                // update is posted once more, so it lands after this block.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (outboundRoutes != null) {

                            if (outboundRoutes.getExplicitRule() != null && outboundRoutes.getExplicitRule().size() > 0) {
                                String itemName = "";
                                for (int i = 0; i < outboundRoutes.getExplicitRule().size(); i++) {


                                    // For each rule marked hasSet: code "1" uses the rule's name,
                                    // "2" the planName of the selected schema, "3" the selected
                                    // number with its nickname appended in parentheses. Later
                                    // matches overwrite earlier ones, so the last selected entry
                                    // wins. Example: number "8001" with nickname "A" gives
                                    // "8001(A)".
                                    if (outboundRoutes.getExplicitRule().get(i).isHasSet()) { //有选中

                                        if ("1".equals(outboundRoutes.getExplicitRule().get(i).getCode())) { //默认外线
                                            itemName = outboundRoutes.getExplicitRule().get(i).getName();
                                        } else if ("2".equals(outboundRoutes.getExplicitRule().get(i).getCode())) { //外线方案
                                            //方案中有选中项
                                            if (outboundRoutes.getExplicitSchema() != null && outboundRoutes.getExplicitSchema().size() > 0) {
                                                for (int si = 0; si < outboundRoutes.getExplicitSchema().size(); si++) {
                                                    if (outboundRoutes.getExplicitSchema().get(si).isHasSet()) {
                                                        itemName = outboundRoutes.getExplicitSchema().get(si).getPlanName();
                                                    }
                                                }
                                            }
                                        } else if ("3".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {//外显号码
                                            if (outboundRoutes.getExplicitNumbers() != null && outboundRoutes.getExplicitNumbers().size() > 0) {
                                                for (int si = 0; si < outboundRoutes.getExplicitNumbers().size(); si++) {
                                                    if (outboundRoutes.getExplicitNumbers().get(si).isHasSet()) {
                                                        itemName = outboundRoutes.getExplicitNumbers().get(si).getNumber();
                                                        if (!TextUtils.isEmpty(outboundRoutes.getExplicitNumbers().get(si).getNickName())) {
                                                            itemName = outboundRoutes.getExplicitNumbers().get(si).getNumber() + "(" + outboundRoutes.getExplicitNumbers().get(si).getNickName() + ")";
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                String finalItemName = itemName;
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty result shows the call_select_hint prompt
                                        // instead.
                                        tv_mobile.setText(TextUtils.isEmpty(finalItemName) ? getSobotActivity().getResources().getString(R.string.call_select_hint) : finalItemName);
                                    }
                                });
                                if (isShowDialog) {
                                    showRulesDialog();
                                }
                            } else {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_mobile.setText(getSobotActivity().getResources().getString(R.string.call_select_hint));
                                    }
                                });
                                if (isShowDialog) {
                                    showRulesDialog();
                                }
                            }
                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_mobile.setText(getSobotActivity().getResources().getString(R.string.call_select_hint));
                                }
                            });
                            if (isShowDialog) {
                                // A null configuration is replaced by an empty entity only when
                                // the dialog was requested, because showRulesDialog does nothing
                                // for null.
                                outboundRoutes = new SobotOutboundRoutesEntity();
                                showRulesDialog();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }

    /**
     * 切换直连外线
     *
     * @param ruleCode
     * @param schemaCode
     * @param number
     */
    private void changeOutboudRoutesRules(String ruleCode, String schemaCode, String number) {
        // Sends the chosen rule, schema code and number for the agent; schema code and number are
        // empty strings when the rule has no entry. Success reloads the route so the label shows
        // what the server applied.
        zhiChiApi.switchOutBoudRoutesRules(getContext(), serviceVo.getServiceId(), ruleCode, schemaCode, number, new SobotResultCallBack<SobotOutboundRoutesEntity>() {
            @Override
            public void onSuccess(SobotOutboundRoutesEntity sobotOutboundRoutesEntity) {
                getOutboudRoutesRules(false);
            }

            @Override
            public void onFailure(Exception e, String s) {
                // Reloads the applied route, so the label drops the unapplied choice.
                getOutboudRoutesRules(false);
            }
        });
    }


    /**
     * 通话结束显示话后工作
     */
    private void showWrapUp() {
        // Shows the after-call-work float window with a countdown. Needs the overlay permission;
        // without it nothing happens. The "call_status" window is reused when it exists, or built
        // with the given position, move settings and desktop display and then shown.
        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity().getApplicationContext())) {
            View contentView;
            IFloatWindow obj = SobotFloatWindow.get("call_status");
            if (obj != null) {
                contentView = obj.getView();
                // An existing window that was moved away from x 0 is put back at the same x
                // setting used when it was built.
                if (obj.getX() > 0) {
                    obj.updateX(0, 0.73f);     // 更新坐标
                }
                obj.show();
            } else {
                contentView = LayoutInflater.from(getSobotActivity().getApplicationContext()).inflate(R.layout.tm_float_window, null, false);
                SobotFloatWindow.with(getSobotActivity().getApplicationContext())
                        .setView(contentView)
                        .setTag("call_status")
                        .setX(0, 0.73f)
                        .setY(1, 0.20f)
                        .setMoveType(3)
                        .setMoveStyle(500, new BounceInterpolator())
                        .setDesktopShow(true)
                        .build();
                if (SobotFloatWindow.get("call_status") != null) {
                    SobotFloatWindow.get("call_status").show();
                }
            }
            ImageView imageView = contentView.findViewById(R.id.iv_call);
            imageView.setVisibility(View.GONE);
            TextView tv_call_statue = contentView.findViewById(R.id.tv_call_statue);
            TextView tv_complete = contentView.findViewById(R.id.tv_complete);
            TextView tv_extend = contentView.findViewById(R.id.tv_extend);
            TextView tv_set_busy = contentView.findViewById(R.id.tv_set_busy);
            ImageView iv_expand = contentView.findViewById(R.id.iv_expand);
            tv_complete.setVisibility(View.VISIBLE);
            tv_extend.setVisibility(View.GONE);
            tv_set_busy.setVisibility(View.GONE);
            // The first text shows the full remaining time; the expand arrow appears only if at
            // least one of the "scc-dht-yczlsc" and "scc-dht-jszlbzm" permissions is held.
            tv_call_statue.setText(getResources().getString(R.string.sobot_call_finishing) + " " + arrangeDuration + getResources().getString(R.string.sobot_call_second));
            if (!CallPermissionManager.isHasPermission("scc-dht-yczlsc") && !CallPermissionManager.isHasPermission("scc-dht-jszlbzm")) {
                iv_expand.setVisibility(View.GONE);
            } else {
                iv_expand.setVisibility(View.VISIBLE);
            }
            String finishing = getResources().getString(R.string.sobot_call_finishing);
            String second = getResources().getString(R.string.sobot_call_second);
            // Clearing every pending message first stops a countdown left from an earlier call, so
            // the value drops by one per second rather than two.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each tick decrements arrangeDuration, never below 0, and reschedules itself.
                    // Example: starting at 3, ticks show 2, 1 and 0; the 0 tick removes the window
                    // and stops. Setting arrangeDuration to 0 elsewhere ends the countdown on the
                    // next tick.
                    tv_call_statue.setText(finishing + " " + (arrangeDuration > 0 ? --arrangeDuration : 0) + second);
                    SobotLogUtils.i("会话小结倒计时：" + arrangeDuration);
                    if (arrangeDuration == 0) {
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }
                        mHandler.removeCallbacks(this);//计时为0时，停止计时操作
                    } else {
                        mHandler.postDelayed(this, 1 * 1000);
                    }

                }
            }, 1 * 1000);
            // The tag holds the expanded state, 0 collapsed and 1 expanded. Expanding shows extend
            // and set-busy according to their permissions; collapsing hides both.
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
                    // Zeroing the counter makes the next tick end the countdown; the window is
                    // removed when finishCallAfterWork reports back, whatever the result code.
                    arrangeDuration = 0;
                    SobotTMOpenApi.finishCallAfterWork(getSobotActivity().getApplicationContext(), new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object data) {
                            //完成才可以离开了
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    });
                }
            });
            // Asks for 60 more seconds of wrap-up; the local counter is not changed here and the
            // result is ignored.
            tv_extend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //增加1分钟
                    SobotTMOpenApi.delayCallAfterWork(getSobotActivity().getApplicationContext(), 60, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object data) {
                        }
                    });

                }
            });
            tv_set_busy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the countdown and requests not-ready with reason "2", the code the
                    // status menu shows with the busy icon; the window is removed when the request
                    // reports back.
                    arrangeDuration = 0;
                    SobotTMOpenApi.agentNotReady(getSobotActivity().getApplicationContext(), "2", new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object data) {
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    });
                }
            });
            // Clears any click listener left on a reused window's root view.
            contentView.setOnClickListener(null);
        }
    }
}
