/*
 * Drives the full-screen view of one agent call: it places outbound calls, answers inbound ones,
 * and redraws its layout as call events arrive on the receive_stomp_msg bus. The integer
 * currentStatus (-1 for none, 0 to 9 for a layout) records which layout is showing, and event
 * handlers set it before calling the matching UI method. timeRunnable ticks once a second through
 * mHandler, advancing three second counters shown in the status line, the customer card and the
 * third-party card. Leaving by back, home or retract, or opening a detail screen, goes through
 * minimize() once overlay permission is granted; it stores call state as JSON in a floating
 * window, and tapping that window restarts this activity so init() can rebuild the layout from the
 * extras.
 */
package com.sobot.telemarketing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.model.CallCurrentStatusModel;
import com.sobot.callbase.model.CallNumberCity;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.callbase.utils.HomeWatcher;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.SobotTMOpenApi;
import com.sobot.telemarketing.constant.SobotTMCallStage;
import com.sobot.telemarketing.janus.SobotTMJanusSipPhoneUtils;
import com.sobot.telemarketing.model.SobotTMCustomerModel;
import com.sobot.telemarketing.sip.SobotTMSipUtils;
import com.sobot.telemarketing.utils.SobotTMConstant;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.statusbar.SobotStatusBarUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started by initIntent for outbound dialing or by initCallMeIntent for inbound or restored calls.
 * It is also the click listener for every control bound in initView, so onClick tells views apart
 * by id in one chain and by object identity in another.
 */
public class SobotTMStatusActivity extends SobotTMBaseActivity implements View.OnClickListener {

    /**
     * Header name line; depending on which layout method ran last it shows the customer nick, the
     * contact name or the other agent's name.
     */
    private TextView mTvNick;
    private TextView mTvNum;
    private TextView tv_address;
    private TextView mTvStatus;
    private ImageView iv_retract;
    private ImageView iv_accept;
    private ImageView iv_hang_up;
    private ImageView iv_exit;
    private LinearLayout ll_hung_accept;
    private LinearLayout ll_meau;
    private LinearLayout ll_meau_first;
    private LinearLayout ll_seats;
    private LinearLayout ll_user_card;
    private LinearLayout ll_head;
    private LinearLayout ll_hang_up;
    private TextView tv_consult_you;
    private TextView tv_phone_call_you;
    private TextView tv_transfer_from_nick;
    private TextView tv_seats_nick;
    private TextView tv_seats_status;
    private TextView tv_seats_time;
    private TextView tv_exit;
    private TextView tv_user_card_nick;
    private TextView tv_user_card_status;
    private TextView tv_user_card_time;
    private TextView tv_user_card_num;
    private TextView tv_user_card_address;

    /**
     * Divider between number and address; hidden together with tv_address whenever no address is
     * known.
     */
    private View v_num_split;

    private TextView tv_mute;
    private TextView tv_hold;
    private TextView tv_on_speakerphone;
    private TextView tv_keyword;
    private TextView tv_keyword_number;
    private LinearLayout ll_userinfo_summary_bg;
    private LinearLayout ll_user_info;
    private LinearLayout ll_follow_up_records;
    private TextView tv_user_info;
    private TextView tv_follow_up_records;
    private View v_service_summary_split;
    private LinearLayout call_accept_ll;
    private LinearLayout call_hang_up_ll;

    /**
     * Raw number from the "num" extra; when non-empty, callout dials it instead of mScreenNum and
     * also sends it under privacyNumber in userData.
     */
    private String mNum;
    /**
     * Number shown in the header; initData falls back to mNum when it is empty, and callout toasts
     * and finishes instead of dialing when both are empty.
     */
    private String mScreenNum;
    /**
     * Status label prefix; timeRunnable prints it followed by a space and the elapsed call time,
     * and prints an empty line while it is empty.
     */
    private String mStatus;
    /**
     * Passed to SobotTMSipUtils.accept when answering; re-read from every intent and carried
     * through the floating-window JSON so a restored screen can still answer.
     */
    String incomimgJsep;
    /**
     * Reports home presses; started in initView and stopped in onDestroy, and a home press goes
     * through closeBack rather than ending the call.
     */
    HomeWatcher mHomeWatcher;
    /**
     * Kept in a field so onDestroy can pass the same instance to removeObserver.
     */
    private Observer stompReConnectEndObserver;
    /**
     * Contact name from the task extras; when non-empty it takes priority over customerNick in the
     * header, but not on the customer card.
     */
    private String contactName;

    /**
     * Twelve dialpad cells; onClick maps cells 1 to 9 to their digits, cell 10 to "*", cell 11 to
     * "0" and cell 12 to "#".
     */
    private LinearLayout mLlNum1;//视图块1
    private LinearLayout mLlNum2;//视图块2
    private LinearLayout mLlNum3;//视图块3
    private LinearLayout mLlNum4;//视图块4
    private LinearLayout mLlNum5;//视图块5
    private LinearLayout mLlNum6;//视图块6
    private LinearLayout mLlNum7;//视图块7
    private LinearLayout mLlNum8;//视图块8
    private LinearLayout mLlNum9;//视图块9
    private LinearLayout mLlNum10;//视图块10
    private LinearLayout mLlNum11;//视图块11
    private LinearLayout mLlNum12;//视图块12

    /**
     * Keypad table; the keypad button swaps it in for ll_meau_first and hides the header while it
     * is shown.
     */
    private TableLayout tl_keyword;//按键模块
    /**
     * Created in initView on the main thread, so timeRunnable and its label updates run on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * Logged-in agent info; callout puts its company and service ids into the make-call request
     * and sends nothing when it is null.
     */
    private SobotServiceInfoModel serviceVo;
    //用户信息 -1:未知 0:新用户 1:老用户 2：关联用户
    private int userInfoType = -1;
    /**
     * Elapsed seconds for the whole call, the customer card and the third-party card; timeRunnable
     * renders each and then adds one. minimize turns them into start times in milliseconds, and
     * init turns those back into seconds.
     */
    private long callDuration = 0;
    private long userDuration = 0;
    private long thirdDuration = 0;
    /**
     * Only value 1 makes initCallInData set up the screen; the extra defaults to 0.
     */
    private int inComingcallType;// 0 内部坐席到坐席呼叫 ，1 系统外线呼入
    /**
     * When non-empty, searchCustomByType treats the caller as a known customer without any network
     * lookup.
     */
    private String customerId = "";
    private String customerAddress = "";
    private String customerNick = "";
    private String customerPhone = "";
    /**
     * Preferred over customerPhone as the lookup key in searchCustomByType; cleared by every
     * ringing event before the attached data is read.
     */
    private String privacyNumber = ""; //加密号
    private String _otherAgentName = "";//用于内呼，对方坐席名称
    /**
     * Id and JSON body of the last accepted event; saved into the floating-window state and handed
     * back through the "stompMessageID" and "stompMessageContent" extras.
     */
    private String mStompMessageID;
    private String mStompMessageContent;//stomp 通讯内容
    private String _thirdAgentName = "";

    /**
     * Local toggle flags for the keypad, speakerphone, hold and mute controls; the last three
     * travel through the floating window so init can restore the button colours and icons.
     */
    private boolean isShowKeywordOn = false;
    private boolean isSpeakerphoneOn = false;
    private boolean isHoldOn = false;
    private boolean isMuteOn = false;

    /**
     * Holds an epoch-millisecond start time rather than a length: minimize stores now minus the
     * elapsed seconds times 1000, and init divides the difference from the current time by 1000.
     */
    private long currentCallDuration = 0;//从外部传进来的电话接通总时长
    private long currentUserDuration = 0;//从外部传进来的用户接通总时长
    private long currentThirdDuration = 0;//从外部传进来的第三方接通总时长
    /**
     * -1 means no restored call state: init then dials or reads inbound data instead of switching
     * on 0 to 9, and minimize does nothing.
     */
    private int currentStatus = -1;//从外部传进来的状态
    /**
     * Set true by accept and false by hangUp.
     */
    private boolean callRunning;
    /**
     * From the "isCallOut" extra, default true; when no state is restored it selects callout over
     * initCallInData.
     */
    private boolean isCall;
    /**
     * Call mode read from preference "sp_key_call_model_type", default 3; whenever it is 3 the
     * layout methods grey out and disable the speakerphone button, and ringingOrDialing switches
     * to phoneUI with status 8.
     */
    int callWay;
    /**
     * Id of the current call, taken from the latest event payload; each time it is set non-empty,
     * requestNumber looks up the caller's area.
     */
    private String callId;
    boolean isAutoAccept = false;//有不自动应答
    /**
     * Epoch milliseconds; ringingOrDialing converts a positive value into elapsed seconds, and 0
     * starts the counter from zero.
     */
    long callDurationStart;//拨打时间点，用于显示拨打耗时
    /**
     * Call type from the event payload; the value "Internal" makes duringCallUI and internalCallUI
     * use the internal-call variant.
     */
    private String callType;

    //////信息卡关联的任务信息
    private int dialCount;
    /**
     * Task record key; when non-empty the screen is in task mode: callout dials through taskCall,
     * the detail buttons open SobotTMTaskContactDetailActivity, and the follow-up button stays
     * visible whatever the permission keys.
     */
    private String recordId;
    private String campaignId;
    private int taskFromType;
    private int status;
    /**
     * Task records for the contact, forwarded as a Serializable extra to the task detail screen
     * and through the floating window.
     */
    private ArrayList<CallTaskDetailsModel> taskRecordList;

    /**
     * Builds the outbound-call intent: num is what gets dialled, screenNum what is shown, and
     * isCallOut true makes init go to callout.
     */
    public static Intent initIntent(Context context, String num, String screenNum) {
        Intent intent = new Intent(context, SobotTMStatusActivity.class);
        intent.putExtra("num", num);
        intent.putExtra("screenNum", screenNum);
        intent.putExtra("isCallOut", true);
        return intent;
    }

    /**
     * Builds the inbound intent with isCallOut false; the floating window uses it with an empty
     * number and adds the saved state as extras.
     */
    public static Intent initCallMeIntent(Context context, String num) {
        Intent intent = new Intent(context, SobotTMStatusActivity.class);
        intent.putExtra("num", num);
        intent.putExtra("isCallOut", false);
        return intent;
    }

