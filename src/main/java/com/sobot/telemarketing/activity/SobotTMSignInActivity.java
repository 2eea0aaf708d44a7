/*
 * Lets an agent choose a line status, an answer mode (2 for the app, 3 for a phone), a mobile
 * number and an extension, then signs the agent in over one of two paths. initData requests the
 * extension list and the supported answer modes, fills the views from the replies and caches the
 * extension's SIP credentials in shared preferences. clickLogin checks the choice, saves the
 * inputs and, after a delay, either registers a SIP account through the Janus client (mode 2) or
 * sends a login request over STOMP (mode 3). A subscription made in onCreate hides the progress
 * dialog on any STOMP message and closes the page on a login, ready or not-ready event. The
 * dialogs, the server callbacks and the login path share curType, curStatus, statusTypeName and
 * the cached credentials.
 */
package com.sobot.telemarketing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.PhoneType;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMDialogUtils;
import com.sobot.telemarketing.dialog.SobotTMExtDialog;
import com.sobot.telemarketing.dialog.SobotTMGroupDialog;
import com.sobot.telemarketing.dialog.SobotTMLoginStatusDialog;
import com.sobot.telemarketing.dialog.SobotTMLoginTypeDialog;
import com.sobot.telemarketing.dialog.SobotTMPhoneDialog;
import com.sobot.telemarketing.dialog.SobotTMTipDialog;
import com.sobot.telemarketing.listener.SobotTMPhoneStatusListener;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.model.SobotTMAgentEntity;
import com.sobot.telemarketing.service.SobotTMJanusService;
import com.sobot.telemarketing.sip.SobotTMSipUtils;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电销坐席签入页面
 */
public class SobotTMSignInActivity extends SobotTMBaseActivity implements View.OnClickListener {

    private TextView tv_state;
    private TextView tv_type;
    private TextView tv_mobile;
    private TextView tv_ext_num;
    private CheckBox cb_offline_unbind;
    private LinearLayout ll_aoto_unbind;
    private ImageView iv_mobile;
    private SobotTMGroupDialog groupDialog;
    //接听方式（2 App，3 手机）
    private int curType;
    private SobotTMPhoneDialog inputPhoneDialog;
    private SobotTMExtDialog extsDialog;
    private TextView btn_login_call;
    /**
     * Code of the chosen line status. initData sets it to "1" and the status dialog overwrites it.
     * It is sent as the agent state at login, and the value "1" selects the online icon.
     */
    private String curStatus;
    /**
     * Starts empty in initData and is replaced by the whole list when getExtensionList succeeds.
     */
    private List<SobotExtensionEntity> mExtensionModelList;
    /**
     * Extension last picked in the extension dialog. It is passed back to that dialog as the
     * current choice and is set to null when the dialog returns none.
     */
    private SobotExtensionEntity mExtensionModel;
    /**
     * Read in initData. phoneTypes and getExtensionList return early when it is null.
     */
    private SobotServiceInfoModel serviceVo;
    private TextView tv_ext_must;
    private TextView tv_mobile_must;
    private LinearLayout ll_phone;
    private SobotTMAgentEntity mAgentEntity;
    /**
     * Answer modes kept from the phoneTypes reply: only sip, webrtc and pstn entries. The mode
     * dialog will not open while this list is empty.
     */
    private List<PhoneType> phoneTypesList;
    /**
     * Display name of curStatus, looked up in data. It keeps its previous value, null at first,
     * when no entry has that code.
     */
    private String statusTypeName;
    /**
     * Status entries loaded from preferences in initView. initView replaces null with an empty
     * list, so the loops and the status dialog never see null.
     */
    private List<SobotLoginStatusEntity> data;
    /**
     * Queues read by loginPhone: every entry whose checkin is 0 goes into thisQueues. canGroupList
     * adds only the entries that are selected.
     */
    private List<QueueAgentCheckin> groupList;
    private List<QueueAgentCheckin> canGroupList;

