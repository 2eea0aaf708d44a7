/*
 * Reads a login name, password, phone number and optional extra-header JSON from the launching
 * intent, registers a SIP account for them, and dials the number once registration reports state
 * 2. The work is a chain of asynchronous steps: initData resolves the request URL for the account
 * name when needed, requestSipInfo fetches SIP credentials from that URL, registSip registers an
 * account with MyAccountListener attached, and notifyRegState places the call. The static
 * accountName and the shared PJSIPURL.PJSipRequestUrl act as a cache across launches, so returning
 * with the same account name skips the domain lookup. UI work triggered from network and SIP
 * callbacks is posted back through PJSipCommonUtils.runOnUiThread.
 */
package com.caltavex.pjsip.page;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavex.pjsip.R;
import com.caltavex.pjsip.inter.AccountListener;
import com.caltavex.pjsip.lib.PJSipAccount;
import com.caltavex.pjsip.lib.PJSipAccountManager;
import com.caltavex.pjsip.lib.PJSipCall;
import com.caltavex.pjsip.lib.PJSipManager;
import com.caltavex.pjsip.net.HttpResponseCallback;
import com.caltavex.pjsip.net.PJSIPURL;
import com.caltavex.pjsip.net.PjSipCommonHttpRequest;
import com.caltavex.pjsip.resource.GloadData;
import com.caltavex.pjsip.utils.PJSipCommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sip.SipCall;

