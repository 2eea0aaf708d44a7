/*
 * Shows and edits the agent's remark for one call, switching a single layout between a read-only
 * view and an edit form. setArguments supplies the call and customer ids. initView then draws the
 * view state and starts the query, and the query result decides which state appears. Display and
 * editor text come from remarkEntity through initRemark, while updateUI only toggles visibility
 * and label styling. Saving posts the editor text with the ids and returns to the read-only view
 * on success.
 */
package com.sobot.telemarketing.fargment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMRemarkEntity;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotSoftKeyboardUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

/**
 * 客服备注
 */
public class SobotTMFollowupFragment extends SobotTMBaseFragment implements View.OnClickListener {

    /**
     * Key for both the query and the submit; an empty value skips the query and opens the form
     * directly.
     */
    private String callID;
    private SobotTMRemarkEntity remarkEntity;
    private TextView tv_remark;
    private EditText ed_remark;
    private View v_edit_remark;
    private LinearLayout ll_edit_remark;
    private RelativeLayout rl_question_remark;
    private TextView tv_remark_value;
    private LinearLayout ll_edit_menu;
    private TextView btn_save;
    private TextView btn_cancel;
    private TextView tv_edit;
    private LinearLayout ll_edit_btn;
    /**
     * Last mode chosen by the query; button clicks call updateUI directly without changing this
     * field.
     */
    private boolean edit = false;
    private String customerId;
    /**
     * Read from the arguments and only logged here.
     */
    private String fromPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base onCreate has already built zhiChiApi by this point, and requestData relies on
        // it.
        View view = inflater.inflate(R.layout.tm_fragment_service_summary, container, false);
        initView(view);
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Missing keys become empty strings, which later stands for "no call".
        callID = args.getString("callID", "");
        customerId = args.getString("customerId", "");
        fromPage = args.getString("fromPage", "");
        SobotLogUtils.d("====fromPage====" + fromPage);
    }

    private void initView(View view) {
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        ed_remark = (EditText) view.findViewById(R.id.ed_remark);
        v_edit_remark = view.findViewById(R.id.v_edit_remark);
        ll_edit_remark = (LinearLayout) view.findViewById(R.id.ll_edit_remark);
        rl_question_remark = (RelativeLayout) view.findViewById(R.id.rl_question_remark);
        tv_remark_value = (TextView) view.findViewById(R.id.tv_remark_value);
        ll_edit_menu = (LinearLayout) view.findViewById(R.id.ll_edit_menu);
        btn_save = (TextView) view.findViewById(R.id.btn_save);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        ll_edit_btn = (LinearLayout) view.findViewById(R.id.ll_edit_btn);
        tv_edit.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Starts in view mode with "no value yet" until requestData picks the real mode.
        updateUI(edit);
        //请求数据
        requestData();
    }

    private void initRemark() {
        String value = "";
        // A missing entity and an empty remark are treated alike.
        if (remarkEntity != null && !TextUtils.isEmpty(remarkEntity.getRemark())) {
            value = remarkEntity.getRemark();
        }
        // The view shows "--" as a placeholder while the editor stays empty, so the placeholder is
        // never saved as text.
        tv_remark_value.setText(TextUtils.isEmpty(value) ? "--" : value);
        ed_remark.setText(TextUtils.isEmpty(value) ? "" : value);
    }

    private void requestData() {
        // No call id means nothing to load, so the form opens empty with the cancel button hidden,
        // since remarkEntity is still null.
        if (!TextUtils.isEmpty(callID)) {
            zhiChiApi.queryRemark(getContext(), callID, new SobotResultCallBack<SobotTMRemarkEntity>() {
                @Override
                public void onSuccess(SobotTMRemarkEntity remarkEntity) {
                    if (remarkEntity != null) {
                        edit = false;
                        SobotTMFollowupFragment.this.remarkEntity = remarkEntity;
                        // Posting with a no-argument Handler runs the UI update on a later turn of
                        // the looper of the thread that delivered the callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                initRemark();
                                updateUI(edit);
                            }
                        });
                    } else {
                        // The server returned no remark, so the user is sent straight to the form;
                        // remarkEntity stays as before.
                        edit = true;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                initRemark();
                                updateUI(edit);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e, String s) {
                    // On failure the stored remark, if any, is shown in the form so it can be
                    // resubmitted.
                    edit = true;
                    initRemark();
                    updateUI(true);
                }
            });
        } else {
            edit = true;
            updateUI(true);
        }
    }

    private void updateUI(boolean edit) {
        // Callbacks can arrive after detach; without a context the resources below cannot be
        // resolved, so nothing is touched.
        if (getContext() == null) {
            return;
        }
        if (edit) {
            ll_edit_menu.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            tv_remark.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray1));
            tv_remark.setTypeface(null, Typeface.BOLD);
            // The label gets a red asterisk through HTML to mark the field as required while
            // editing.
            String needText = getSobotActivity().getResources().getString(R.string.sobot_call_plan_remarks) + "<font color=red> *</font>";
            tv_remark.setText(Html.fromHtml(needText));
            btn_save.setVisibility(View.VISIBLE);
            ll_edit_remark.setVisibility(View.VISIBLE);
            v_edit_remark.setVisibility(View.VISIBLE);
            tv_remark_value.setVisibility(View.GONE);
            ll_edit_btn.setVisibility(View.GONE);
            // With no stored remark there is no read-only state to return to, so cancel is hidden.
            if (remarkEntity == null) {
                btn_cancel.setVisibility(View.GONE);
            } else {
                btn_cancel.setVisibility(View.VISIBLE);
            }
        } else {
            tv_remark.setTextColor(getContext().getResources().getColor(R.color.call_wenzi_gray2));
            tv_remark.setTypeface(null, Typeface.NORMAL);
            tv_remark.setText(R.string.sobot_call_plan_remarks);
            ll_edit_menu.setVisibility(View.GONE);
            ll_edit_remark.setVisibility(View.GONE);
            tv_remark_value.setVisibility(View.VISIBLE);
            ll_edit_btn.setVisibility(View.VISIBLE);
            v_edit_remark.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_save) {
            submit();
        } else if (v == btn_cancel) {
            // Cancel only switches back to the view; the editor keeps whatever was typed and shows
            // it on the next edit.
            updateUI(false);
        } else if (v == tv_edit) {
            updateUI(true);
        }
    }

    private void submit() {
        if (remarkEntity == null) {
            // Creating the entity here means later edit forms show the cancel button even if this
            // submit stops at the empty check.
            remarkEntity = new SobotTMRemarkEntity();
        }
        final String remark = ed_remark.getText().toString();
        // An empty editor is rejected locally with the hint text and no request is sent.
        if (TextUtils.isEmpty(remark)) {
            SobotToastUtil.showCustomToast(getContext(),
                    getContext().getResources().getString(R.string.sobot_call_plan_remarks_hint));
            return;
        }
        // The displayed value changes only after the server confirms the save. On failure it keeps
        // the stored text while the fragment stays in edit mode.
        zhiChiApi.submitRemark(getContext(), callID, remark, customerId, new SobotResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Only the visible text is updated; remarkEntity keeps its earlier remark value.
                tv_remark_value.setText(remark);
                updateUI(false);
                if (getSobotActivity() != null) {
                    SobotSoftKeyboardUtils.hideKeyboard(getSobotActivity());
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                // The server's message is preferred; the generic network error string is used only
                // when it is empty.
                if (getSobotActivity() != null) {
                    SobotToastUtil.showCustomToast(getSobotActivity(),
                            TextUtils.isEmpty(s) ? getSobotActivity().getResources().getString(R.string.sobot_call_net_error_string) : s);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // No extra cleanup; pending requests are cancelled by the base class in onDestroy.
        super.onDestroyView();
    }
}