    /**
     * Tints the status bar to the call screen's gradient start colour; any exception is swallowed
     * so a failing tint does not stop the screen from opening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SobotStatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.call_status_gradient_start));
        } catch (Exception e) {
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_call_status;
    }

    /**
     * Handles a restart of the existing instance, for example from the floating window with
     * CLEAR_TOP and SINGLE_TOP. initData is not run again, so values read only there, such as
     * recordId, campaignId, isCall and mScreenNum, keep their earlier values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because init reads everything through getIntent(), which would
        // otherwise still return the first intent.
        setIntent(intent);
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        isAutoAccept = getIntent().getBooleanExtra("isAutoAccept", false);//有不自动应答
        callDurationStart = getIntent().getLongExtra("callDurationStart", 0);
        // needDial false keeps callout from sending a second call request when the new intent
        // carries no restored status.
        init(false);
    }

    /**
     * Binds views and listeners. Mute, hold and keypad start disabled; duringCallUI and the
     * consultation, conference, intrusion and transfer layouts enable mute, while hold and keypad
     * only come on in duringCallUI for non-internal calls and in transferAfterConsultationUI.
     * Visibility of hold and mute depends on permission keys checked once here.
     */
    @Override
    protected void initView() {
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
        }
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                closeBack();//home键点击
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
        // Default label until a layout method or an event replaces it.
        mStatus = getString(R.string.call_in_call);
        mHandler = new Handler();
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        iv_retract = findViewById(R.id.iv_retract);
        iv_retract.setOnClickListener(this);
        mTvNick = findViewById(R.id.tv_nick);
        mTvNum = findViewById(R.id.tv_num);
        v_num_split = findViewById(R.id.v_num_split);
        tv_address = findViewById(R.id.tv_address);
        mTvStatus = findViewById(R.id.tv_status);
        tv_transfer_from_nick = findViewById(R.id.tv_transfer_from_nick);
        tv_consult_you = findViewById(R.id.tv_consult_you);
        tv_phone_call_you = findViewById(R.id.tv_phone_call_you);
        ll_seats = findViewById(R.id.ll_seats);
        tv_seats_nick = findViewById(R.id.tv_seats_nick);
        tv_seats_status = findViewById(R.id.tv_seats_status);
        tv_seats_time = findViewById(R.id.tv_seats_time);
        ll_user_card = findViewById(R.id.ll_user_card);
        tv_user_card_nick = findViewById(R.id.tv_user_card_nick);
        tv_user_card_status = findViewById(R.id.tv_user_card_status);
        tv_user_card_time = findViewById(R.id.tv_user_card_time);
        tv_user_card_num = findViewById(R.id.tv_user_card_num);
        tv_user_card_address = findViewById(R.id.tv_user_card_address);
        ll_hung_accept = findViewById(R.id.ll_hung_accept);
        call_hang_up_ll = findViewById(R.id.call_hang_up_ll);
        iv_hang_up = findViewById(R.id.iv_hang_up);
        call_accept_ll = findViewById(R.id.call_accept_ll);
        iv_accept = findViewById(R.id.iv_accept);
        call_accept_ll.setOnClickListener(this);
        call_hang_up_ll.setOnClickListener(this);
        tv_exit = findViewById(R.id.tv_exit);
        iv_exit = findViewById(R.id.iv_exit);
        ll_head = findViewById(R.id.ll_head);
        tl_keyword = findViewById(R.id.tl_keyword);
        tv_keyword_number = findViewById(R.id.tv_keyword_number);
        mLlNum1 = findViewById(R.id.ll_num_1);
        mLlNum2 = findViewById(R.id.ll_num_2);
        mLlNum3 = findViewById(R.id.ll_num_3);
        mLlNum4 = findViewById(R.id.ll_num_4);
        mLlNum5 = findViewById(R.id.ll_num_5);
        mLlNum6 = findViewById(R.id.ll_num_6);
        mLlNum7 = findViewById(R.id.ll_num_7);
        mLlNum8 = findViewById(R.id.ll_num_8);
        mLlNum9 = findViewById(R.id.ll_num_9);
        mLlNum10 = findViewById(R.id.ll_num_10);
        mLlNum11 = findViewById(R.id.ll_num_11);
        mLlNum12 = findViewById(R.id.ll_num_12);

