/*
 * Shows the agent's call binding (call type, bound phone, extension and speech code) and lets the
 * agent change the speech code or sign out. initData loads binding info for the current service
 * account, or falls back to cached login input, and initInfo fills the views and picks which row
 * to show. getExtensionList then replaces the extension and code labels with those of the bound
 * extension. Choosing a code in the picker saves it through editLangCode using the ext field, and
 * the sign-out button, after its guards and a confirmation, sends a logout message over STOMP and
 * closes the screen.
 */
package com.sobot.telemarketing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callbase.model.PhoneType;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginBindEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMSpeechCodeDialog;
import com.sobot.telemarketing.dialog.SobotTMTipDialog;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.List;

public class SobotTMSignInInfoActivity extends SobotTMBaseActivity implements View.OnClickListener {
    private TextView tv_type;
    private TextView tv_mobile;
    private TextView tv_ext_num;
    private TextView tv_code;
    private LinearLayout ll_phone;
    private LinearLayout ll_code;
    private ImageView iv_code;
    private TextView btn_outline;
    private TextView sobot_text_title;
    /**
     * Snapshot of the service account taken once in initData; every later server call and the
     * logout message read their ids from it, so it must be non-null before any of them run.
     */
    private SobotServiceInfoModel serviceVo;
    protected SobotLoginBindEntity loginBind;
    private SobotTMSpeechCodeDialog selectSpeechCodeDialog;