    /**
     * Subscribes to STOMP events once per activity instance. The observer is bound to this
     * activity, so incoming events can close the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiveStompMsg();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_sign_in;
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.call_login_call));
        tv_state = findViewById(R.id.tv_state);
        ll_aoto_unbind = findViewById(R.id.ll_aoto_unbind);
        tv_type = findViewById(R.id.tv_type);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_ext_num = findViewById(R.id.tv_ext_num);
        iv_mobile = findViewById(R.id.iv_mobile);
        cb_offline_unbind = findViewById(R.id.cb_offline_unbind);
        btn_login_call = findViewById(R.id.btn_login_call);
        tv_ext_must = findViewById(R.id.tv_ext_must);
        tv_mobile_must = findViewById(R.id.tv_mobile_must);
        ll_phone = findViewById(R.id.ll_phone);
        tv_state.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        // Without this permission code the mobile field gets no click handler and loses its
        // compound drawables, so the field shows no arrow and cannot be edited. The extension
        // field below follows the same rule with its own code.
        if (CallPermissionManager.isHasPermission("scc-dht-xgbddhhm")) {
            tv_mobile.setOnClickListener(this);
        } else {
            tv_mobile.setCompoundDrawables(null, null, null, null);
        }
        if (CallPermissionManager.isHasPermission("scc-dht-xgfjzh")) {
            tv_ext_num.setOnClickListener(this);
        } else {
            tv_ext_num.setCompoundDrawables(null, null, null, null);
        }
        // The auto-unbind checkbox is visible and usable only with this permission. When hidden it
        // is also disabled, but both login paths still read its checked state.
        if (CallPermissionManager.isHasPermission("scc-dht-lxhzdjb")) {
            ll_aoto_unbind.setVisibility(View.VISIBLE);
            cb_offline_unbind.setClickable(true);
            cb_offline_unbind.setEnabled(true);
        } else {
            //隐藏按钮
            ll_aoto_unbind.setVisibility(View.GONE);
            cb_offline_unbind.setClickable(false);
            cb_offline_unbind.setEnabled(false);
        }
        iv_mobile.setOnClickListener(this);
        btn_login_call.setOnClickListener(this);
        // Status list cached under this key. Falling back to an empty list keeps the status loops
        // in initData and onClick free of null checks.
        data = SobotTMSharedPreferencesUtils.getInstance(this).get("sobot_call_StatusList_V6", ArrayList.class);
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    @Override
    protected void initData() {
        // Both the login reply and the phone login travel over STOMP, so the connection is
        // reopened here if it is down.
        if (!SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            SobotStompClient.getInstance(getSobotBaseActivity()).connectStomp(1);
            SobotLogUtils.i("stomp 再次链接");
        }
        //这里获取要保证非空
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (null == serviceVo) {
            finish();
        }
        phoneTypesList = new ArrayList<>();
        groupList = new ArrayList<>();
        canGroupList = new ArrayList<>();
        mExtensionModelList = new ArrayList<>();
        //获取分机列表
        getExtensionList();
        //获取支持呼入类型
        phoneTypes();
        // The default status is "1". The loop keeps the name of the last entry whose code matches.
        // For example, entries with codes "1" (name A) and "2" (name B) give A.
        curStatus = "1";
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCode().equals(curStatus)) {
                statusTypeName = data.get(i).getName();
            }
        }
        tv_state.setText(statusTypeName);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each drawable gets
        // its intrinsic size first. The online icon matches the default status "1".
        Drawable drawable = getResources().getDrawable(R.drawable.custom_service_online);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Drawable arrow = getResources().getDrawable(R.drawable.call_item_arrow);
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        tv_state.setCompoundDrawables(drawable, null, arrow, null);
    }

    /**
     * Dispatches on which view was tapped. Each branch opens a picker dialog or starts the login.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_state) {
            // A new status dialog gets the current code and the list. The callback updates
            // curStatus and its name, then sets the icon: "1" gets the online icon and any other
            // code gets the busy icon.
            new SobotTMLoginStatusDialog(this, new SobotTMLoginStatusDialog.StatusListener() {
                @Override
                public void setStatus(String statusCode) {
                    curStatus = statusCode;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCode().equals(statusCode)) {
                            statusTypeName = data.get(i).getName();
                        }
                    }
                    Drawable arrow = getResources().getDrawable(R.drawable.call_item_arrow);
                    arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                    if (curStatus.equals("1")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.custom_service_online);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tv_state.setCompoundDrawables(drawable, null, arrow, null);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.custom_service_busy);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tv_state.setCompoundDrawables(drawable, null, arrow, null);
                    }
                    tv_state.setText(statusTypeName);
                }
            }, curStatus, data).show();
        } else if (v == tv_mobile) {
            // The phone dialog is built once and reused. Its text is reset from the field before
            // each show, so a number filled in by phoneTypes or an earlier edit appears in it.
            if (inputPhoneDialog == null) {
                inputPhoneDialog = new SobotTMPhoneDialog(this, new SobotTMPhoneDialog.PhoneListener() {
                    @Override
                    public void setPhone(String phone) {
                        tv_mobile.setText(phone);
                    }
                }, tv_mobile.getText().toString());
            }
            inputPhoneDialog.setPhone(tv_mobile.getText().toString());
            inputPhoneDialog.show();
        } else if (v == tv_type) {
            if (phoneTypesList == null || phoneTypesList.size() == 0) {
                SobotToastUtil.showToast(getApplication(), getResources().getString(R.string.call_no_login_type));
                return;
            }
            new SobotTMLoginTypeDialog(this, new SobotTMLoginTypeDialog.TypeListener() {
                @Override
                public void setType(int type) {
                    // Mode 3 shows the phone row and hides the extension-required mark. Any other
                    // value shows the app label, hides the phone row and marks the extension as
                    // required. This matches clickLogin, which checks the extension only in mode
                    // 2.
                    curType = type;
                    tv_type.setText(curType == 3 ? getResources().getString(R.string.sobot_phone) : getString(R.string.call_source_app));
                    if (3 == curType) {
                        tv_ext_must.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.VISIBLE);
                    } else {
                        tv_ext_must.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.GONE);
                    }
                }
            }, curType, phoneTypesList).show();
        } else if (v == tv_ext_num) {
            // A new extension dialog is built on each tap, with the previous choice passed in. The
            // callback can use extsDialog because the field is assigned before show() runs.
            extsDialog = new SobotTMExtDialog(this, new SobotTMExtDialog.ExtsListener() {
                @Override
                public void selectExts(SobotExtensionEntity entity) {
                    extsDialog.dismiss();
                    if (entity != null) {
                        mExtensionModel = entity;
                        tv_ext_num.setText(entity.getExt());
                        // The chosen extension's number, password and domain are saved under the
                        // same keys getExtensionList uses. The mode-2 login reads them back from
                        // these keys.
                        SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number", entity.getExt());
                        SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("langCodeTxt", entity.getLangCodeTxt());
                        SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", entity.getPassword());
                        SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", entity.getDomain());
                        SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");
                    } else {
                        // Returning no extension clears only the chosen model. The shown number
                        // and the saved credentials stay as they were.
                        mExtensionModel = null;
                    }
                }
            }, mExtensionModel);
            extsDialog.show();
        } else if (v == btn_login_call) {
            // Login needs a network connection and is throttled to one tap per 1000 ms, so a
            // double tap does not send two requests.
            if (CommonUtils.isNetWorkConnected(this)) {
                if (CallFastClickUtils.isCanClick(1000)) {
                    clickLogin();
                } else {
                    SobotToastUtil.showToast(this, getResources().getString(R.string.sobot_no_repeat));
                }
            } else {
                SobotToastUtil.showToast(this, getResources().getString(R.string.sobot_call_net_error_string2));
            }
        } else if (v == iv_mobile) {
            SobotTMTipDialog dialog = new SobotTMTipDialog(getString(R.string.call_sign_phone_tip_top), getString(R.string.call_sign_phone_tip));
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), "tipDialog");
        }
    }

    /**
     * Checks the inputs for the chosen mode, saves them, starts the SIP service and, 300 ms later,
     * runs the login for that mode.
     */
    private void clickLogin() {
        // curType stays 0 until phoneTypes finds a default or the user picks a mode, so the user
        // must choose a mode first.
        if (curType != 3 && curType != 2) {
            SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString(R.string.sobot_please_choose_answer_mode));
            return;
        }
        if (3 == curType) {
            //手机呼入方式下需要检查电话号码
            if (SobotStringUtils.isEmpty(tv_mobile.getText().toString().trim())) {
                SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString(R.string.sobot_please_input_phone_number));
                return;
            }
        } else if (curType == 2) {
            //App呼入方式需要检查麦克风权限
            if (checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone), getResources().getString(R.string.sobot_microphone_yongtu))) {
                return;
            }

            if (!checkAudioPermission()) {
                return;
            }
            if (SobotStringUtils.isEmpty(tv_ext_num.getText().toString().trim())) {
                SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString(R.string.sobot_please_choose_extension_account));
                return;
            }
            //App(SIP)呼入方式下需要检查分机
        }
        //启动服务
        SobotTMSipUtils.startService(this);
        if (!SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            SobotStompClient.getInstance(getSobotBaseActivity()).connectStomp(1);
            SobotLogUtils.i("SobotStompClient 再次链接");
        }
        // The previous login status is read before the inputs are written. The default "0" means
        // not logged in; any other non-empty value counts as already logged in inside the delayed
        // block.
        final String status = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        // The inputs are stored under the AgentLoginInput keys. The mode is also stored under
        // "sp_key_call_model_type".
        SobotTMSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.phoneType", curType);
        SobotTMSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.bindExt", tv_ext_num.getText().toString());
        SobotTMSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.bindMobile", tv_mobile.getText().toString().trim());
        SobotTMSharedPreferencesUtils.getInstance(this).put("sp_key_call_model_type", curType);
        // This runs 300 ms later on this thread's looper. curType and the text fields are read at
        // that time, not at the moment of the tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (curType == 2) {
                    //APP
                    String sip_number = SobotTMSharedPreferencesUtils.getInstance(SobotTMSignInActivity.this).get("sip_number");
                    String sip_pwd = SobotTMSharedPreferencesUtils.getInstance(SobotTMSignInActivity.this).get("sip_pwd");
                    String sip_service_ip = SobotTMSharedPreferencesUtils.getInstance(SobotTMSignInActivity.this).get("sip_service_ip");
                    CallSipModel sipModel = new CallSipModel();
                    sipModel.setAgentNumber(sip_number);
                    sipModel.setAgentPwd(sip_pwd);
                    sipModel.setServerIP(sip_service_ip);
                    // If already logged in and the SIP service is running, the page only closes.
                    // If logged in but the service is not running, the account is registered
                    // again.
                    if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
                        //说明已经登录过了
                        if (SobotTMSipUtils.isServiceRun()) {
                            finish();
                            return;
                        }
                    }
                    registerSipLongin(sipModel, "" + curStatus, statusTypeName);
                } else if (3 == curType) {
                    //手机注册
                    if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
                        finish();
                        return;
                    }
                    loginPhone("" + curStatus, tv_mobile.getText().toString(), tv_ext_num.getText().toString());
                } else {
                    SobotToastUtil.showToast(SobotTMSignInActivity.this, getResources().getString(R.string.sobot_call_network_no_call_tip));
                }
            }
        }, 300);
    }


    @Override
    protected void onDestroy() {

        // Dialogs still showing are dismissed before the window goes away, so their windows do not
        // outlive the activity.
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
        }

        if (inputPhoneDialog != null && inputPhoneDialog.isShowing()) {
            inputPhoneDialog.dismiss();
        }

        if (extsDialog != null && extsDialog.isShowing()) {
            extsDialog.dismiss();
        }

        super.onDestroy();
    }


    //获取支持呼入类型
    private void phoneTypes() {
        // Returns early when initData found no service info.
        if (serviceVo == null) return;
        // The reply carries the agent's phone, extension and allowed answer modes.
        zhiChiApi.phoneTypes(getSobotBaseActivity(), serviceVo.getServiceId(), "1", new SobotResultCallBack<SobotTMAgentEntity>() {
            @Override
            public void onSuccess(SobotTMAgentEntity agentEntity) {
                if (agentEntity != null) {
                    mAgentEntity = agentEntity;
                    // An empty phone keeps the current text. The extension is always shown and
                    // cached as "sip_number", even when it is empty.
                    if (!SobotStringUtils.isEmpty(mAgentEntity.getPhone())) {
                        tv_mobile.setText(mAgentEntity.getPhone());
                    }
                    tv_ext_num.setText(mAgentEntity.getExt());
                    SobotTMSharedPreferencesUtils.getInstance(SobotTMSignInActivity.this).put("sip_number", mAgentEntity.getExt());
                    if (agentEntity.getPhoneTypes() != null) {
                        for (int i = 0; i < agentEntity.getPhoneTypes().size(); i++) {
                            // sip and webrtc both map to app mode 2 and pstn maps to phone mode 3.
                            // Other types are not kept. If several entries are the default, the
                            // last one wins: for example, [sip (default), pstn (default)] gives
                            // curType 3 with both entries listed.
                            if ("sip".equals(agentEntity.getPhoneTypes().get(i).getPhoneType()) ||
                                    "webrtc".equals(agentEntity.getPhoneTypes().get(i).getPhoneType())) {
                                phoneTypesList.add(agentEntity.getPhoneTypes().get(i));
                                if (agentEntity.getPhoneTypes().get(i).isDefaultPhoneType()) {
                                    tv_type.setText(R.string.call_source_app);
                                    curType = 2;
                                }
                            } else if ("pstn".equals(agentEntity.getPhoneTypes().get(i).getPhoneType())) {
                                phoneTypesList.add(agentEntity.getPhoneTypes().get(i));
                                if (agentEntity.getPhoneTypes().get(i).isDefaultPhoneType()) {
                                    tv_type.setText(R.string.sobot_phone);
                                    curType = 3;
                                }
                            }
                        }
                    }
                    // The visibility rule is the same as in the mode dialog callback, applied to
                    // the mode picked from the reply.
                    if (3 == curType) {
                        tv_ext_must.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.VISIBLE);
                    } else {
                        tv_ext_must.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    //获取分机列表
    private void getExtensionList() {
        // Returns early when initData found no service info.
        if (serviceVo == null) return;
        zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> extensionModelList) {
                if (extensionModelList != null) {
                    mExtensionModelList = (extensionModelList);
                    if (mExtensionModelList != null) {
                        for (int i = 0; i < mExtensionModelList.size(); i++) {
                            SobotExtensionEntity entity = mExtensionModelList.get(i);
                            // Every entry with bindStatus 1 is marked selected, shown and cached.
                            // If more than one is bound, the last one's values stay in the field
                            // and in preferences.
                            if (entity.getBindStatus() == 1) {
                                entity.setSelect(true);
                                tv_ext_num.setText(entity.getExt());
                                SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number", entity.getExt());
                                SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("langCodeTxt", entity.getLangCodeTxt());
                                SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", entity.getPassword());
                                SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", entity.getDomain());
                                SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    /**
     * Registers the agent's SIP account through the Janus client in two timed steps and shows the
     * progress dialog at once. It returns without any effect if the model has no agent number.
     */
    public void registerSipLongin(CallSipModel sipModel, String lineStatus, String lineStatusName) {
        SobotLogUtils.i("registerSipLongin");
        if (sipModel == null || TextUtils.isEmpty(sipModel.getAgentNumber())) {
            return;
        }
        try {
            // 注册
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!SobotJanusClient.getInstance().isConnected()) {
                        SobotLogUtils.i("SobotJanusClient 再次链接");
                        SobotJanusClient.getInstance().connect(SobotTMSignInActivity.this.getApplicationContext(), SobotCallBaseUrl.getJanusSocketUri());
                    }
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //构造registrationListener,设置监听,设置账号,login()
                    SobotTMRegistrationListener registrationListener = SobotTMRegistrationListener.getInstance();
                    registrationListener.setContext(getApplicationContext());
                    registrationListener.setLineStatus(lineStatus);
                    registrationListener.setLineStatusName(lineStatusName);
                    registrationListener.setSipModel(sipModel);
                    registrationListener.setUnbindExtOnLogout(cb_offline_unbind.isChecked());
                    SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
                    SobotTMPhoneStatusListener phoneStatusListener = SobotTMPhoneStatusListener.getInstance();
                    phoneStatusListener.setContext(SobotTMSignInActivity.this);
                    // The account is set and login runs only when service info exists. If Janus is
                    // still disconnected, the code reconnects and hides the progress dialog
                    // instead, so the user can tap login again.
                    if (serviceInfoModel != null) {

                        if (!SobotJanusClient.getInstance().isConnected()) {
                            SobotLogUtils.i("SobotJanusClient 没有连上 需要再次链接");
                            SobotJanusClient.getInstance().connect(SobotTMSignInActivity.this.getApplicationContext(), SobotCallBaseUrl.getJanusSocketUri());
                            SobotTMDialogUtils.stopProgressDialog(SobotTMSignInActivity.this);
                        } else {
                            SobotTMSipUtils.addPhoneCallStatesback(registrationListener, phoneStatusListener);
                            SobotTMSipUtils.setAccount(sipModel.getAgentNumber(), sipModel.getAgentPwd(), sipModel.getServerIP());
                            SobotTMSipUtils.login(SobotTMSignInActivity.this);
                        }
                    }
                }
            }, 1500);


        } catch (Exception e2) {
            e2.printStackTrace();
        }
        showProgress();
    }


    /**
     * Starts the Janus service for call type 1 and, 500 ms later, sends an agent login request
     * over STOMP. It shows the progress dialog right away.
     */
    private void loginPhone(String lineStatus, String phone, String exts) {
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfoModel != null) {
            try {
                //启动服务
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(getSobotBaseActivity(), SobotTMJanusService.class);
                intent.putExtra("callType", 1);
                // On Android 8.0 and later the service is started with startForegroundService,
                // since plain startService from the app can be refused there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // 注册
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The current time in milliseconds serves as both referenceID and
                        // creationTime.
                        long time = System.currentTimeMillis();

                        String referenceID = "" + time;
                        List<Object> queueID = new ArrayList<>();
                        // The queue IDs are the groupList entries whose checkin is 0, followed by
                        // the canGroupList entries that are selected.
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).getCheckin() == 0) {
                                queueID.add(groupList.get(i).getQueueID());
                            }
                        }
                        //增加选中的技能组
                        for (int i = 0; i < canGroupList.size(); i++) {
                            if (canGroupList.get(i).isSelected()) {
                                queueID.add(canGroupList.get(i).getQueueID());
                            }
                        }
                        // thisQueues is the ID list as JSON. For example, IDs 7 and 9 give [7,9].
                        // With no IDs the field is left out of the request.
                        String thisQueues = "";
                        if (queueID != null && queueID.size() > 0) {
                            thisQueues = SobotGsonUtil.beanToJson(queueID);
                        }
                        // The request is built as text: referenceID and creationTime are unquoted
                        // numbers, and unbindExtOnLogout is the string "true" or "false". The line
                        // status, extension and mobile number are inserted as given.
                        String loginRequest = "{\n" +
                                "    \"messageID\": \"RequestAgentLogin\",\n" +
                                "    \"referenceID\": " + referenceID + ",\n" +
                                "    \"agentID\": \"" + serviceInfoModel.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"agentState\": \"" + lineStatus + "\",\n" +
                                "    \"phoneType\": \"pstn\",\n" +
                                "    \"bindExt\": \"" + exts + "\",\n" +
                                "    \"bindMobile\": \"" + phone + "\",\n" +
                                (SobotStringUtils.isEmpty(thisQueues) ? "" : "    \"thisQueues\": " + thisQueues + " ,\n") +
                                "    \"unbindExtOnLogout\": \"" + cb_offline_unbind.isChecked() + "\",\n" +
                                "\"edgeOut\": \"1\"," +
                                "    \"userData\": {\n" +
                                "        \"__fromChannel\": \"SobotMobilePhone\"" +
                                "    },\n" +
                                "    \"creationTime\": " + referenceID + "\n" +
                                "}\n";
                        // subscribe() with no callbacks starts the send. The reply arrives later
                        // as a STOMP event, which receiveStompMsg handles.
                        SobotStompClient.getInstance(getSobotBaseActivity())
                                .send("/cc/app/request", loginRequest)
                                .subscribe();
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The progress dialog stays up until receiveStompMsg hides it on the next STOMP message.
        showProgress();
    }

    private void showProgress() {
        SobotTMDialogUtils.startProgressDialog(this);
    }

    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Any non-null message hides the progress dialog. If both its ID and content are non-empty,
     * EventAgentLogin, EventAgentReady and EventAgentNotReady close the page.
     */
    private void receiveStompMsg() {
        //接受stomp消息
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observe(this, new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel callStompMsgModel) {
                if (null != callStompMsgModel) {
                    SobotLogUtils.i("签入页面 SigninActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID()));
                    String messageName = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageID());
                    String stompMessage = SobotStringUtils.checkStringIsNull(callStompMsgModel.getStompMessageContent());
                    SobotTMDialogUtils.stopProgressDialog(SobotTMSignInActivity.this);
                    if (!TextUtils.isEmpty(stompMessage) && !TextUtils.isEmpty(messageName)) {
                        if ("EventAgentLogin".equals(messageName)) {
                            finish();
                        } else if ("EventAgentReady".equals(messageName)) {
                            finish();
                        } else if ("EventAgentNotReady".equals(messageName)) {
                            finish();
                        } else if (messageName.toLowerCase().contains("error")) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when the audio permission is missing and the explanation dialog was shown,
     * which tells clickLogin to stop. The right button closes the dialog and calls
     * checkAudioPermission; the left button only closes it. The permission argument is display
     * text.
     */
    public boolean checkIsShowPermissionPop(String permission, String useTip) {
        boolean isShowTipView = false;
        if (!isHasAudioPermission()) {
            new SobotPermissionTipDialog(this, permission, useTip, new SobotPermissionTipDialog.ClickViewListener() {
                @Override
                public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                    checkAudioPermission();
                }

                @Override
                public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();

                }
            }).show();
            isShowTipView = true;
        }
        return isShowTipView;
    }
}
