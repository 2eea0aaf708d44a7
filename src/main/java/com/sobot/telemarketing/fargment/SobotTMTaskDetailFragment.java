/*
 * Loads one telemarketing task record by campaign and record id and shows its contact fields,
 * either read-only or as editable inputs for users who hold the edit permission. Ids come from
 * setArguments or refreshData, and requestData fetches the record. The load callback turns the
 * data fields into cusFieldConfigList and the dial and answer counts into cusFieldExecuteList,
 * then showView renders them in the mode held by isEdit. On save, setCustomerFieldValue reads each
 * input back into the configs, checkCusFieldRequired validates them, and the record is posted as
 * JSON. After a successful save the record is reloaded and refresh events are broadcast, with the
 * events chosen by taskFromType and dialCount.
 */
package com.sobot.telemarketing.fargment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.model.CallTaskContactModel;
import com.sobot.callbase.model.CallTemplateFieldEntity;
import com.sobot.common.model.SobotCusFieldConfig;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.listener.SobotTMTaskStatusListener;
import com.sobot.telemarketing.utils.SobotTMCusFieldsUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情
 */

public class SobotTMTaskDetailFragment extends SobotTMBaseFragment implements View.OnClickListener {
    /**
     * Inflated root view; initView does all of its lookups through it, so it must run only after
     * inflation in onCreateView.
     */
    private View mRootView;
    /**
     * Container for the contact field rows; setCustomerFieldValue later finds each row in it by a
     * tag equal to the field id.
     */
    private LinearLayout ll_work_order_user_cusfield;
    private String campaignId;
    private String recordId;
    /**
     * Raw data fields from the last successful load; showView rebuilds the contact rows only when
     * this list is non-empty.
     */
    private List<CallTemplateFieldEntity> dataFields;
    /**
     * Configs built from dataFields plus the phone-area entry. Rendering, value extraction and
     * validation all read and mutate this same list, including its openFlag and fieldValue.
     */
    private List<SobotCusFieldConfig> cusFieldConfigList;
    /**
     * Configs for the dial and answer count fields only, shown in ll_call_detail in read-only
     * mode; null when the response had neither.
     */
    private List<SobotCusFieldConfig> cusFieldExecuteList;
    private LinearLayout ll_call_detail;
    private View ll_show_line;
    private LinearLayout ll_edit_s;
    private LinearLayout ll_normal_s;
    private TextView btn_cancel;
    private TextView btn_save;
    private SobotTMTaskStatusListener statusListener;
    /**
     * Read from the arguments and defaulting to 0 when absent; after a save with taskFromType 1 it
     * decides whether the executed or the unexecuted list is refreshed.
     */
    private int dialCount;
    /**
     * Set by a successful save so that the next load reports the new name, screen number and phone
     * number through statusListener once, then reset.
     */
    private boolean refreshList = false;
    /**
     * Mode that the load callback renders in; setEdit changes it without re-rendering, and
     * showView overwrites it on each render.
     */
    private boolean isEdit;