    /**
     * Extension passed to editLangCode; it comes from the binding entity or the cache in initInfo,
     * never from the extension list, which only changes the label.
     */
    private String ext;
    private String langCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_sign_info;
    }

    @Override
    protected void initView() {
        tv_type = findViewById(R.id.tv_type);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_ext_num = findViewById(R.id.tv_ext_num);
        tv_code = findViewById(R.id.tv_code);
        ll_phone = findViewById(R.id.ll_phone);
        ll_code = findViewById(R.id.ll_code);
        iv_code = findViewById(R.id.iv_code);
        btn_outline = findViewById(R.id.btn_outline);

        sobot_text_title = findViewById(R.id.sobot_text_title);
        sobot_text_title.setVisibility(View.VISIBLE);
        sobot_text_title.setText(R.string.call_sign_info);

        btn_outline.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // With no logged-in service info the screen closes at once, so no request is built with
        // missing ids.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            finish();
            return;
        }
        zhiChiApi.queryLoginBindingInfo(
                this, serviceVo.getServiceId(), new SobotResultCallBack<SobotLoginBindEntity>() {
                    @Override
                    public void onSuccess(SobotLoginBindEntity sobotLoginBindEntity) {
                        initInfo(sobotLoginBindEntity);
                    }

                    // On failure the error message is shown and the last cached login input is
                    // used instead.
                    @Override
                    public void onFailure(Exception e, String s) {
                        SobotToastUtil.showToast(getApplicationContext(), TextUtils.isEmpty(s) ? "" : s);
                        initInfo(null);
                    }
                }
        );

    }

    /**
     * Writes into views found in initView, so initView must have run before this is called from
     * either callback.
     */
    private void initInfo(SobotLoginBindEntity sobotLoginBindEntity) {
        if (sobotLoginBindEntity != null) {
            loginBind = sobotLoginBindEntity;
            ext = sobotLoginBindEntity.getExt();
            tv_ext_num.setText(sobotLoginBindEntity.getExt());
            tv_mobile.setText(sobotLoginBindEntity.getPhone());
            // The extension list request is asynchronous; when it returns it overwrites the
            // extension and code labels set here.
            getExtensionList();

            //呼叫方式
            int type = 2;
            // Type stays 2 (app) unless some entry is both the default and "pstn". Example: [{app,
            // default}, {pstn, not default}] keeps 2 and shows the code row; [{pstn, default}]
            // gives 3 and shows the phone row.
            List<PhoneType> phoneTypes = sobotLoginBindEntity.getPhoneTypes();
            for (int i = 0; i < phoneTypes.size(); i++) {
                if (phoneTypes.get(i).isDefaultPhoneType() && "pstn".equals(phoneTypes.get(i).getPhoneType())) {
                    type = 3;
                }
            }

            setCallWay(type);

        } else {
            // This path runs when the request fails or succeeds with a null body. It falls back to the
            // last cached login input, and a missing phone type counts as 3 (phone).
            setCallWay(SobotTMSharedPreferencesUtils.getInstance(this).get("AgentLoginInput.phoneType", 3));
            ext = SobotTMSharedPreferencesUtils.getInstance(this).get("AgentLoginInput.bindExt");
            String bindMobile = SobotTMSharedPreferencesUtils.getInstance(this).get("AgentLoginInput.bindMobile");
            tv_ext_num.setText(ext);
            tv_mobile.setText(bindMobile);
        }
    }

    /**
     * Only 3 selects the phone layout; any other value, including 2, shows the speech code row and
     * the app label.
     */
    private void setCallWay(int type) {
        if (type == 3) {
            ll_code.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
            tv_type.setText(R.string.sobot_phone);
        } else {
            ll_code.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.GONE);
            tv_type.setText(R.string.call_source_app);
        }
    }

    private void getExtensionList() {
        zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> sobotExtensionList) {
                // A null list leaves the labels as initInfo set them.
                if (sobotExtensionList != null) {
                    for (int i = 0; i < sobotExtensionList.size(); i++) {
                        SobotExtensionEntity extension = sobotExtensionList.get(i);
                        // Every entry with bind status 1 is marked selected and written to the
                        // labels, so if several match, the last one's extension and code are
                        // shown.
                        if (extension.getBindStatus() == 1) {
                            extension.setSelect(true);
                            tv_ext_num.setText(extension.getExt());
                            tv_code.setText(extension.getLangCodeTxt());
                        }
                    }
                }
            }

            // Failures are ignored; the extension label keeps the initInfo value and the code
            // label keeps whatever it held before.
            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_code) {
            // The picker is built once, seeded with the current label; later clicks reuse it and
            // only pass in the label's current text.
            if (selectSpeechCodeDialog == null) {
                selectSpeechCodeDialog = new SobotTMSpeechCodeDialog(this, new SobotTMSpeechCodeDialog.SpeechCodeListener() {
                    @Override
                    public void setType(String code) {
                        // The label changes before the server answers, so a failed save leaves the
                        // new code shown with only an error toast.
                        langCode = code;
                        tv_code.setText(code);
                        editLangCode(code);
                    }
                }, tv_code.getText().toString());
            } else {
                selectSpeechCodeDialog.setCode(tv_code.getText().toString());
            }

            selectSpeechCodeDialog.show();
        } else if (v == btn_outline) {
            // A showing "call_status" float window is taken as a call in progress, and sign-out is
            // refused.
            if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                SobotToastUtil.showCustomToast(getApplicationContext(), getString(R.string.sobot_seat_calling));
                return;
            }

            // Status "4" from preferences blocks sign-out; an unset status reads as "0" and
            // passes.
            String signStatus = SobotTMSharedPreferencesUtils.getInstance(this).get("sobot_call_loginStatus","0");
            if("4".equals(signStatus)){
                SobotToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.sobot_error_switch_status));
                return;
            }

            SobotCallCommonDialog sobotCallCommonDialog = new SobotCallCommonDialog(
                    getResources().getString(R.string.call_sign_offline_tip),
                    getResources().getString(R.string.sobot_custom_offline),
                    new SobotCallCommonDialog.OnBtnClickListener() {
                        @Override
                        public void onClick() {
                            // Re-checks the current login at confirm time, while the message
                            // itself still uses the serviceVo snapshot's ids.
                            if(SobotLoginTools.getInstance().getServiceInfo()!=null){
                                // One millisecond timestamp serves as both referenceID and
                                // creationTime, written as unquoted JSON numbers.
                                String time = System.currentTimeMillis() + "";
                                // subscribe() makes the send happen; its outcome is not awaited,
                                // so the success toast and finish follow regardless of delivery.
                                SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", "{\n" +
                                        "    \"messageID\": \"RequestAgentLogout\",\n" +
                                        "    \"referenceID\": " + time + ",\n" +
                                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                        "    \"agentType\": \"1\",\n" +
                                        "    \"creationTime\": " + time + "\n" +
                                        "}\n").subscribe();

                                SobotToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.call_offline_success));
                                finish();
                            }
                        }
                    },
                    getResources().getString(R.string.sobot_btn_cancle),
                    null
            );
            sobotCallCommonDialog.show(getSupportFragmentManager(), "dialog");
        } else if (v == iv_code) {
            SobotTMTipDialog sobotTMTipDialog = new SobotTMTipDialog(
                    getString(R.string.call_speech_code_tip_top),
                    getString(R.string.call_speech_code_tip)
            );
            // Lets the tip dialog be dismissed by back or an outside tap.
            sobotTMTipDialog.setCancelable(true);
            sobotTMTipDialog.show(getSupportFragmentManager(), "tipDialog");
        }

    }

    /**
     * Saves the chosen speech code for the ext field's extension; success and failure only show
     * toasts and change no state here.
     */
    private void editLangCode(String code) {
        zhiChiApi.editExtsLangCode(this, serviceVo.getServiceId(), "1", ext, code, new SobotResultCallBack<SobotExtensionEntity>() {
            @Override
            public void onSuccess(SobotExtensionEntity sobotExtensionEntity) {
                SobotToastUtil.showToast(getApplicationContext(), getString(R.string.sobot_call_edit_success));
            }

            @Override
            public void onFailure(Exception e, String s) {
                SobotToastUtil.showToast(getApplicationContext(), TextUtils.isEmpty(s) ? "" : s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-open picker before the activity goes away so the dialog does not
        // outlive its window.
        if (selectSpeechCodeDialog != null && selectSpeechCodeDialog.isShowing()) {
            selectSpeechCodeDialog.dismiss();
        }
        super.onDestroy();
    }
}