public class PjsipMainActivity extends AppCompatActivity {
    /**
     * One progress dialog at a time; it stays up from initData until either network request
     * finishes.
     */
    private ProgressDialog dialog ;
    private PJSipManager mPJSipManager;
    private String extraParams;
    private String phone;
    private MyAccountListener mAccountListener ;
    /**
     * Static, so it survives across instances of this activity in the same process; it records the
     * account name whose domain was last resolved successfully.
     */
    private static String accountName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjsip_main);
        mPJSipManager = PJSipManager.getInstance();
        mAccountListener = new MyAccountListener();
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so a registration that outlives this screen stops calling back
        // into a finished activity.
        if (mPJSipManager.getResgitAccount()!=null){
            mPJSipManager.getResgitAccount().removeAccountListener(mAccountListener);
            mAccountListener = null;
        }
    }

    private class MyAccountListener implements AccountListener{

        @Override
        public void notifyRegState(int regstate, String message) {
            // Only reacts to state 2, and only when a phone number was supplied; any other state
            // is ignored.
            if (regstate == 2 && !TextUtils.isEmpty(phone)){
                PJSipCommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each key of the extraParams JSON object is copied as a string header,
                        // e.g. {"a":"1"} gives a=1; platform and sdkversion are put afterwards, so
                        // they replace any same-named keys from extraParams.
                        Map<String, String>  extraHeadersMap = new HashMap<>();
                        if (!TextUtils.isEmpty(extraParams)){
                            try {
                                JSONObject jsonObject = new JSONObject(extraParams);
                                Iterator json = jsonObject.keys();
                                while (json.hasNext()){
                                    String key = (String) json.next();
                                    extraHeadersMap.put(key,jsonObject.getString(key));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        extraHeadersMap.put("platform", "android");
                        extraHeadersMap.put("sdkversion", GloadData.VERSION);
                        // A non-null call means dialing started, so control passes to the call
                        // screen and this activity closes.
                        PJSipCall pjSipCall = mPJSipManager.getResgitAccount().call(phone, extraHeadersMap);
                        if (pjSipCall!=null){
                            startActivity(new Intent(PjsipMainActivity.this,PjsipCallMainActivity.class));
                            finish();
                            overridePendingTransition(0,0);
                        }else {
                            // If dialing fails, the manager's default account is unregistered and
                            // the screen closes without a message.
                            PJSipAccount pjSipAccount = PJSipAccountManager.getInstance().getDefaultPJSipAccount();
                            if (pjSipAccount!=null){
                                mPJSipManager.removeRegistAccount(pjSipAccount);
                                finish();
                                overridePendingTransition(0,0);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void notifyIncomingCall(SipCall call) {
        }
    }

    /**
     * The view must be wired before initData, which may show a dialog and start requests.
     */
    private void init(){
        initView();
        initData();
    }
    private void initView(){
        ImageView img_back_PjsipMainActivity = findViewById(R.id.img_back_PjsipMainActivity);
        img_back_PjsipMainActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });
    }
    private void initData(){
        String loginName = getIntent().getStringExtra("loginName");
        String password = getIntent().getStringExtra("password");
        phone = getIntent().getStringExtra("phone");
        extraParams = getIntent().getStringExtra("extraParams");
        final String newAccoutName ;
        // Only the part after the first '@' is used, e.g. "user@acme" gives "acme"; a name without
        // '@' is used whole.
        if (loginName.contains("@")){
            newAccoutName = loginName.split("@")[1];
        }else {
            newAccoutName = loginName;
        }
        // The domain lookup runs only when the account name differs from the cached one or no
        // request URL has been resolved yet.
        if (!newAccoutName.equals(accountName)||TextUtils.isEmpty(PJSIPURL.PJSipRequestUrl)){
            showProgress("请稍后...",false);
            PjSipCommonHttpRequest.getInstance().getAccountDomain(newAccoutName, new HttpResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    PJSIPURL.PJSipRequestUrl = data;
                    accountName = newAccoutName;
                    // This success path does not switch threads; requestSipInfo only starts
                    // another request whose callbacks post to the UI thread themselves.
                    requestSipInfo(loginName,password,PJSIPURL.PJSipRequestUrl);
                }

                @Override
                public void onFailure(final String error) {
                    PJSipCommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),error);
                            finish();
                        }
                    });

                }
            });
        }else {
            showProgress("请稍后...",false);
            requestSipInfo(loginName,password,PJSIPURL.PJSipRequestUrl);
        }
    }

    private void requestSipInfo(String loginName,String password,String url){
        PjSipCommonHttpRequest.getInstance().requestSip(loginName, password, url, new HttpResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(final Map<String, String> result) {
                PJSipCommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        String sipNo1 = result.get("sipNo");
                        String sipPassword = result.get("sipPassword");
                        String outBoundIp = result.get("standbyPbxExIp");
                        String pbx = result.get("pbx");
                        // The standby external IP is preferred as the outbound server; pbx is used
                        // only when that field is empty or missing.
                        if (TextUtils.isEmpty(outBoundIp)){
                            outBoundIp = pbx;
                        }
                        registSip(sipNo1,sipPassword,outBoundIp);
                    }
                });

            }

            @Override
            public void onFailure(final String error) {
                PJSipCommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),error);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Three cases: no registered account, so create and register one; an account with no current
     * call, so replace it with fresh credentials; an account already in a call, so reuse it and go
     * to the call screen.
     */
    private void registSip(String sipNo,String sipPassword,String outboundServer){
        PJSipAccount resgitAccount = mPJSipManager.getResgitAccount();
        if (resgitAccount==null){
            Log.i("YYTest","没有默认账号");
            PJSipAccount pjSipAccount =  mPJSipManager.createAccount(sipNo,sipPassword,outboundServer);
            pjSipAccount.addAccountListener(mAccountListener);
            mPJSipManager.registAccount(pjSipAccount);
        }else {
            if (resgitAccount.getCurrentPJSipCall()==null){
                Log.i("YYTest","没有当前电话");
                mPJSipManager.removeRegistAccount(resgitAccount);
                PJSipAccount pjSipAccount =  mPJSipManager.createAccount(sipNo,sipPassword,outboundServer);
                pjSipAccount.addAccountListener(mAccountListener);
                mPJSipManager.registAccount(pjSipAccount);
            }else {
                Log.i("YYTest","有当前电话");
                // No new registration is made here, so the listener only matters for later state
                // changes of the existing account.
                resgitAccount.addAccountListener(mAccountListener);
                startActivity(new Intent(this,PjsipCallMainActivity.class));
                finish();
            }
        }
    }

    private void showProgress(String msg, boolean cancel) {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
        if ((dialog == null || !dialog.isShowing())) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(cancel);
            dialog.setMessage(msg);
            dialog.show();
        }
    }
    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