    /**
     * 设置状态监听
     *
     * @param statusListener
     */
    public void setStatusListener(SobotTMTaskStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tm_fragment_task_detail, container, false);
        initView();
        return mRootView;
    }

    /**
     * 初始化view
     */
    private void initView() {
        ll_work_order_user_cusfield = mRootView.findViewById(R.id.work_order_user_cusfield);
        ll_call_detail = mRootView.findViewById(R.id.ll_call_detail);
        ll_show_line = mRootView.findViewById(R.id.ll_show_line);
        ll_edit_s = mRootView.findViewById(R.id.ll_edit_s);
        ll_normal_s = mRootView.findViewById(R.id.ll_normal_s);
        ll_normal_s.setOnClickListener(this);
        btn_cancel = mRootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // The edit entry is shown only with this permission code; showView repeats the same check
        // whenever it switches modes.
        if (CallPermissionManager.isHasPermission("scc-dxrw-rwxxbj"))
            ll_normal_s.setVisibility(View.VISIBLE);
        else
            ll_normal_s.setVisibility(View.GONE);

        // Loads at once only if setArguments already supplied both ids.
        requestData();

    }


    /**
     * 请求网络数据
     */
    private void requestData() {
        // No request is made until both ids and the API object exist. When arguments arrive before
        // the view is built, the first load happens from initView(); otherwise it waits for
        // refreshData().
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(recordId) || null == zhiChiApi) {
            return;
        }
        // The response fills the shared config lists that showView and save depend on.
        zhiChiApi.taskDetail(getSobotActivity(), campaignId, recordId, new SobotResultCallBack<CallTaskContactModel>() {
            @Override
            public void onSuccess(CallTaskContactModel resultBean) {
                if (null != resultBean) {
                    //重数据中获取信息，转换控件
                    dataFields = resultBean.getDataFields();
                    // Builds the area text from province and city: "P" with no city gives "P--",
                    // no province with "C" gives "--C", both give "P-C", and neither stays "--".
                    String areaTemp = "--";
                    if (SobotStringUtils.isEmpty(resultBean.getAreaProvince()) || SobotStringUtils.isEmpty(resultBean.getAreaCity())) {
                        if (!SobotStringUtils.isEmpty(resultBean.getAreaProvince())) {
                            areaTemp = resultBean.getAreaProvince() + "--";
                        } else if (!SobotStringUtils.isEmpty(resultBean.getAreaCity())) {
                            areaTemp = "--" + resultBean.getAreaCity();
                        }
                    } else
                        areaTemp = resultBean.getAreaProvince() + "-" + resultBean.getAreaCity();
                    // The data fields are converted together with the phone-area label and the
                    // area text built above.
                    cusFieldConfigList = SobotTMCusFieldsUtils.templateCheageCofig(dataFields, getResources().getString(R.string.call_task_phone_area), areaTemp);
                    List<CallTemplateFieldEntity> executeFields = resultBean.getExecuteFields();
                    List<CallTemplateFieldEntity> executeTempFields = new ArrayList<>();
                    if (null != executeFields && executeFields.size() > 0) {
                        for (int i = 0; i < executeFields.size(); i++) {
                            // Keeps only the dialCount and answerCount entries, in server order,
                            // for the read-only call detail block.
                            if (executeFields.get(i).getTemplateFieldId().equals("dialCount")) {
                                executeTempFields.add(executeFields.get(i));
                            }
                            if (executeFields.get(i).getTemplateFieldId().equals("answerCount")) {
                                executeTempFields.add(executeFields.get(i));
                            }
                        }
                    }
                    // If no execute field matches, cusFieldExecuteList is cleared so no earlier
                    // response's values are shown.
                    if (executeTempFields.size() > 0) {
                        cusFieldExecuteList = SobotTMCusFieldsUtils.templateCheageCofig(executeTempFields);
                    } else {
                        cusFieldExecuteList = null;
                    }
                    // Only a load triggered by save reports the updated contact back to the
                    // listener.
                    if (refreshList) {
                        if (statusListener != null)
                            statusListener.refreshList(resultBean.getContactName(), resultBean.getScreenNumber(), resultBean.getPhoneNumber());
                        refreshList = false;
                    }
                }
                // Rendering is posted to a Handler so that it runs after this callback returns. It
                // also runs when resultBean is null, and then it re-renders the lists from the
                // previous load, or does nothing if no load has succeeded yet.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showView(isEdit);
                    }
                });

            }


            @Override
            public void onFailure(Exception e, String des) {
                // A failed load only shows the message; the views and configs from any earlier
                // load stay as they were.
                if (!TextUtils.isEmpty(des) && getActivity() != null) {
                    Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Captures the ids and counters when arguments are set; getInt returns 0 for a missing
     * dialCount or taskFromType.
     */
    @Override public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            campaignId = args.getString("campaignId");
            recordId = args.getString("recordId");
            dialCount = args.getInt("dialCount");
            taskFromType = args.getInt("taskFromType");
        }
    }

    /**
     * 传入参数后更新数据
     *
     * @param campaignId
     * @param recordId
     */
    public void refreshData(String campaignId, String recordId) {
        // Replaces the ids and reloads at once; this is the load path when the arguments arrived
        // empty or after the view was built.
        this.campaignId = campaignId;
        this.recordId = recordId;
        requestData();
    }

    @Override
    public void onClick(View v) {
        // ll_normal_s acts as the edit button: it renders edit mode first and then notifies the
        // listener. Cancel notifies first and then re-renders read-only without reading the inputs
        // back, so typed text never reaches cusFieldConfigList.
        if (v == ll_normal_s) {
            showView(true);
            if (statusListener != null)
                statusListener.editStatus();
        } else if (v == btn_cancel) {
            if (statusListener != null)
                statusListener.normalStatus();
            showView(false);
        } else if (v == btn_save) {
            //保存数据
            save();
        }
    }


    public boolean isEdit() {
        return isEdit;
    }

    //状态
    public void setEdit(boolean edit) {
        // Only stores the flag; it takes effect at the next showView, normally when a load
        // finishes.
        isEdit = edit;

    }

    /**
     * 保存数据
     */
    private void save() {
        // Values are copied from the views into the configs first, because checkCusFieldRequired
        // tests the fieldValue set here.
        String cus_edit_json = setCustomerFieldValue();
        // With no configs nothing is validated or sent.
        if (null != cusFieldConfigList && cusFieldConfigList.size() > 0) {
            if (checkCusFieldRequired()) {
                zhiChiApi.editTaskDetail(getSobotActivity(), campaignId, recordId, cus_edit_json, new SobotResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        // Switches to read-only mode, marks the next load to report back, and
                        // reloads the record.
                        showView(false);
                        refreshList = true;
                        requestData();
                        if (statusListener != null)
                            statusListener.normalStatus();
                        // The all-tasks list is always refreshed. With taskFromType 1 and
                        // dialCount 3 the executed list is refreshed too, and with dialCount 0 the
                        // unexecuted list; type 2 refreshes unexecuted and type 3 refreshes
                        // executed. Any other type refreshes only the all-tasks list.
                        SobotLiveEventBus.get("sobot_action_tm_refresh_all_task").post(true);
                        if (taskFromType == 1) {
                            if (dialCount > 0) {
                                SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task").post(true);
                            } else {
                                SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task").post(true);
                            }
                        } else if (taskFromType == 2) {
                            SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task").post(true);
                        } else if (taskFromType == 3) {
                            SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task").post(true);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        // A failed save leaves the form in edit mode with the typed values still
                        // in place.
                        if (!TextUtils.isEmpty(des)) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), des, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * 设置自定义字段属性
     *
     * @return
     */
    private String setCustomerFieldValue() {
        // Each element has the form {"templateFieldId","fieldName","fieldType","fieldValue"}; an
        // empty or null config list yields "[]".
        JSONArray fieldsJson = new JSONArray();
        if (null != cusFieldConfigList && cusFieldConfigList.size() != 0) {
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                // Only open fields are sent. In edit mode showView has set openFlag 0 on
                // contactCode, callingListId and guishudi_android, so those are skipped here.
                if (cusFieldConfigList.get(i).getOpenFlag() == 1) {
                    String temp_text = "";
                    // If no row carries this tag, temp_text stays "" and the config keeps its old
                    // fieldValue, yet the field is still sent with an empty value.
                    View cus_vi = ll_work_order_user_cusfield.findViewWithTag(cusFieldConfigList.get(i).getFieldId());
                    if (null != cus_vi) {
                        if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_SINGLE_LINE_TYPE) {
                            EditText editText = cus_vi.findViewById(R.id.call_customer_field_text_single);
                            //单行文本的填空题
                            cusFieldConfigList.get(i).setFieldValue(editText.getText().toString());
                            temp_text = editText.getText().toString();
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_MORE_LINE_TYPE) {
                            EditText editText = cus_vi.findViewById(R.id.call_customer_field_text_more_content);
                            //多行文本的填空题
                            cusFieldConfigList.get(i).setFieldValue(editText.getText().toString());
                            temp_text = editText.getText().toString();

                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_DATE_TYPE) {
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldValue(date_click.getText().toString());
                            temp_text = date_click.getText().toString();
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_TIME_TYPE) {
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldValue(date_click.getText().toString());
                            temp_text = date_click.getText().toString();
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_NUMBER_TYPE) {
                            //数字的填空题
                            EditText editText = cus_vi.findViewById(R.id.call_customer_field_text_number);
                            cusFieldConfigList.get(i).setFieldValue(editText.getText().toString());
                            temp_text = editText.getText().toString();
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_SPINNER_TYPE) {
                            // For choice fields the displayed label goes into fieldText, while the
                            // view's tag, cast to String, is the value stored and sent; with no
                            // tag the value is "".
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldText(date_click.getText().toString());
                            if (date_click.getTag() != null) {
                                temp_text = (String) date_click.getTag();
                            }
                            cusFieldConfigList.get(i).setFieldValue(temp_text);
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_CHECKBOX_TYPE) {
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldText(date_click.getText().toString());
                            if (date_click.getTag() != null) {
                                temp_text = (String) date_click.getTag();
                            }
                            cusFieldConfigList.get(i).setFieldValue(temp_text);
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_RADIO_TYPE) {
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldText(date_click.getText().toString());
                            if (date_click.getTag() != null) {
                                temp_text = (String) date_click.getTag();
                            }
                            cusFieldConfigList.get(i).setFieldValue(temp_text);
                        } else if (cusFieldConfigList.get(i).getFieldType() == SobotTMCusFieldsUtils.WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE) {
                            TextView date_click = cus_vi.findViewById(R.id.call_customer_date_text_click);
                            cusFieldConfigList.get(i).setFieldText(date_click.getText().toString());
                            if (date_click.getTag() != null) {
                                temp_text = (String) date_click.getTag();
                            }
                            cusFieldConfigList.get(i).setFieldValue(temp_text);
                        }

                    }
                    // contactCode and callingListId are never serialized, even if they are open.
                    if (!cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") && !cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId")) {
                        try {
                            JSONObject fieldJson = new JSONObject();
                            fieldJson.put("templateFieldId", cusFieldConfigList.get(i).getTemplateFieldId());
                            fieldJson.put("fieldName", cusFieldConfigList.get(i).getFieldName());
                            fieldJson.put("fieldType", cusFieldConfigList.get(i).getFieldType());
                            fieldJson.put("fieldValue", temp_text);
                            fieldsJson.put(fieldJson);
                        } catch (JSONException e) {
                            // A JSONException is rethrown unchecked, so save would not continue
                            // past it.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        // For example, one open single-line field holding "abc" produces a one-element array whose
        // fieldValue is "abc".
        return fieldsJson.toString();
    }

    /**
     * 检查自定义字段是否必填。
     *
     * @return
     */
    private boolean checkCusFieldRequired() {
        // A null or empty list passes.
        if (cusFieldConfigList != null && cusFieldConfigList.size() > 0) {
            SobotCusFieldConfig cusFieldConfig;
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                cusFieldConfig = cusFieldConfigList.get(i);
                if (1 == cusFieldConfig.getOpenFlag()) {
                    // Validation stops at the first open required field with an empty value and
                    // toasts its name through the sobot_no_empty format.
                    if (1 == cusFieldConfig.getFillFlag() && TextUtils.isEmpty(cusFieldConfig.getFieldValue())) {
                        //必填
                        String tipMsg = getResources().getString(R.string.sobot_no_empty);
                        SobotToastUtil.showToast(getSobotActivity(), String.format(tipMsg, cusFieldConfig.getFieldName()));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Source list of the task as given in the arguments; save maps 1, 2 and 3 to different refresh
     * events.
     */
    private int taskFromType;


    /**
     * 加载详情页
     *
     * @param editTag
     */
    private void showView(boolean editTag) {
        // Before any load has succeeded there is nothing to render, and isEdit is left unchanged.
        if (cusFieldConfigList == null) {
            return;
        }
        isEdit = editTag;
        if (editTag) {
            //编辑状态
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                // The three fixed ids are hidden in edit mode by setting openFlag 0, and the
                // read-only branch sets it back to 1. Because this mutates the shared configs, the
                // serialization in setCustomerFieldValue depends on the last mode rendered.
                if (cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId") || cusFieldConfigList.get(i).getTemplateFieldId().equals("guishudi_android")) {
                    cusFieldConfigList.get(i).setOpenFlag(0);

                }
            }
            if (null != dataFields && dataFields.size() > 0) {
                // Edit rows are built only when the record has data fields; otherwise the
                // container keeps its earlier contents.
                SobotTMCusFieldsUtils.addWorkOrderUserCusFields(getSobotActivity(), cusFieldConfigList, ll_work_order_user_cusfield);
            }
            ll_call_detail.setVisibility(View.GONE);
            ll_show_line.setVisibility(View.GONE);
            // Without the permission the save/cancel bar is simply not made visible.
            if (CallPermissionManager.isHasPermission("scc-dxrw-rwxxbj"))
                ll_edit_s.setVisibility(View.VISIBLE);
            ll_normal_s.setVisibility(View.GONE);
        } else {
            //普通模式
            for (int i = 0; i < cusFieldConfigList.size(); i++) {
                if (cusFieldConfigList.get(i).getTemplateFieldId().equals("contactCode") ||
                        cusFieldConfigList.get(i).getTemplateFieldId().equals("callingListId") || cusFieldConfigList.get(i).getTemplateFieldId().equals("guishudi_android")) {
                    cusFieldConfigList.get(i).setOpenFlag(1);

                }
            }
            ll_edit_s.setVisibility(View.GONE);
            if (CallPermissionManager.isHasPermission("scc-dxrw-rwxxbj"))
                ll_normal_s.setVisibility(View.VISIBLE);
            if (null != dataFields && dataFields.size() > 0) {
                SobotTMCusFieldsUtils.showCusFields(getSobotActivity(), cusFieldConfigList, ll_work_order_user_cusfield);
            }
            // The call detail block and its divider appear together only when dial or answer
            // counts exist; otherwise both are hidden.
            if (null != cusFieldExecuteList && cusFieldExecuteList.size() > 0) {
                ll_call_detail.setVisibility(View.VISIBLE);
                ll_show_line.setVisibility(View.VISIBLE);
                SobotTMCusFieldsUtils.showCusFields(getSobotActivity(), cusFieldExecuteList, ll_call_detail);
            } else {
                ll_call_detail.setVisibility(View.GONE);
                ll_show_line.setVisibility(View.GONE);

            }
        }
    }
}
