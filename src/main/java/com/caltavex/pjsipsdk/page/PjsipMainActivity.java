/*
 * Turns the intent extras into a SIP call, then hands off to PjsipCallMainActivity. The activity
 * closes itself, without a transition animation, after opening the call screen or broadcasting an
 * error. judgeLoginRequest reads the extras, builds the header map and gets an access token,
 * reusing the static token when the account matches lastAccount. Account calls (type 0) log in
 * through fetchSipInfo and register with connectCall, and CallStateListener dials once the call
 * reports state 2. Service-number calls (type 1) get a server from the stored "serviceURL" value
 * or through ServerLookupCallback, then dial with makeCall.
 */
package com.caltavex.pjsipsdk.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import call.CallEvent;
import call.CallHolder;
import call.SipCall;
import call.SipCallManager;

import callback.CallStateCallback;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;
import com.caltavex.pjsipsdk.utils.HollyPhoneManager;

import net.ApiConstants;
import net.ResultCallback;
import net.SipApiClient;

import util.FileUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PjsipMainActivity extends AppCompatActivity {

    private String account;
    private String password;
    private String loginName;
    private String serviceNumber;
    // 1: 服务号码呼叫    0: 账号呼叫
    public int type;
    public String phone;
    private String extraParams;

    /**
     * Static, so it outlives each activity instance; together with ApiConstants.accessToken it
     * decides whether getSipDomain can be skipped. For example, after a launch with account "a"
     * gets a token, lastAccount is "a", and the next launch with "a" reuses that token.
     */
    public static String lastAccount = "";

    public SipCallManager callManager;
    public CallStateListener listener;

    /**
     * Extra headers for the call. judgeLoginRequest fills them, startCall and dial receive them,
     * and ResolveServerRunnable reads this field through the activity.
     */
    public Map<String, String> maps = new HashMap<>();

    /**
     * connectCall adds this listener to a SipCall. It dials the phone field when the call reports
     * state 2, so phone and maps must be filled in before connectCall runs.
     */
    public class CallStateListener implements CallStateCallback {
        @Override
        public void onEvent(CallEvent event) {

        }

        @Override
        public void onCallState(int state, String desc) {
            // 状态为2时启动通话
            if (state == 2 && !TextUtils.isEmpty(phone)) {
                FileUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the manager's current call at this moment rather than keeping a
                        // reference, so it dials whichever call connectCall last set.
                        SipCall call = callManager.getCurrentCall();
                        if(call.startCall(phone, maps) != null){//拨号失败就停止
                            startActivity(new Intent(PjsipMainActivity.this, PjsipCallMainActivity.class));
                            finish();
                            overridePendingTransition(0,0);
                        } else {
                            // When startCall returns null, the call held by CallHolder, if any, is
                            // released and the activity closes. If CallHolder holds no call,
                            // nothing else happens and the activity stays open.
                            SipCall call1 = CallHolder.getInstance().getCall();
                            if (null!=call1) {
                                callManager.releaseCall(call1);
                                finish();
                                overridePendingTransition(0,0);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjsip_main);
        // callManager and listener are assigned before init() because judgeLoginRequest can reach
        // connectCall and makeCall, which use both.
        callManager = SipCallManager.getInstance();
        listener = new CallStateListener();
        init();
    }

    public final void init() {
        bindViews();
        judgeLoginRequest();
    }

    public final void bindViews() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back_PjsipMainActivity);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        TextView tv_state = (TextView) findViewById(R.id.tv_registState_PjsipMainActivity);
        final TextView tv_version = (TextView) findViewById(R.id.tv_version_PjsipMainActivity);
        // The same version string is sent as the sdkversion header in judgeLoginRequest.
        tv_version.setText("1.2.9");
        // The version label appears only after a tap on the state text.
        tv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_version.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 登录校验
     */
    public final void judgeLoginRequest() {
        // Each extra is normalised so that null and empty both become "". The later
        // TextUtils.isEmpty checks and lastAccount.equals can then run without null checks.
        if (getIntent().getStringExtra("account") != null && !TextUtils.isEmpty(getIntent().getStringExtra("account"))) {
            account = getIntent().getStringExtra("account");
        } else {
            account = "";
        }
        // A missing type defaults to 0, an account call.
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("phone") != null && !TextUtils.isEmpty(getIntent().getStringExtra("phone")) ? getIntent().getStringExtra("phone") : "";
        extraParams = getIntent().getStringExtra("extraParams") != null && !TextUtils.isEmpty(getIntent().getStringExtra("extraParams")) ? getIntent().getStringExtra("extraParams"): "";
        loginName = getIntent().getStringExtra("loginName") != null && !TextUtils.isEmpty(getIntent().getStringExtra("loginName")) ? getIntent().getStringExtra("loginName") : "";
        password = getIntent().getStringExtra("password") != null && !TextUtils.isEmpty(getIntent().getStringExtra("password")) ? getIntent().getStringExtra("password") : "";
        serviceNumber = getIntent().getStringExtra("serviceNumber") != null && !TextUtils.isEmpty(getIntent().getStringExtra("serviceNumber")) ? getIntent().getStringExtra("serviceNumber") : "";

        // The fixed entries go in first, so a key in extraParams with the same name, such as
        // "platform", replaces them.
        maps.put("platform", "android");
        maps.put("sdkversion", "1.2.9");
        maps.put("appUnique", FileUtils.getAppUnique(this));
        maps.put("appCreateTime", HollyPhoneManager.initTime);

        // extraParams must be a flat JSON object, and each value is read as a string. Malformed
        // JSON is only logged, and the call goes ahead with the fixed headers.
        if (!TextUtils.isEmpty(extraParams)) {
            try {
                JSONObject json = new JSONObject(extraParams);
                Iterator sIterator = json.keys();
                while (sIterator.hasNext()){
                    String key = (String) sIterator.next();
                    maps.put(key,json.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The cached path needs the same account as the previous successful lookup and a token
        // already present. On a first launch, lastAccount is "" and the token is empty, so
        // getSipDomain always runs.
        if (lastAccount.equals(account) && !TextUtils.isEmpty(ApiConstants.accessToken)) {
            if (type == 0) {
                fetchSipInfo(loginName, password, ApiConstants.accessToken);
            } else if (type == 1) {
                resolveServiceUrl(serviceNumber, phone, ApiConstants.accessToken);
            }
        } else {
            SipApiClient.getInstance().getSipDomain(account, new ResultCallback<String>() {
                @Override
                public void onServerInfo(String accessToken) {
                    // The token and lastAccount are stored before the branch so the next launch
                    // with this account takes the cached path. No switch to the main thread
                    // happens here, because fetchSipInfo and resolveServiceUrl post their own UI
                    // work.
                    ApiConstants.accessToken = accessToken;
                    lastAccount = account;
                    if (type == 0) {
                        fetchSipInfo(loginName, password, ApiConstants.accessToken);
                    } else if (type == 1) {
                        resolveServiceUrl(serviceNumber, phone, ApiConstants.accessToken);
                    }
                }

                @Override
                public void onLookupFailed(final String error) {
                    FileUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PJSipErrorBroadcast.sendPJSipLoginErrorBroadcast(PjsipMainActivity.this, PJSipErrorBroadcast.PJSIP_LOGIN_REQUEST_ERRORCODE, "获取Voxline网络电话域名失败");
                            finish();
                            overridePendingTransition(0,0);
                        }
                    });
                }
            });
        }

    }

    /**
     * 查询账号的服务器地址
     */
    public final void fetchSipInfo(String loginName, String password, String accessToken) {
        SipApiClient.getInstance().login(loginName, password, accessToken, new ResultCallback<Map<String, String>>() {
            @Override
            public void onServerInfo(final Map<String, String> info) {
                FileUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The standby server is chosen whenever standbyPbxExIp is non-empty,
                        // otherwise pbx is used. For example, standbyPbxExIp "" and pbx "p"
                        // connect to "p".
                        String sipNo = info.get("sipNo");
                        String sipPassword = info.get("sipPassword");
                        String standByPbxServer = info.get("standbyPbxExIp");
                        String pbxServer = info.get("pbx");
                        connectCall(sipNo, sipPassword, !TextUtils.isEmpty(standByPbxServer) ? standByPbxServer : pbxServer);
                    }
                });
            }

            @Override
            public void onLookupFailed(final String error) {
                FileUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PJSipErrorBroadcast.sendPJSipLoginErrorBroadcast(PjsipMainActivity.this, PJSipErrorBroadcast.PJSIP_LOGIN_REQUEST_ERRORCODE, "获取Voxline sip信息失败");
                        finish();
                        overridePendingTransition(0,0);
                    }
                });
            }
        });
    }

    /**
     * 查询服务号的服务器地址
     */
    public final void resolveServiceUrl(final String serviceNumber, final String phone, String accessToken) {
        // ResolveServerRunnable stores the server found for each service number under
        // "serviceURL", so later calls to the same number skip getInboundServers.
        final String serviceUrl = FileUtils.getString(PjsipMainActivity.this, "serviceURL", serviceNumber, "");
        if (TextUtils.isEmpty(serviceUrl)) {
            SipApiClient.getInstance().getInboundServers(serviceNumber, accessToken, new ServerLookupCallback(this, serviceNumber, phone));
        } else {
            FileUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // makeCall is posted to the main thread because it starts activities and calls
                    // finish.
                    makeCall(serviceNumber, phone, serviceUrl, maps);
                }
            });
        }
    }

    /**
     * 呼叫
     */
    public final void makeCall(String serviceNumber, String phone, String serviceUrl, Map<String, String> extraHeaders) {

        // Only one call at a time is allowed. A held call with a session sends the user to the
        // call screen instead of dialing, and a held call without a session is released before a
        // new dial.
        CallHolder holder = CallHolder.getInstance();
        if (holder.getCall() != null) {
            if (holder.getCall().getSession() != null) {
                FileUtils.showToast(PjsipMainActivity.this, "当前已存在一个通话");
                startActivity(new Intent(this, PjsipCallMainActivity.class));
                finish();
                overridePendingTransition(0,0);
                return;
            } else {
                callManager.releaseCall(holder.getCall());
            }
        }

        // dial reports whether the call started. On false, the "serviceURL" value that
        // resolveServiceUrl reads is removed, and a call error is broadcast.
        if (callManager.dial(serviceNumber, phone, serviceUrl, extraHeaders)) {
            startActivity(new Intent(this, PjsipCallMainActivity.class));
            finish();
            overridePendingTransition(0,0);
        } else {
            PJSipErrorBroadcast.sendPJSipCallErrorBroadcast(PjsipMainActivity.this, PJSipErrorBroadcast.PJSIP_CALL_ERRORCODE, "呼叫服务号失败");
            FileUtils.removeString("serviceURL");
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * 注册到sip服务器
     */
    public final void connectCall(String sipNo, String sipPassword, String sipServer) {
        // There are three cases. With no current call, a new one is created. A current call
        // without a session is released and replaced. A call with a session is reused, and the
        // call screen opens at once. New calls are dialed later by CallStateListener, so the
        // activity stays open until the call reports state 2.
        SipCall call = callManager.getCurrentCall();

        if (call == null) {
            SipCall newCall = callManager.createCall(sipNo, sipPassword, sipServer);
            newCall.addListener(listener);
            callManager.setCurrentCall(newCall);
        } else {
            if (call.getSession() == null) {
                callManager.releaseCall(call);
                SipCall newCall = callManager.createCall(sipNo, sipPassword, sipServer);
                newCall.addListener(listener);
                callManager.setCurrentCall(newCall);
            } else {
                call.addListener(listener);
                startActivity(new Intent(PjsipMainActivity.this, PjsipCallMainActivity.class));
                finish();
                overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the current call from calling into this destroyed activity.
        // With no current call, nothing is detached and listener keeps its value.
        if(callManager.getCurrentCall()!=null){
            callManager.getCurrentCall().removeListener(listener);
            listener = null;
        }
    }
}