        mLlNum1.setOnClickListener(this);
        mLlNum2.setOnClickListener(this);
        mLlNum3.setOnClickListener(this);
        mLlNum4.setOnClickListener(this);
        mLlNum5.setOnClickListener(this);
        mLlNum6.setOnClickListener(this);
        mLlNum7.setOnClickListener(this);
        mLlNum8.setOnClickListener(this);
        mLlNum9.setOnClickListener(this);
        mLlNum10.setOnClickListener(this);
        mLlNum11.setOnClickListener(this);
        mLlNum12.setOnClickListener(this);
        ll_meau = findViewById(R.id.ll_meau);
        ll_meau_first = findViewById(R.id.ll_meau_first);
        ll_hang_up = findViewById(R.id.ll_hang_up);
        ll_hang_up.setOnClickListener(this);
        tv_mute = findViewById(R.id.tv_mute);
        tv_mute.setOnClickListener(this);
        tv_mute.setClickable(false);
        tv_mute.setEnabled(false);
        tv_hold = findViewById(R.id.tv_hold);
        tv_hold.setOnClickListener(this);
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        tv_on_speakerphone = findViewById(R.id.tv_on_speakerphone);
        tv_on_speakerphone.setOnClickListener(this);
        tv_keyword = findViewById(R.id.tv_keyword);
        tv_keyword.setOnClickListener(this);
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        ll_userinfo_summary_bg = findViewById(R.id.ll_userinfo_summary_bg);
        v_service_summary_split = findViewById(R.id.v_service_summary_split);
        ll_user_info = findViewById(R.id.ll_user_info);
        tv_user_info = findViewById(R.id.tv_user_info);
        tv_follow_up_records = findViewById(R.id.tv_follow_up_records);
        ll_follow_up_records = findViewById(R.id.ll_follow_up_records);
        ll_user_info.setOnClickListener(this);
        ll_follow_up_records.setOnClickListener(this);
        // The hold button shows only with this permission key; the mute button follows the next
        // key in the same way.
        if (CallPermissionManager.isHasPermission("scc-dht-bchbcqx")) {
            tv_hold.setVisibility(View.VISIBLE);
        } else {
            tv_hold.setVisibility(View.GONE);
        }
        if (CallPermissionManager.isHasPermission("scc-dht-jyhjyqx")) {
            tv_mute.setVisibility(View.VISIBLE);
        } else {
            tv_mute.setVisibility(View.GONE);
        }
        // Either of two keys gives the summary row its background; initData also sets it in task
        // mode regardless of these keys.
        if (CallPermissionManager.isHasPermission("scc-thxq-xzkh") || CallPermissionManager.isHasPermission("scc-thxq-gjjl")) {
            ll_userinfo_summary_bg.setBackgroundColor(getResources().getColor(R.color.call_userinfo_summary_bg));
        } else {
            ll_userinfo_summary_bg.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 模拟悬浮窗小窗口
     */
    private void minimize() {
        // Saves the call into a floating window and closes the screen; with currentStatus -1 it
        // does nothing, since there is no state to restore. Counters become start times: with
        // callDuration 65 and now T, currentCallDuration is T - 65000, so after a restore at T +
        // 10000 init computes 75 seconds and the timer carries on.
        if (currentStatus != -1) {
            IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
            currentCallDuration = System.currentTimeMillis() - callDuration * 1000L;
            currentUserDuration = System.currentTimeMillis() - userDuration * 1000L;
            currentThirdDuration = System.currentTimeMillis() - thirdDuration * 1000L;
            CallCurrentStatusModel currentStatusModel = new CallCurrentStatusModel();
            currentStatusModel.setCustomerAddress(customerAddress);
            currentStatusModel.setCustomerId(customerId);
            currentStatusModel.setCustomerNick(customerNick);
            currentStatusModel.setIncomimgJsep(incomimgJsep);
            currentStatusModel.setCustomerPhone(customerPhone);
            currentStatusModel.setPrivacyNumber(privacyNumber);
            currentStatusModel.set_otherAgentName(_otherAgentName);
            currentStatusModel.setCurrentCallDuration(currentCallDuration);
            currentStatusModel.setCurrentUserDuration(currentUserDuration);
            currentStatusModel.setCurrentThirdDuration(currentThirdDuration);
            currentStatusModel.setCurrentStatus(currentStatus);
            currentStatusModel.setStompMessageID(mStompMessageID);
            currentStatusModel.setStompMessageContent(mStompMessageContent);
            currentStatusModel.setInComingcallType(inComingcallType);
            currentStatusModel.setSpeakerphoneOn(isSpeakerphoneOn);
            currentStatusModel.setHoldOn(isHoldOn);
            currentStatusModel.setMuteOn(isMuteOn);
            currentStatusModel.setCallId(callId);
            currentStatusModel.setCallType(callType);
            currentStatusModel.setRecordId(recordId);
            currentStatusModel.setCampaignId(campaignId);
            currentStatusModel.setDialCount(dialCount);
            currentStatusModel.setStatus(status);
            currentStatusModel.setTaskFromType(taskFromType);
            currentStatusModel.setContactName(contactName);
            currentStatusModel.setTaskRecordList(taskRecordList);
            // The whole state is kept as JSON text in the window view's tv_data, which is where
            // the tap handler reads it back.
            String json = SobotGsonUtil.beanToJson(currentStatusModel);
            // The "call_status" window is built on the first call and reused afterwards.
            if (iFloatWindow == null) {
                SobotFloatWindow.with(getApplicationContext())
                        .setView(R.layout.tm_float_window)
                        .setTag("call_status")
                        .setX(0, 0.73F)
                        .setY(1, 0.2f)
                        .setMoveType(3)
                        .setMoveStyle(500, new BounceInterpolator())
                        .setDesktopShow(true)
                        .build();
                SobotFloatWindow.get("call_status").show();
            } else {
                iFloatWindow.show();
            }

            // Looked up by tag again so the view is the same whether the window was just built or
            // reused.
            View sobotStatus = SobotFloatWindow.get("call_status").getView();
            TextView tv_data = sobotStatus.findViewById(R.id.tv_data);
            if (tv_data != null && !SobotStringUtils.isEmpty(json)) {
                tv_data.setText(json);
            }
            ((TextView) sobotStatus.findViewById(R.id.tv_call_statue)).setText(mStatus);
            // Tapping the floating window brings the call screen back with the saved state.
            sobotStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a new CallStompMsgModel on receive_stomp_msg so the sticky value the
                    // restarted screen receives first is this one rather than the last real event;
                    // the observer drops messages whose id or content is empty.
                    SobotLiveEventBus.get("receive_stomp_msg").post(new CallStompMsgModel());
                    Intent intent = SobotTMStatusActivity.initCallMeIntent(getSobotBaseActivity(), "");
                    // NEW_TASK because the activity that created this listener has already
                    // finished; CLEAR_TOP with SINGLE_TOP lets a running instance receive
                    // onNewIntent instead of starting a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    TextView tv_data = sobotStatus.findViewById(R.id.tv_data);
                    // Values come from the JSON in tv_data, which is what minimize wrote for this
                    // window.
                    if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                        CallCurrentStatusModel currentStatusModel = SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                        if (currentStatusModel != null) {
                            customerAddress = currentStatusModel.getCustomerAddress();
                            customerId = currentStatusModel.getCustomerId();
                            customerNick = currentStatusModel.getCustomerNick();
                            incomimgJsep = currentStatusModel.getIncomimgJsep();
                            customerPhone = currentStatusModel.getCustomerPhone();
                            privacyNumber = currentStatusModel.getPrivacyNumber();
                            _otherAgentName = currentStatusModel.get_otherAgentName();
                            currentCallDuration = currentStatusModel.getCurrentCallDuration();
                            currentUserDuration = currentStatusModel.getCurrentUserDuration();
                            currentThirdDuration = currentStatusModel.getCurrentThirdDuration();
                            currentStatus = currentStatusModel.getCurrentStatus();
                            mStompMessageID = currentStatusModel.getStompMessageID();
                            mStompMessageContent = currentStatusModel.getStompMessageContent();
                            inComingcallType = currentStatusModel.getInComingcallType();
                            currentStatusModel.isSpeakerphoneOn();
                            currentStatusModel.isHoldOn();
                            currentStatusModel.isMuteOn();
                            callId = currentStatusModel.getCallId();
                            callType = currentStatusModel.getCallType();
                            recordId = currentStatusModel.getRecordId();
                            campaignId = currentStatusModel.getCampaignId();
                            dialCount = currentStatusModel.getDialCount();
                            status = currentStatusModel.getStatus();
                            taskFromType = currentStatusModel.getTaskFromType();
                            contactName = currentStatusModel.getContactName();
                            taskRecordList = currentStatusModel.getTaskRecordList();
                        }
                    }
                    // Each restored value goes under the extra key that init reads, so these names
                    // must stay in step with init, initData and initCallInData.
                    intent.putExtra("customerAddress", customerAddress);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("customerNick", customerNick);
                    intent.putExtra("incomimgJsep", incomimgJsep);
                    intent.putExtra("customerPhone", customerPhone);
                    intent.putExtra("privacyNumber", privacyNumber);
                    intent.putExtra("_otherAgentName", _otherAgentName);
                    intent.putExtra("currentCallDuration", currentCallDuration);
                    intent.putExtra("currentUserDuration", currentUserDuration);
                    intent.putExtra("currentThirdDuration", currentThirdDuration);
                    intent.putExtra("currentStatus", currentStatus);
                    intent.putExtra("stompMessageID", mStompMessageID);
                    intent.putExtra("stompMessageContent", mStompMessageContent);
                    intent.putExtra("inComingcallType", inComingcallType);
                    intent.putExtra("isSpeakerphoneOn", isSpeakerphoneOn);
                    intent.putExtra("isHoldOn", isHoldOn);
                    intent.putExtra("isMuteOn", isMuteOn);
                    intent.putExtra("callId", callId);
                    intent.putExtra("callType", callType);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("campaignId", campaignId);
                    intent.putExtra("dialCount", dialCount);
                    intent.putExtra("status", status);
                    intent.putExtra("taskFromType", taskFromType);
                    intent.putExtra("contactName", contactName);
                    // The list goes in a Bundle as a Serializable under "taskRecordList", the key
                    // initData casts back.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", taskRecordList);
                    intent.putExtras(bundle);
                    SobotLogUtils.i("点击通话浮层时 currentStatus=======" + currentStatus);
                    startActivity(intent);
                    // The window is destroyed right after the screen is started, so the call is
                    // not shown in both places.
                    if (SobotFloatWindow.get("call_status") != null) {
                        SobotFloatWindow.destroy("call_status");
                    }
                }
            });
            // finish runs as soon as the window is shown; nothing here hangs up, so the call
            // itself keeps running.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Two if-chains run for every click: the first handles the detail buttons and the answer and
     * reject buttons by id, the second handles retract, dialpad and call controls by object
     * identity. Any one view matches at most one branch across both.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_user_info) {//用户信息
            // Opening a detail screen first minimizes the call into a floating window, which needs
            // overlay permission; without it a dialog offers the system settings page and nothing
            // else happens.
            if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
                //申请授权
                new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                    @Override
                    public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                        // The package: URI opens the overlay setting for this app;
                        // onActivityResult does nothing with the result, so the user taps the
                        // button again after granting.
                        Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent2.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                        startActivityForResult(intent2, SobotTMConstant.SOBOT_REQUEST_FLOATING_WINDOW_CODE);

                    }

                    @Override
                    public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // minimize finishes this screen and shows the window before the detail screen
                // starts; when currentStatus is -1 it does nothing and this screen stays behind
                // the detail screen.
                minimize();
                // Task mode opens the task contact screen on tab 0; otherwise the customer detail
                // screen opens on tab 2 with the userInfoType found by searchCustomByType.
                if (!SobotStringUtils.isEmpty(recordId)) {
                    Intent intent = new Intent(this, SobotTMTaskContactDetailActivity.class);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("campaignId", campaignId);
                    intent.putExtra("dialCount", dialCount);
                    intent.putExtra("status", status);
                    intent.putExtra("taskFromType", taskFromType);
                    intent.putExtra("defaultIndex", 0);
                    intent.putExtra("fromCall", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", taskRecordList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SobotTMDetailsActivity.class);
                    intent.putExtra("callID", callId);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("callNumber", customerPhone);
                    intent.putExtra("encryptCustomerNumber", privacyNumber);
                    intent.putExtra("userInfoType", userInfoType);
                    intent.putExtra("defaultIndex", 2);
                    intent.putExtra("fromPage", "callStatus");
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.ll_follow_up_records) {//跟进记录
            if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
                //申请授权
                new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                    @Override
                    public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                        Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent2.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                        startActivityForResult(intent2, SobotTMConstant.SOBOT_REQUEST_FLOATING_WINDOW_CODE);

                    }

                    @Override
                    public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                minimize();
                // Same flow as the user-info button, but both targets open on tab 1.
                if (!SobotStringUtils.isEmpty(recordId)) {
                    Intent intent = new Intent(this, SobotTMTaskContactDetailActivity.class);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("campaignId", campaignId);
                    intent.putExtra("dialCount", dialCount);
                    intent.putExtra("status", status);
                    intent.putExtra("taskFromType", taskFromType);
                    intent.putExtra("defaultIndex", 1);
                    intent.putExtra("fromCall", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", taskRecordList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SobotTMDetailsActivity.class);
                    intent.putExtra("callID", callId);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("callNumber", customerPhone);
                    intent.putExtra("encryptCustomerNumber", privacyNumber);
                    intent.putExtra("fromPage", "callStatus");
                    intent.putExtra("userInfoType", userInfoType);
                    intent.putExtra("defaultIndex", 1);
                    startActivity(intent);
                }
            }
        } else {
            if (v.getId() == R.id.call_hang_up_ll) {//拒接&挂断
                // A 2000 ms click guard keeps a double tap from sending two rejects or two
                // answers.
                if (CallFastClickUtils.isCanClick(2000)) {
                    hangUp();
                }
            } else if (v.getId() == R.id.call_accept_ll) {//应答
                if (CallFastClickUtils.isCanClick(2000)) {
                    accept();
                }
            }
        }

        // Second chain, compared by identity with the views bound in initView.
        if (iv_retract.equals(v)) {
            closeBack();
        } else {
            if (mLlNum1.equals(v)) {//1
                clickNum("1");
            } else if (mLlNum2.equals(v)) {//2
                clickNum("2");
            } else if (mLlNum3.equals(v)) {//3
                clickNum("3");
            } else if (mLlNum4.equals(v)) {//4
                clickNum("4");
            } else if (mLlNum5.equals(v)) {//5
                clickNum("5");
            } else if (mLlNum6.equals(v)) {//6
                clickNum("6");
            } else if (mLlNum7.equals(v)) {//7
                clickNum("7");
            } else if (mLlNum8.equals(v)) {//8
                clickNum("8");
            } else if (mLlNum9.equals(v)) {//9
                clickNum("9");
            } else if (mLlNum10.equals(v)) {//*
                clickNum("*");
            } else if (mLlNum11.equals(v)) {//0
                clickNum("0");
            } else if (mLlNum12.equals(v)) {//#
                clickNum("#");
            } else if (ll_hang_up.equals(v)) {//挂断通话
                // This hang-up button has no click guard, unlike call_hang_up_ll above.
                hangUp();
            } else if (tv_mute.equals(v)) {//静音
                // The flag flips after the request is sent and the icon changed; with a null
                // callback the outcome is not awaited, so icon and flag follow the tap.
                if (isMuteOn) {
                    //取消静音
                    SobotTMOpenApi.unMuteCall(getSobotBaseActivity(), null);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_mute.setCompoundDrawables(null, drawable, null, null);
                    tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
                } else {
                    //静音
                    SobotTMOpenApi.muteCall(getSobotBaseActivity(), null);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_mute_activation);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_mute.setCompoundDrawables(null, drawable, null, null);
                    tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                }
                isMuteOn = !isMuteOn;
            } else if (tv_hold.equals(v)) {//保持通话
                // Hold also rewrites mStatus, which timeRunnable shows on its next tick together
                // with the running call time.
                if (isHoldOn) {
                    mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
                    //恢复通话
                    SobotTMOpenApi.retrieveCall(getSobotBaseActivity(), null);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_hold);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_hold.setCompoundDrawables(null, drawable, null, null);
                    tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
                } else {
                    mStatus = getResources().getString(R.string.sobot_custom_keeping);
                    //通话保持
                    SobotTMOpenApi.holdCall(getSobotBaseActivity(), null);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_hold_activation);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_hold.setCompoundDrawables(null, drawable, null, null);
                    tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                }
                isHoldOn = !isHoldOn;
            } else if (tv_on_speakerphone.equals(v)) {//免提
                // A 1000 ms guard throttles taps. The label colour changes at once, but
                // isSpeakerphoneOn flips only inside the result callback, so each request is built
                // from the value it had before the tap.
                if (CallFastClickUtils.isCanClick(1000)) {
                    if (!isSpeakerphoneOn) {
                        tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                    } else {
                        tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
                    }
                    SobotTMOpenApi.changedPlayCategory(this, !isSpeakerphoneOn, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode sobotResultCode, String s, Object o) {
                            isSpeakerphoneOn = !isSpeakerphoneOn;
                        }
                    });
                }
            } else if (tv_keyword.equals(v)) {//按键
                // The keypad swaps with the first menu row and hides the header; digits typed so
                // far stay in tv_keyword_number between toggles.
                if (isShowKeywordOn) {
                    ll_meau_first.setVisibility(View.VISIBLE);
                    tl_keyword.setVisibility(View.GONE);
                    tv_keyword_number.setVisibility(View.GONE);
                    ll_head.setVisibility(View.VISIBLE);
                    tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
                } else {
                    ll_meau_first.setVisibility(View.GONE);
                    tl_keyword.setVisibility(View.VISIBLE);
                    tv_keyword_number.setVisibility(View.VISIBLE);
                    ll_head.setVisibility(View.GONE);
                    tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                }
                isShowKeywordOn = !isShowKeywordOn;
            }
        }
    }

    /**
     * Used by back, home and retract. With overlay permission it minimizes; without it the
     * permission dialog is shown and the call screen stays open.
     */
    private void closeBack() {
        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
            //申请授权
            new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                @Override
                public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent2.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                    startActivityForResult(intent2, SobotTMConstant.SOBOT_REQUEST_FLOATING_WINDOW_CODE);

                }

                @Override
                public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            minimize();
        }
    }

    /**
     * 点击拨号盘数字事件
     *
     * @param number 点击数字
     */
    private void clickNum(String number) {
        // Sends the DTMF tone and appends the key to the on-screen string, so pressing 1, 2 then #
        // shows "12#".
        SobotTMOpenApi.sendDtmf(getSobotBaseActivity(), number, null);
        String num = tv_keyword_number.getText().toString();
        tv_keyword_number.setText(num + number);
    }

    /**
     * Rejects the screen when the saved agent state is "4", "98" or "0" (the default when the
     * preference is unset). Otherwise it registers the event observers, reads the task extras,
     * fills the number and starts the call through init. onNewIntent does not call it again.
     */
    @Override
    protected void initData() {
        // Preference default 3, the mode in which the speakerphone is disabled.
        callWay = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type", 3);
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        isAutoAccept = getIntent().getBooleanExtra("isAutoAccept", false);//有不自动应答
        callDurationStart = getIntent().getLongExtra("callDurationStart", 0);
        String loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        if (loginStatus.equals("4")) {//座席已置忙
            SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_error_switch_status));
            finish();
        } else if (loginStatus.equals("98")) {
            //系统锁定
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            finish();
        } else if (loginStatus.equals("0")) {//坐席状态异常
            SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_call_error_hint));
            finish();
        } else {
            // Registered before init so the sticky last event and anything posted while dialing
            // reach this screen.
            receiveStompMsg();
            if (getIntent() != null) {
                mNum = getIntent().getStringExtra("num");
                mScreenNum = getIntent().getStringExtra("screenNum");
                isCall = getIntent().getBooleanExtra("isCallOut", true);//是否是外呼

                //恢复任务信息
                recordId = getIntent().getStringExtra("recordId");//当前联系人/task主键
                campaignId = getIntent().getStringExtra("campaignId");//任务id
                dialCount = getIntent().getIntExtra("dialCount", 0);
                status = getIntent().getIntExtra("status", 0);//当前任务的状态
                taskFromType = getIntent().getIntExtra("taskFromType", 1);
                contactName = getIntent().getStringExtra("contactName");//当前联系人姓名

                // Unchecked cast; stays null when the extra is absent.
                taskRecordList = (ArrayList<CallTaskDetailsModel>) getIntent().getSerializableExtra("taskRecordList");
            }
            mTvNum.setVisibility(View.VISIBLE);
            //没有显示号码时使用原号码
            if (SobotStringUtils.isEmpty(mScreenNum)) {
                mScreenNum = mNum;
            }
            //判断是否有呼叫任务可以显示呼叫任务信息
            if (!SobotStringUtils.isEmpty(recordId)) {
                // Task mode relabels both buttons and shows them with the summary background,
                // regardless of permission keys.
                tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
                tv_follow_up_records.setText(getResources().getString(R.string.call_str_task_summary));
                ll_user_info.setVisibility(View.VISIBLE);
                ll_follow_up_records.setVisibility(View.VISIBLE);
                ll_userinfo_summary_bg.setBackgroundColor(getResources().getColor(R.color.call_userinfo_summary_bg));
            }
            mTvNum.setText(mScreenNum);
            // Asks for microphone access with its explanation strings before init starts the call.
            checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone), getResources().getString(R.string.sobot_microphone_yongtu), 2, 3);
            // needDial true: only a freshly created screen may send a call request.
            init(true);
        }
    }

    /**
     * Looks up the caller's area for a call id and writes it to the header, the customer card and
     * customerAddress. Province "P" with city "C" gives "P-C", either one alone is used as is, and
     * both empty clears the address and hides the header's address and divider. A failed or null
     * result changes nothing.
     */
    private void requestNumber(String callId) {
        zhiChiApi.queueNumberInfo(this, callId, new SobotResultCallBack<CallNumberCity>() {
            @Override
            public void onSuccess(CallNumberCity callNumberCity) {
                if (callNumberCity != null) {
                    String province = "";
                    String city = "";
                    if (!TextUtils.isEmpty(callNumberCity.getAreaProvince())) {
                        province = callNumberCity.getAreaProvince();
                    }
                    if (!TextUtils.isEmpty(callNumberCity.getAreaCity())) {
                        city = callNumberCity.getAreaCity();
                    }
                    if (!TextUtils.isEmpty(province)
                            && !TextUtils.isEmpty(city)) {//省市均不为空
                        tv_address.setText(province + "-" + city);
                        tv_user_card_address.setText(province + "-" + city);
                        customerAddress = province + "-" + city;
                    } else if (!TextUtils.isEmpty(province)) {//省市一个为空值
                        tv_address.setText(province);
                        tv_user_card_address.setText(province);
                        customerAddress = province;
                    } else if (!TextUtils.isEmpty(city)) {//省市一个为空值
                        tv_address.setText(city);
                        tv_user_card_address.setText(city);
                        customerAddress = city;
                    } else {
                        customerAddress = "";
                        v_num_split.setVisibility(View.GONE);
                        tv_address.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    /**
     * Reads the call state from the current intent, then either restores a layout (currentStatus 0
     * to 9) or starts a new call. needDial is true only from initData, so restores through
     * onNewIntent never send a call request.
     */
    private void init(boolean needDial) {
        callType = getIntent().getStringExtra("callType");
        callId = getIntent().getStringExtra("callId");
        customerNick = getIntent().getStringExtra("customerNick");
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        customerAddress = getIntent().getStringExtra("customerAddress");
        customerId = getIntent().getStringExtra("customerId");
        customerPhone = getIntent().getStringExtra("customerPhone");
        privacyNumber = getIntent().getStringExtra("privacyNumber");
        SobotLogUtils.d("====698=customerPhone=" + customerPhone + "===========" + privacyNumber);
        _otherAgentName = getIntent().getStringExtra("_otherAgentName");
        currentCallDuration = getIntent().getLongExtra("currentCallDuration", 0);
        currentUserDuration = getIntent().getLongExtra("currentUserDuration", 0);
        currentThirdDuration = getIntent().getLongExtra("currentThirdDuration", 0);
        mStompMessageID = getIntent().getStringExtra("stompMessageID");
        mStompMessageContent = getIntent().getStringExtra("stompMessageContent");
        inComingcallType = getIntent().getIntExtra("inComingcallType", 0);
        isSpeakerphoneOn = getIntent().getBooleanExtra("isSpeakerphoneOn", false);
        isHoldOn = getIntent().getBooleanExtra("isHoldOn", false);
        isMuteOn = getIntent().getBooleanExtra("isMuteOn", false);
        currentStatus = getIntent().getIntExtra("currentStatus", -1);
        SobotLogUtils.i("currentStatus=======" + currentStatus);
        SobotLogUtils.i("inComingcallType=======" + inComingcallType);
        SobotLogUtils.i("mStompMessageID=======" + mStompMessageID);
        SobotLogUtils.i("mStompMessageContent=======" + mStompMessageContent);
        SobotLogUtils.i("incomimgJsep=======" + incomimgJsep);
        // The area lookup is asynchronous and may finish after the layout below is drawn,
        // overwriting the address text.
        if (!SobotStringUtils.isEmpty(callId)) {
            requestNumber(callId);
        }
        if (currentStatus > -1) {
            // Restore path: the customer lookup is started before the header is filled.
            searchCustomByType();//查询用户信息
            v_num_split.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            // An empty nick becomes the unknown-customer label, which is also what minimize will
            // save next time.
            if (TextUtils.isEmpty(customerNick)) {
                customerNick = getString(R.string.call_unknown_customer);
                mTvNick.setText(getString(R.string.call_unknown_customer));
                tv_user_card_nick.setText(getString(R.string.call_unknown_customer));
            } else {
                mTvNick.setText(customerNick);
                tv_user_card_nick.setText(customerNick);
            }
            // contactName overrides the header only; the customer card keeps customerNick.
            if (!SobotStringUtils.isEmpty(contactName)) {
                mTvNick.setText(contactName);
            }
            if (!TextUtils.isEmpty(customerPhone)) {
                mTvNum.setText(customerPhone);
                tv_user_card_num.setText(customerPhone);
            }
            // An empty restored address hides the address and its divider.
            if (!TextUtils.isEmpty(customerAddress)) {
                tv_address.setText(customerAddress);
                tv_user_card_address.setText(customerAddress);
            } else {
                v_num_split.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
            }
            // Start times back to seconds: a start 90500 ms ago gives 90, since integer division
            // drops the fraction.
            long currentTime = System.currentTimeMillis();
            callDuration = (currentTime - currentCallDuration) / 1000;
            userDuration = (currentTime - currentUserDuration) / 1000;
            thirdDuration = (currentTime - currentThirdDuration) / 1000;
            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);
            // Each status rebuilds its layout; 5 to 7 stack several layout methods in order, so
            // the last one called decides the views they both touch.
            switch (currentStatus) {
                case 0://内部呼入响铃
                    ll_hung_accept.setVisibility(View.VISIBLE);
                    // ringingOrDialing re-parses the saved event and may set currentStatus again;
                    // passing currentCallDuration as the start time keeps the counter running from
                    // the original start.
                    ringingOrDialing(mStompMessageContent, mStompMessageID, currentCallDuration);
                    break;
                case 1://系统呼出
                    ringingOrDialing(mStompMessageContent, mStompMessageID, currentCallDuration);
                    break;
                case 2://被保持窗口
                    // No payload is parsed for status 2, so the header name comes from the
                    // restored _otherAgentName.
                    beingConsultedUI();
                    break;
                case 3://单步转接
                    singleSteptransferUI();
                    break;
                case 4://主消息窗口
                    duringCallUI(callType);
                    break;
                case 5://接收咨询
                    beingConsultedUI();
                    duringCallUI(callType);
                    acceptConsultationUI();
                    break;
                case 6://咨询后会议中
                    beingConsultedUI();
                    duringCallUI(callType);
                    acceptConsultationUI();
                    meetingAfterConsultationUI();
                    break;
                case 7://咨询后转接中
                    beingConsultedUI();
                    duringCallUI(callType);
                    acceptConsultationUI();
                    transferAfterConsultationUI();
                    break;
                case 8://坐席来接你的电话
                    // mStatus is set first because phoneUI copies it into the status text.
                    mStatus = getResources().getString(R.string.sobot_call_ringing);
                    phoneUI();
                    break;
                case 9://强插
                    intrusionUI();
                    break;
            }
            // Earlier callbacks are removed before posting, as in ringingOrDialing.
            mHandler.removeCallbacks(timeRunnable);
            // Zero delay paints the labels at once; the runnable then reschedules itself every
            // second.
            mHandler.postDelayed(timeRunnable, 0);
            //恢复之前的状态
            if (isSpeakerphoneOn) {
                // Only the visuals are restored here; no request is sent, and the restored flags
                // carry the state for the next toggle.
                tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            if (isHoldOn) {
                //通话保持
                Drawable drawable = getResources().getDrawable(R.drawable.icon_hold_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_hold.setCompoundDrawables(null, drawable, null, null);
                tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            if (isMuteOn) {
                //静音
                Drawable drawable = getResources().getDrawable(R.drawable.icon_mute_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_mute.setCompoundDrawables(null, drawable, null, null);
                tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
        } else {
            // New-call path, used when no status was restored.
            if (isCall) {
                //前期判断如果当前正忙禁止拨打
                String loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
                // Second busy check: state "4" toasts and returns before callout, which also skips
                // auto-answer below.
                if (loginStatus.equals("4")) {//座席已置忙
                    SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_error_switch_status));
                    return;
                }
                //拨打电话
                callout(needDial);
            } else {
                //来电答复
                initCallInData();
            }
            // Auto-answer runs right after setup, using the incomimgJsep read from the intent.
            if (isAutoAccept) {//自动应答
                accept();
            }
        }
    }

    /**
     * 接受长连接消息通道消息
     */
    private void receiveStompMsg() {
        // Registers two observers bound to this screen's lifecycle. The reconnect-end observer
        // closes the screen on value 7; the event observer maps each event id to a currentStatus
        // and layout, or closes the screen.
        stompReConnectEndObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == 7) {
                    SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_stomp_reconnect_tip));
                    finish();
                }
            }
        };
        SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end", Integer.class).observe(this, stompReConnectEndObserver);
        // Sticky, so on registration the latest posted event is delivered at once.
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeSticky(this, new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel o) {
                if (o != null) {
                    SobotLogUtils.i("CallStatusActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(o.getStompMessageID()));
                    String stompMessageID = SobotStringUtils.checkStringIsNull(o.getStompMessageID());
                    String stompMessageContent = SobotStringUtils.checkStringIsNull(o.getStompMessageContent());
                    String statusInfo = SobotStringUtils.checkStringIsNull(o.getAgentStatusInfo());
                    String statusCallInfo = SobotStringUtils.checkStringIsNull(o.getAgentCallStatusInfo());
                    String clientType = SobotStringUtils.checkStringIsNull(o.getClientType());
                    String retMsg = SobotStringUtils.checkStringIsNull(o.getRetMsg());
                    // Events missing an id or content are ignored and do not replace the stored
                    // message.
                    if (TextUtils.isEmpty(stompMessageContent) || TextUtils.isEmpty(stompMessageID)) {
                        return;
                    }
                    mStompMessageID = stompMessageID;
                    mStompMessageContent = stompMessageContent;
                    // Ringing and dialing share one handler; passing 0 starts the counter at zero.
                    if ("EventRinging".equals(stompMessageID) ||
                            "EventDialing".equals(stompMessageID)) {//摘机响铃
                        ringingOrDialing(stompMessageContent, stompMessageID, 0);
                    } else if ("EventWebSocketSession".equals(stompMessageID)) {//坐席签入/签出成功/异常事件
                        // Only client type "SysAppAndroid" is handled; any other session event
                        // closes the screen. The state is workStatus when set, else agentState:
                        // "5" and "6" change nothing, "7" and "8" switch to the in-call layout as
                        // status 4, and anything else, including an empty state or unparsable
                        // info, closes the screen.
                        if ("SysAppAndroid".equals(clientType)) {
                            if (!TextUtils.isEmpty(statusInfo)) {
                                SobotAgentStatusInfo agentStatusInfo = SobotGsonUtil.jsonToBean(statusInfo, SobotAgentStatusInfo.class);
                                if (agentStatusInfo != null) {
                                    String state = "";
                                    if (!SobotStringUtils.isEmpty(agentStatusInfo.getWorkStatus())) {
                                        state = agentStatusInfo.getWorkStatus();
                                    } else {
                                        state = agentStatusInfo.getAgentState();
                                    }
                                    if (!SobotStringUtils.isEmpty(state)) {
                                        //状态为5、6时不处理
                                        if (!"5".equals(state) && !"6".equals(state)) {
                                            if ("7".equals(state) || "8".equals(state)) {
                                                if (!TextUtils.isEmpty(statusCallInfo)) {
                                                    SobotCallStatusEntity agentStatusInfo1 = SobotGsonUtil.jsonToBean(statusCallInfo, SobotCallStatusEntity.class);
                                                    if (agentStatusInfo1 == null) {
                                                        finish();
                                                    }
                                                } else {
                                                    finish();
                                                }
                                                currentStatus = 4;//主消息窗口
                                                duringCallUI(callType);
                                            } else {
                                                finish();
                                            }
                                        }
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            finish();
                        }
                    } else if ("EventEstablished".equals(stompMessageID)) {//呼叫已接通
                        // Connected: all three counters restart at 00:00 and the layout becomes
                        // status 4, or 5 when the payload's role is ConsultBy.
                        currentStatus = 4;//主消息窗口
                        callDuration = 0;
                        userDuration = 0;
                        thirdDuration = 0;
                        SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (callEvent != null) {
                            callType = callEvent.getCallType();
                            callId = callEvent.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);//请求地区
                            }
                            duringCallUI(callType);
                            //判断第三方是否是咨询来的坐席
                            String otherDNRole = callEvent.getOtherDNRole();
                            Map<String, String> attachedData = callEvent.getAttachedData();
                            // Reset before reading so a name from an earlier leg is not reused
                            // when the payload has none.
                            _otherAgentName = "";
                            if (attachedData != null) {
                                for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                    if ("_otherAgentName".equals(entry.getKey())) {
                                        _otherAgentName = entry.getValue();
                                    }

                                }
                            }
                            // The ConsultBy role replaces the in-call layout with the consultation
                            // cards and restarts the third-party counter.
                            if (!TextUtils.isEmpty(otherDNRole)) {
                                if (otherDNRole.equals(SobotTMCallStage.ConsultBy.getValue())) {//咨询中
                                    mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
                                    currentStatus = 5;//接收咨询
                                    thirdDuration = 0;
                                    acceptConsultationUI();
                                }
                            }
                        }
                    } else if ("EventAgentConnectionChanged".equals(stompMessageID)) {//坐席连接断开
                        finish();
                    } else if ("EventPartyError".equals(stompMessageID)) {//呼叫坐席分机异常事件
                        SobotEventAgentLogin callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (callEvent != null && !SobotStringUtils.isEmpty(callEvent.getErrorCode())) {
                            // String.contains on the listed text: a code appearing in it, such as
                            // 302005, leaves the screen open and any other code closes it. A
                            // missing code or unparsable body also leaves it open.
                            if (!"302005, 301029, 301033, 301034".contains(callEvent.getErrorCode())) {
                                finish();
                            }
                        }
                    } else if ("EventAgentError".equals(stompMessageID)) {//呼叫坐席分机异常事件
                        SobotEventAgentLogin callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (callEvent != null && !SobotStringUtils.isEmpty(callEvent.getErrorCode())) {
                            // Closes only when the code occurs within "302006"; empty codes and
                            // unparsable bodies leave the screen open.
                            if ("302006".contains(callEvent.getErrorCode())) {
                                finish();
                            }
                        }
                    } else if ("EventReleased".equals(stompMessageID)) {//呼叫释放
                        // Closes one second after release through its own Handler, which
                        // onDestroy's removeCallbacks on mHandler does not touch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else if ("EventPartyChanged".equals(stompMessageID)) {//呼叫对象变更
                        // Consult cards are hidden first; the ConferenceBy role moves to status 6
                        // and TransferBy to status 7, each with its own toast.
                        ll_seats.setVisibility(View.GONE);
                        tv_consult_you.setVisibility(View.GONE);
                        SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (callEvent != null) {
                            callId = callEvent.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);//请求地区
                            }
                            String otherDNRole = callEvent.getThirdDNRole();
                            if (!TextUtils.isEmpty(otherDNRole)) {
                                if (otherDNRole.equals(SobotTMCallStage.ConferenceBy.getValue())) {//进入会议
                                    currentStatus = 6;//咨询后会议中
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_add_third_party));
                                    meetingAfterConsultationUI();
                                }
                                if (otherDNRole.equals(SobotTMCallStage.TransferBy.getValue())) {//进入转接
                                    currentStatus = 7;//咨询后转接中
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_transfer_to_you));
                                    transferAfterConsultationUI();
                                }
                            }
                        }
                    } else if ("EventPartyDeleted".equals(stompMessageID)) {//对象离开
                        // DeletedBy moves to status 7 like a transfer; BargeinTo sets status 4 and
                        // draws the transfer layout, which shows the customer header and full
                        // controls.
                        ll_seats.setVisibility(View.GONE);
                        tv_consult_you.setVisibility(View.GONE);
                        SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (callEvent != null) {
                            callId = callEvent.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);//请求地区
                            }
                            String otherDNRole = callEvent.getThirdDNRole();
                            if (!TextUtils.isEmpty(otherDNRole)) {
                                if (otherDNRole.equals(SobotTMCallStage.DeletedBy.getValue())) {
                                    currentStatus = 7;//咨询后转接中
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_transfer_to_you));
                                    transferAfterConsultationUI();
                                } else if (otherDNRole.equals(SobotTMCallStage.BargeinTo.getValue())) {
                                    //强插挂断
                                    currentStatus = 4;//主消息窗口
                                    transferAfterConsultationUI();
                                }
                            }
                        }
                    } else if ("EventSystemError".equals(stompMessageID)) {//系统错误
                        // The retMsg toast uses the application context, so it stays visible while
                        // the screen closes right after.
                        if (!SobotStringUtils.isEmpty(retMsg)) {
                            SobotToastUtil.showToast(getApplicationContext(), retMsg);
                        }
                        finish();
                    } else if ("EventDialOriginated".equals(stompMessageID)) {//呼叫座席分机呼叫成功
                        SobotTMJanusSipPhoneUtils.callRingin(SobotTMStatusActivity.this);
                    } else if ("EventPartyAdded".equals(stompMessageID)) {//呼叫对象添加、强插、会议
                        // Status 9 and the third-party counter reset apply even when the body does
                        // not parse; only the other agent's name depends on it.
                        SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (callEvent != null) {
                            Map<String, String> attachedData = callEvent.getAttachedData();
                            if (attachedData != null) {
                                for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                    if ("_otherAgentName".equals(entry.getKey())) {
                                        _otherAgentName = entry.getValue();
                                    }

                                }
                            }
                        }
                        thirdDuration = 0;
                        currentStatus = 9;//强插
                        intrusionUI();
                    } else if ("EventAgentLogout".equals(stompMessageID)) {//坐席签出
                        finish();
                    }
                }
            }


        });
    }


    /**
     * Sets up the outbound layout in every case; the parameter, not the field of the same name,
     * decides whether a call request is sent, and nothing is sent when serviceVo is null.
     */
    private void callout(boolean isCall) {
        tv_phone_call_you.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Mode 3 disables speakerphone for this call.
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
        if (serviceVo != null && isCall) {
            if (!TextUtils.isEmpty(mScreenNum)) {
                // Task calls go through taskCall with recordId and campaignId; success only toasts
                // any returned text and the layout then waits for events, while failure toasts the
                // message, or a network error when it is empty, and closes.
                if (!SobotStringUtils.isEmpty(recordId) && !SobotStringUtils.isEmpty(campaignId)) {//外呼任务拨打电话
                    zhiChiApi.taskCall(this, this, recordId, campaignId, new SobotResultCallBack<String>() {
                        @Override
                        public void onSuccess(String sobotCallEntry) {
                            if (!SobotStringUtils.isEmpty(sobotCallEntry)) {
                                SobotToastUtil.showCustomToast(SobotTMStatusActivity.this, sobotCallEntry);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String s) {
                            SobotToastUtil.showCustomToast(SobotTMStatusActivity.this, SobotStringUtils.isEmpty(s) ? SobotTMStatusActivity.this.getString(R.string.sobot_call_net_error_string) : s);
                            finish();
                        }
                    });

                } else {//普通列表内容点击拨打电话
                    // Plain calls build a RequestMakeCall message by string concatenation. With
                    // shown number A and raw number B, otherDN becomes B and a userData line
                    // holding {"privacyNumber": B} is inserted before creationTime; with no raw
                    // number otherDN is A and no userData line appears. referenceID and
                    // creationTime share one millisecond value.
                    String otherDN = mScreenNum;
                    String userSelectJson = "";
                    //有原号码时以原号码外呼，并作为隐私号传递
                    if (!TextUtils.isEmpty(mNum)) {
                        otherDN = mNum;
                        Map<String, String> userSelectMap = new HashMap<>();
                        userSelectMap.put("privacyNumber", otherDN);
                        userSelectJson = "    \"userData\": " + SobotGsonUtil.beanToJson(userSelectMap) + ",\n";
                    }
                    String referenceId = System.currentTimeMillis() + "";
                    SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", "{\n" +
                            "    \"messageID\": \"RequestMakeCall\",\n" +
                            "    \"referenceID\": " + referenceId + "," +
                            "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                            "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                            "    \"agentType\": \"1\",\n" +
                            "    \"otherDN\": \"" + otherDN + "\",\n" + userSelectJson +
                            "    \"creationTime\": " + referenceId + "\n" +
                            "}\n").subscribe();
                }
            } else {
                // Nothing to dial: toast and close.
                SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_call_error1_hint));
                finish();
            }
        }
    }

    /**
     * 初始化来电数据
     */
    protected void initCallInData() {
        //获取到坐席电话信息
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Only system inbound calls (inComingcallType 1) are set up here. An established event
        // goes straight to the in-call layout with the counter restarting; any other id is treated
        // as ringing, timed from callDurationStart. Other types leave the screen for the event
        // observer to fill.
        mStompMessageID = getIntent().getStringExtra("stompMessageID");
        mStompMessageContent = getIntent().getStringExtra("stompMessageContent");
        inComingcallType = getIntent().getIntExtra("inComingcallType", 0);

        // 内部坐席到坐席呼叫 0 ，系统外线呼入 1
        if (inComingcallType == 1) {
            if (!SobotStringUtils.isEmpty(mStompMessageID) && !SobotStringUtils.isEmpty(mStompMessageID)) {
                if ("EventEstablished".equals(mStompMessageID)) {
                    // phoneUI runs first to fill the header; duringCallUI then replaces the
                    // buttons and status with the in-call version.
                    phoneUI();
                    currentStatus = 4;//主消息窗口
                    duringCallUI(callType);
                    if (timeRunnable != null) {
                        mHandler.removeCallbacks(timeRunnable);
                        mHandler.postDelayed(timeRunnable, 10);
                    }
                } else {
                    ringingOrDialing(mStompMessageContent, mStompMessageID, callDurationStart);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Any incoming-call floating notice is removed once this screen comes to the front, before
        // super.onResume.
        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
            SobotFloatWindow.destroy("call_float_incoming_notice");
            SobotLogUtils.i("----------onResume-------销毁浮窗来电-");
        }

        super.onResume();
    }

    /**
     * 应答
     */
    public void accept() {
        // Answers through SIP with incomimgJsep and hides the answer and reject row at once. The
        // accept icon is dimmed for 2000 ms; the in-call layout itself waits for the connected
        // event.
        callRunning = true;
        SobotTMSipUtils.accept(this, incomimgJsep);
        ll_hung_accept.setVisibility(View.GONE);
        iv_accept.setAlpha(0.5f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_accept.setAlpha(1f);
            }
        }, 2000);
    }


    /**
     * 挂断
     */
    public void hangUp() {
        // With the event channel connected, rejection is requested through SobotTMOpenApi;
        // otherwise the SIP layer hangs up directly. The screen closes either way without waiting
        // for a result.
        if (SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            SobotTMOpenApi.rejectCall(getSobotBaseActivity(), null);
        } else {
            SobotTMSipUtils.hangUp();
        }
        callRunning = false;
        finish();
    }


    /**
     * Back never ends the call; it minimizes through closeBack or asks for overlay permission.
     */
    @Override
    public void onBackPressed() {
        closeBack();//物理返回键
    }

    // formatCallTimeDuration计算通话时长
    public static String formatCallTimeDuration(long diff) {
        // Formats seconds as mm:ss, or hh:mm:ss from one hour up: 65 gives "01:05", 3725 gives
        // "01:02:05", zero and negatives give "00:00", and hours past 99 print more digits, so
        // 360000 gives "100:00:00".
        if (diff <= 0) {
            return "00:00";
        }
        StringBuffer sb = new StringBuffer();
        long hour = 0;
        long min = diff / 60; // 单位：分。总分钟
        hour = min / 60; // 单位：小时
        long minutes = min % 60;// 除去时间部分还剩的分钟
        long seconds = diff % 60;// 除去时间部分
        if (hour <= 0) {
            sb.append(String.format("%02d", minutes)).append(':').append(String.format("%02d", seconds));
        } else {
            sb.append(String.format("%02d", hour)).append(':').append(String.format("%02d", minutes))
                    .append(':').append(String.format("%02d", seconds));
        }
        return sb.toString();
    }

    /**
     * Reschedules itself first and then renders; each counter is shown before it is incremented,
     * so a counter of 0 shows "00:00" now and "00:01" a second later. With mStatus empty the
     * status line is blank. Only removeCallbacks on mHandler stops it.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 1000);
            tv_user_card_time.setText(formatCallTimeDuration(userDuration++));
            tv_seats_time.setText(formatCallTimeDuration(thirdDuration++));
            mTvStatus.setText(TextUtils.isEmpty(mStatus) ? "" : mStatus + " " + formatCallTimeDuration(callDuration++));
        }
    };

    /**
     * Stops the home watcher and the ticking timer and removes the reconnect observer; nothing
     * here hangs up the call.
     */
    @Override
    protected void onDestroy() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(timeRunnable);
        }
        if (stompReConnectEndObserver != null) {
            SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end", String.class).removeObserver(stompReConnectEndObserver);
        }
        super.onDestroy();
    }

    /**
     * 摘机响铃
     */
    private void ringingOrDialing(String stompMessageContent, String stompMessageID, long startTime) {
        // Sets up a ringing or dialing screen from one event. Later checks override earlier ones:
        // the id gives 0 or 1, a ConsultBy role gives 2, a TransferBy third role gives 3, call
        // type Internal gives 0, and mode 3 gives 8 with phoneUI, so with a parsed body in mode 3
        // the screen always ends on status 8.
        mStatus = getResources().getString(R.string.sobot_call_ringing);
        // startTime is epoch milliseconds: one 4500 ms in the past gives 4 seconds; zero or less
        // starts at zero.
        if (startTime > 0) {
            callDuration = (System.currentTimeMillis() - startTime) / 1000;
        } else {
            callDuration = 0;
        }
        userDuration = 0;
        thirdDuration = 0;
        // EventRinging shows the answer and reject row; any other id is treated as dialing and
        // shows the call menu.
        if ("EventRinging".equals(stompMessageID)) {//摘机响铃
            currentStatus = 0;//内部呼入
            ll_hung_accept.setVisibility(View.VISIBLE);
        } else {//呼出
            currentStatus = 1;//系统呼出
            tv_phone_call_you.setVisibility(View.GONE);
            ll_hung_accept.setVisibility(View.GONE);
            ll_meau.setVisibility(View.VISIBLE);
        }
        // Removing before posting keeps a new event from leaving two copies of the timer running.
        if (timeRunnable != null) {
            mHandler.removeCallbacks(timeRunnable);
            mHandler.postDelayed(timeRunnable, 10);
        }
        SobotCallEvent callEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
        if (callEvent != null) {
            callType = callEvent.getCallType();
            callId = callEvent.getCallID();
            if (!SobotStringUtils.isEmpty(callId)) {
                requestNumber(callId);//请求地区
            }
            String customerProvince = "";
            String customerCity = "";
            // Cleared before reading so values from an earlier call do not leak into this one.
            customerNick = "";
            customerId = "";
            _otherAgentName = "";
            privacyNumber = "";
            Map<String, String> attachedData = callEvent.getAttachedData();
            if (attachedData != null) {
                for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                    if ("customerProvince".equals(entry.getKey())) {
                        customerProvince = entry.getValue();
                    }
                    if ("customerCity".equals(entry.getKey())) {
                        customerCity = entry.getValue();
                    }
                    if ("customerNick".equals(entry.getKey())) {
                        customerNick = entry.getValue();
                    }
                    if ("customerId".equals(entry.getKey())) {
                        customerId = entry.getValue();
                    }
                    if ("_otherAgentName".equals(entry.getKey())) {
                        _otherAgentName = entry.getValue();
                    }
                    if ("_thirdAgentName".equals(entry.getKey())) {
                        _thirdAgentName = entry.getValue();
                    }
                    if ("privacyNumber".equals(entry.getKey())) {
                        privacyNumber = entry.getValue();
                    }
                }
            }
            v_num_split.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            // contactName wins; otherwise an empty nick becomes the unknown-customer label.
            if (!SobotStringUtils.isEmpty(contactName)) {
                mTvNick.setText(contactName);
            } else {
                if (TextUtils.isEmpty(customerNick)) {
                    customerNick = getString(R.string.call_unknown_customer);
                    mTvNick.setText(getString(R.string.call_unknown_customer));
                    tv_user_card_nick.setText(getString(R.string.call_unknown_customer));
                } else {
                    mTvNick.setText(customerNick);
                    tv_user_card_nick.setText(customerNick);
                    tv_user_info.setText(getString(R.string.call_str_user_info));
                }
            }
            if (!SobotStringUtils.isEmpty(recordId)) {
                tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
                tv_follow_up_records.setText(getResources().getString(R.string.call_str_task_summary));
            }
            // otherDN becomes the shown number and customerPhone, which searchCustomByType later
            // uses.
            if (!TextUtils.isEmpty(callEvent.getOtherDN())) {
                mTvNum.setText(callEvent.getOtherDN());
                tv_user_card_num.setText(callEvent.getOtherDN());
                customerPhone = callEvent.getOtherDN();
            }
            // Same combining rules as requestNumber, using province and city from the attached
            // data.
            if (!TextUtils.isEmpty(customerProvince)
                    && !TextUtils.isEmpty(customerCity)) {//省市均不为空
                tv_address.setText(customerProvince + "-" + customerCity);
                tv_user_card_address.setText(customerProvince + "-" + customerCity);
                customerAddress = customerProvince + "-" + customerCity;
            } else if (!TextUtils.isEmpty(customerProvince)) {//省市一个为空值
                tv_address.setText(customerProvince);
                tv_user_card_address.setText(customerProvince);
                customerAddress = customerProvince;
            } else if (!TextUtils.isEmpty(customerCity)) {//省市一个为空值
                tv_address.setText(customerCity);
                tv_user_card_address.setText(customerCity);
                customerAddress = customerCity;
            } else {//省市都为空值
                customerAddress = "";
                v_num_split.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
            }
            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);
            String otherDNRole = callEvent.getOtherDNRole();
            String thirdDNRole = callEvent.getThirdDNRole();
            if (!TextUtils.isEmpty(otherDNRole)) {
                if (otherDNRole.equals(SobotTMCallStage.ConsultBy.getValue())) {//咨询中
                    currentStatus = 2;//被保持窗口
                    beingConsultedUI();
                    // When consulted, the header number becomes the third party's.
                    if (!TextUtils.isEmpty(callEvent.getThirdDN())) {
                        mTvNum.setText(callEvent.getThirdDN());
                        tv_user_card_num.setText(callEvent.getThirdDN());
                        customerPhone = callEvent.getThirdDN();
                    }
                }
            }
            if (!TextUtils.isEmpty(thirdDNRole)) {
                if (thirdDNRole.equals(SobotTMCallStage.TransferBy.getValue())) {//转接中
                    currentStatus = 3;//单步转接
                    singleSteptransferUI();
                }
            }

            // Internal calls return to status 0 and the internal layout even after a consult or
            // transfer match above.
            if ("Internal".equals(SobotStringUtils.checkStringIsNull(callEvent.getCallType()))) {
                currentStatus = 0;//内部呼入
                internalCallUI(callType);
            }
            // Re-read here so a changed mode applies to each new ringing event.
            callWay = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type", 3);
            if (callWay == 3) {//呼入直接调整到坐席电话
                currentStatus = 8;
                phoneUI();
                customerPhone = SobotStringUtils.checkStringIsNull(callEvent.getOtherDN());
                mTvNum.setText(customerPhone);
            }
            searchCustomByType();//查询用户信息
        }
        //判断是否有权限显示跟进记录
        if (CallPermissionManager.isHasPermission("scc-thxq-gjjl")) {
            // The follow-up button follows its permission key and is forced visible in task mode.
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_follow_up_records.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        //判断是否有呼叫任务可以显示呼叫任务信息
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 内部呼入，内呼界面UI
     */
    private void internalCallUI(String callType) {
        // Internal-call ringing layout: the other agent's name in the header, no address, no menu,
        // the answer and reject row visible and the summary row hidden. Does nothing unless
        // callType is "Internal".
        if ("Internal".equals(SobotStringUtils.checkStringIsNull(callType))) {
            mStatus = getResources().getString(R.string.sobot_call_ringing);
            tv_phone_call_you.setVisibility(View.GONE);
            tv_transfer_from_nick.setText(getString(R.string.sobot_custom_tnternal_call));
            tv_transfer_from_nick.setVisibility(View.VISIBLE);
            tv_consult_you.setVisibility(View.GONE);
            mTvNick.setVisibility(View.VISIBLE);
            mTvNick.setText(_otherAgentName);
            mTvNum.setVisibility(View.VISIBLE);
            v_num_split.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);
            ll_meau.setVisibility(View.GONE);
            ll_hung_accept.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.GONE);
            ll_follow_up_records.setVisibility(View.GONE);
            ll_userinfo_summary_bg.setVisibility(View.GONE);
        }
    }

    /**
     * 正在通话中
     */
    private void duringCallUI(String callType) {
        // Two-party in-call layout. The separator is set by one permission key and then again by
        // the follow-up key, so the follow-up key and task mode decide its final state. Mute is
        // enabled with its off icon; internal calls grey out hold and keypad, other calls enable
        // them.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_transfer_from_nick.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        mTvStatus.setText(mStatus);
        ll_meau.setVisibility(View.VISIBLE);
        //按新增客户权限显示分隔线
        if (CallPermissionManager.isHasPermission("scc-thxq-xzkh")) {
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            v_service_summary_split.setVisibility(View.GONE);
        }
        //判断是否有权限显示跟进记录
        if (CallPermissionManager.isHasPermission("scc-thxq-gjjl")) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_follow_up_records.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        //判断是否有呼叫任务可以显示呼叫任务信息
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }

        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));

        // Internal calls hide the summary row and show the internal label with the other agent's
        // name.
        if ("Internal".equals(SobotStringUtils.checkStringIsNull(callType))) {//判断内呼
            ll_userinfo_summary_bg.setVisibility(View.GONE);
            tv_transfer_from_nick.setText(getString(R.string.sobot_custom_tnternal_call));
            tv_transfer_from_nick.setVisibility(View.VISIBLE);
            mTvNick.setVisibility(View.VISIBLE);
            mTvNick.setText(_otherAgentName);
            tv_hold.setClickable(false);
            tv_hold.setEnabled(false);
            Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold_disable);
            drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hold.setCompoundDrawables(null, drawable1, null, null);
            tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_keyword.setClickable(false);
            tv_keyword.setEnabled(false);
            tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        } else {
            tv_hold.setClickable(true);
            tv_hold.setEnabled(true);
            Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold);
            drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hold.setCompoundDrawables(null, drawable1, null, null);
            tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            tv_keyword.setClickable(true);
            tv_keyword.setEnabled(true);
            tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        }
        if (callWay == 3) {

            //禁用免提
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 接听来电，坐席来接你的电话(外部呼入）
     */
    private void phoneUI() {
        // Layout for a call routed to the agent's own phone: header from customerNick,
        // customerPhone and customerAddress, no menu, no answer buttons, speakerphone disabled.
        // Callers must set mStatus first, since it is copied into the status text.
        tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_on_speakerphone.setClickable(false);
        tv_on_speakerphone.setEnabled(false);
        tv_phone_call_you.setVisibility(View.VISIBLE);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(customerNick);
        mTvNum.setVisibility(View.VISIBLE);
        mTvNum.setText(customerPhone);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        tv_address.setText(customerAddress);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(mStatus);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        tv_phone_call_you.setVisibility(View.VISIBLE);
        //判断是否有权限显示跟进记录
        if (CallPermissionManager.isHasPermission("scc-thxq-gjjl")) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_follow_up_records.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        //判断是否有呼叫任务可以显示呼叫任务信息
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 正被第三方咨询中
     */
    private void beingConsultedUI() {
        // Layout while another agent consults this one: header shows _otherAgentName without
        // number or address, the customer card is marked as kept, the answer and reject row is
        // visible, and the menu and follow-up are hidden.
        tv_phone_call_you.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.VISIBLE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(_otherAgentName);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        tv_user_card_status.setText(getString(R.string.sobot_custom_keeping));
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_follow_up_records.setVisibility(View.GONE);
    }

    /**
     * 单步转接UI
     */
    private void singleSteptransferUI() {
        // Transfer ringing layout: the header label reads the transfer-from text, a full-width
        // colon and _thirdAgentName; the name line keeps whatever text it already had, and the
        // answer and reject row is shown.
        tv_phone_call_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setText(getString(R.string.call_transfer_from) + "：" + _thirdAgentName);
        tv_transfer_from_nick.setVisibility(View.VISIBLE);
        tv_consult_you.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNum.setVisibility(View.VISIBLE);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.VISIBLE);
        if (callWay == 3) {//呼入直接调整到坐席电话
            //禁用免提
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 接受咨询
     */
    private void acceptConsultationUI() {
        // Consultation layout: header hidden, customer card marked as kept, seat card showing the
        // consulting agent, exit text shown. Mute is enabled, hold and keypad are greyed out, and
        // speakerphone is left as it was.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        ll_user_card.setVisibility(View.VISIBLE);
        tv_user_card_status.setText(getString(R.string.sobot_custom_keeping));
        ll_seats.setVisibility(View.VISIBLE);
        tv_seats_nick.setText(TextUtils.isEmpty(_otherAgentName) ? "" : _otherAgentName);
        tv_seats_status.setText(getString(R.string.call_consult));
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_follow_up_records.setVisibility(View.GONE);
        tv_exit.setVisibility(View.VISIBLE);
        iv_exit.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold_disable);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, drawable1, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
    }

    /**
     * 咨询后会议中
     */
    private void meetingAfterConsultationUI() {
        // Conference layout: customer and seat cards both marked as third party with their label
        // colours, exit text shown, mute enabled, hold and keypad disabled, speakerphone disabled
        // in mode 3.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_seats.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_follow_up_records.setVisibility(View.GONE);
        tv_user_card_status.setText(getString(R.string.call_third_party));
        tv_user_card_status.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
        tv_user_card_time.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_user_card_nick.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_seats_status.setText(getString(R.string.call_third_party));
        tv_seats_nick.setText(_otherAgentName);
        tv_exit.setVisibility(View.VISIBLE);
        iv_exit.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold_disable);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, drawable1, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        if (callWay == 3) {//呼入直接调整到坐席电话
            //禁用免提
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 强插
     */
    private void intrusionUI() {
        // Same cards and controls as the conference layout, but the exit icon is shown in place of
        // the exit text.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_seats.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_follow_up_records.setVisibility(View.GONE);
        tv_user_card_status.setText(getString(R.string.call_third_party));
        tv_user_card_status.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
        tv_user_card_time.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_user_card_nick.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_seats_status.setText(getString(R.string.call_third_party));
        tv_seats_nick.setText(_otherAgentName);
        tv_exit.setVisibility(View.GONE);
        iv_exit.setVisibility(View.VISIBLE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold_disable);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, drawable1, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        if (callWay == 3) {//呼入直接调整到坐席电话
            //禁用免提
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 咨询后转接中
     */
    private void transferAfterConsultationUI() {
        // Returns to a two-party view after a transfer: customer header restored from customerNick
        // and customerPhone, cards hidden, mute, hold and keypad all enabled. It ignores callType
        // and task mode when setting the follow-up button.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_transfer_from_nick.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(customerNick);
        mTvNum.setVisibility(View.VISIBLE);
        mTvNum.setText(customerPhone);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        //按新增客户权限显示分隔线
        if (CallPermissionManager.isHasPermission("scc-thxq-xzkh")) {
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            v_service_summary_split.setVisibility(View.GONE);
        }
        //判断是否有权限显示跟进记录
        if (CallPermissionManager.isHasPermission("scc-thxq-gjjl")) {
            ll_follow_up_records.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_follow_up_records.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        tv_exit.setVisibility(View.GONE);
        iv_exit.setVisibility(View.VISIBLE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(true);
        tv_hold.setEnabled(true);
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_hold);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, drawable1, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_keyword.setClickable(true);
        tv_keyword.setEnabled(true);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        if (callWay == 3) {//呼入直接调整到坐席电话
            //禁用免提
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 查询用户信息
     */
    protected void searchCustomByType() {
        // Decides the user-info button and userInfoType. Task mode only relabels; a known
        // customerId gives type 1 without a request; otherwise a search by privacyNumber, or by
        // customerPhone when that is empty, gives 0 for no match, 1 for one and 2 for several.
        // With neither number nothing happens and userInfoType keeps its value.
        if (!SobotStringUtils.isEmpty(recordId)) {//外呼任务相关
            tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_user_info.setCompoundDrawables(drawable, null, null, null);
            tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
            tv_follow_up_records.setText(getResources().getString(R.string.call_str_task_summary));
        } else {
            if (!TextUtils.isEmpty(customerId)) {//通过id查的
                //判断是否有权限显示客户信息
                if (CallPermissionManager.isHasPermission("scc-thxq-khxx")) {
                    ll_user_info.setVisibility(View.VISIBLE);
                } else {
                    ll_user_info.setVisibility(View.GONE);
                }
                tv_user_info.setText(getString(R.string.call_str_user_info));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_user_info.setCompoundDrawables(drawable, null, null, null);
                tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
                userInfoType = 1;
            } else if (!TextUtils.isEmpty(customerPhone) || !TextUtils.isEmpty(privacyNumber)) {//通过电话号码或加密号码去查
                String num = customerPhone;
                if (!TextUtils.isEmpty(privacyNumber)) {
                    num = privacyNumber;
                }
                // Failures and a null list leave the button and userInfoType unchanged; the result
                // arrives later, so a detail tap before it passes the previous type.
                zhiChiApi.searchCustom(getSobotBaseActivity(), "4", num, new SobotResultCallBack<List<SobotTMCustomerModel>>() {
                    @Override
                    public void onSuccess(List<SobotTMCustomerModel> sobotCustomerModels) {
                        if (sobotCustomerModels != null) {
                            if (sobotCustomerModels.size() == 0) {//新用户
                                //判断是否有权限显示客户信息
                                if (CallPermissionManager.isHasPermission("scc-thxq-xzkh")) {
                                    ll_user_info.setVisibility(View.VISIBLE);
                                } else {
                                    ll_user_info.setVisibility(View.GONE);
                                }
                                tv_user_info.setText(getString(R.string.call_str_new_customer));
                                Drawable drawable = getResources().getDrawable(R.drawable.call_icon_new_customer);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_user_info.setCompoundDrawables(drawable, null, null, null);
                                tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                                userInfoType = 0;
                            } else if (sobotCustomerModels.size() == 1) {//查联老用户
                                //判断是否有权限显示客户信息
                                if (CallPermissionManager.isHasPermission("scc-thxq-khxx")) {
                                    ll_user_info.setVisibility(View.VISIBLE);
                                } else {
                                    ll_user_info.setVisibility(View.GONE);
                                }
                                tv_user_info.setText(getString(R.string.call_str_user_info));
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_user_info.setCompoundDrawables(drawable, null, null, null);
                                tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
                                userInfoType = 1;
                            } else if (sobotCustomerModels.size() > 1) {//查询关联用户
                                //判断是否有权限显示客户信息
                                if (CallPermissionManager.isHasPermission("scc-thxq-glkh")) {
                                    ll_user_info.setVisibility(View.VISIBLE);
                                } else {
                                    ll_user_info.setVisibility(View.GONE);
                                }
                                Drawable drawable = getResources().getDrawable(R.drawable.call_icon_relevance);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tv_user_info.setCompoundDrawables(drawable, null, null, null);
                                tv_user_info.setText(getString(R.string.call_str_relevance));
                                tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                                userInfoType = 2;
                            }
                        }
                    }


                    @Override
                    public void onFailure(Exception e, String s) {

                    }
                });
            }
        }
    }
}
