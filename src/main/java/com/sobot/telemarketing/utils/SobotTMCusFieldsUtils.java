/*
 * Turns custom-field definitions into Android form rows for a telemarketing screen, and resolves
 * their stored values into display text. The two templateCheageCofig overloads convert
 * CallTemplateFieldEntity records into SobotCusFieldConfig objects. For list-type fields they
 * parse the JSON options and resolve stored ids into comma-joined names. addWorkOrderUserCusFields
 * then inflates an editable row per enabled config into a LinearLayout and wires a text input, a
 * date/time picker or one of three selection dialogs by field type. showCusFields renders the same
 * configs as read-only label and value pairs. Each row view is tagged with its field id, and
 * list-type rows keep the chosen ids or values in the tag of their content TextView, so edited
 * results live in views rather than in a return value.
 */
package com.sobot.telemarketing.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sobot.callbase.model.CallTemplateFieldEntity;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.common.model.SobotCusFieldConfig;
import com.sobot.common.model.SobotCusFieldDataInfoList;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.dialog.SobotTMCommonDialog;
import com.sobot.telemarketing.dialog.SobotTMCusDuoXuanDialog;
import com.sobot.telemarketing.dialog.SobotTMCusJilianDialog;
import com.sobot.telemarketing.dialog.SobotTMItemOnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless holder of static helpers. Every method branches on the type codes below, which are
 * public static but not final, so a reassignment anywhere would change how all later rows are
 * built and converted.
 */
public class SobotTMCusFieldsUtils {
    //工单客户留言表单字段
    public static int WORK_ORDER_CUSTOMER_FIELD_SINGLE_LINE_TYPE = 1;            //单行文本输入
    /**
     * Code 2: multi-line text, shown in the separate taller block of the row layout instead of the
     * shared single-line area.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_MORE_LINE_TYPE = 2;            //多行文本输入
    /**
     * Code 3: date, edited through a picker and parsed with SobotDateUtils.ymd.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_DATE_TYPE = 3;                   //日期
    /**
     * Code 4: time, on the same picker path as dates but parsed with SobotDateUtils.hm and opened
     * in mode 1.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_TIME_TYPE = 4;                   //时间
    /**
     * Code 5: number; its keyboard type depends on the first entry of the config's limitOptions.
     * It is still below 6, so showCusFields prints its raw value.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_NUMBER_TYPE = 5;              //数值
    /**
     * Code 6: single-choice list opened in SobotTMCommonDialog. It is the first of the option
     * types, codes 6 to 9, that carry a SobotCusFieldDataInfoList and a display text separate from
     * the stored value.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_SPINNER_TYPE = 6;               //单选列表
    /**
     * Code 7: multi-choice list, stored as comma-joined data ids with comma-joined names as the
     * display text.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_CHECKBOX_TYPE = 7;            //复选列表
    /**
     * Code 8: radio choice, handled the same way as code 6 in the editable form.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_RADIO_TYPE = 8;            //单选框
    /**
     * Code 9: cascade, the only option type whose stored values are matched against dataValue
     * instead of dataId.
     */
    public static int WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE = 9;          //级联

    /**
     * 工单自定义字段
     *
     * @param activity
     * @param cusFieldConfigs
     * @param cusFieldLayout
     */
    public static void addWorkOrderUserCusFields(final Activity activity, List<SobotCusFieldConfig> cusFieldConfigs, final LinearLayout cusFieldLayout) {
        // Rebuilds the editable form. It clears the container, then for each config with openFlag
        // 1 inflates tm_item_cusfield_list, shows only the widgets its field type needs and
        // appends the row in list order. A null layout makes the call a no-op, and a null or empty
        // list leaves the container visible but empty. Field types outside 1 to 9 still get a row,
        // with only the layout's default visibility. Nothing is returned: text inputs hold typed
        // text, and picker rows hold display text in the content TextView and ids or values in its
        // tag.
        if (cusFieldLayout != null) {
            // 外层容器
            cusFieldLayout.setVisibility(View.VISIBLE);
            // Clearing first makes a repeated call replace the rows instead of appending a second
            // copy of them.
            cusFieldLayout.removeAllViews();
            if(cusFieldConfigs == null || cusFieldConfigs.size() == 0){
                return ;
            }
            int configSize = cusFieldConfigs.size();
            for (int i = 0; i < cusFieldConfigs.size(); i++) {
                final SobotCusFieldConfig config = cusFieldConfigs.get(i);
                // A config whose openFlag is anything other than 1 is skipped entirely, so it has
                // no row and no tag to look up.
                if(config.getOpenFlag() == 1){
                    View itemView = View.inflate(activity, R.layout.tm_item_cusfield_list, null);
                    // The field id tag is the only link from an inflated row back to its config,
                    // so code that reads values out of this layout can locate a row by it.
                    itemView.setTag(config.getFieldId());
                    View viewBottomLine = itemView.findViewById(R.id.call_customer_field_text_bootom_line);
                    // Drops the divider under the row built from the final config in the list.
                    // With three configs, for example, indexes 0 and 1 keep it and index 2 loses
                    // it.
                    if (cusFieldConfigs.size() == 1 || i == configSize - 1) {
                        // 长度等于1或者最后一个item不显示底部横线
                        viewBottomLine.setVisibility(View.GONE);
                    } else {
                        // 显示横线
                        viewBottomLine.setVisibility(View.VISIBLE);
                    }

                    LinearLayout rl_more = (LinearLayout) itemView.findViewById(R.id.call_customer_field_more_relativelayout);
                    LinearLayout rl_group = (LinearLayout) itemView.findViewById(R.id.call_customer_field_group_relativelayout);
                    RelativeLayout call_customer_field_group__rl_add = (RelativeLayout) itemView.findViewById(R.id.call_customer_field_group__rl_add);
                    // The group block and its add button are not used by this form, so they are
                    // hidden for every row before the type branch runs.
                    rl_group.setVisibility(View.GONE);
                    call_customer_field_group__rl_add.setVisibility(View.GONE);

                    // 多行输入框
                    TextView tvMoreLable = (TextView) itemView.findViewById(R.id.call_customer_field_more_text_lable);
                    EditText et_more = (EditText) itemView.findViewById(R.id.call_customer_field_text_more_content);

                    // The shared single-line area holds four alternative widgets (clickable text,
                    // free text, number and single-line input) plus an arrow image. Each branch
                    // that uses this area turns on exactly the ones it needs and hides the rest.
                    RelativeLayout call_customer_field_text = (RelativeLayout) itemView.findViewById(R.id.call_customer_field_text);
                    TextView call_customer_field_text_lable = (TextView) itemView.findViewById(R.id.call_customer_field_text_lable);
                    // This clickable TextView holds the value for date, time and all option types:
                    // its text is what the user sees and its tag carries the stored ids. It is
                    // final because listeners read and write it after the loop has moved on.
                    final TextView call_customer_field_text_content = (TextView) itemView.findViewById(R.id.call_customer_date_text_click);
                    EditText call_customer_field_edt_content = (EditText) itemView.findViewById(R.id.call_customer_field_text_content);
                    EditText call_customer_field_number_content = (EditText) itemView.findViewById(R.id.call_customer_field_text_number);
                    EditText call_customer_field_single_content = (EditText) itemView.findViewById(R.id.call_customer_field_text_single);
                    ImageView call_customer_field_text_img = (ImageView) itemView.findViewById(R.id.call_customer_field_text_img);

                    //根据字段类型显示对应控件
                    if (WORK_ORDER_CUSTOMER_FIELD_SINGLE_LINE_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //单行文本输入
                        rl_more.setVisibility(View.GONE);
                        call_customer_field_text_content.setVisibility(View.GONE);
                        call_customer_field_text_img.setVisibility(View.GONE);

                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        call_customer_field_single_content.setVisibility(View.VISIBLE);
                        //显示具体内容
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_single_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_single_content.setHint(R.string.call_input_hint);
                        // A fillFlag of 1 marks a required field, and the label is set again as
                        // HTML with a red asterisk after the name. Any other value leaves the
                        // plain name.
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        call_customer_field_single_content.setSingleLine(true);
                        // setMaxEms(11) limits the widget's width in ems; it does not limit how
                        // many characters can be typed.
                        call_customer_field_single_content.setMaxEms(11);
                        call_customer_field_single_content.setInputType(InputType.TYPE_CLASS_TEXT);
                        // TextUtils.isEmpty treats both null and "" as empty, so a missing value
                        // leaves the hint showing.
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue()))
                            call_customer_field_single_content.setText(cusFieldConfigs.get(i).getFieldValue());

                        if (config.getOpenFlag() == 0) {
                            call_customer_field_single_content.setEnabled(false);
                        }

                    } else if (WORK_ORDER_CUSTOMER_FIELD_MORE_LINE_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //多行文本输入框
                        rl_more.setVisibility(View.VISIBLE);
                        // The multi-line type uses its own block, so the whole shared single-line
                        // area is hidden instead of toggling its inner widgets.
                        call_customer_field_text.setVisibility(View.GONE);
                        tvMoreLable.setText(cusFieldConfigs.get(i).getFieldName());
                        et_more.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        et_more.setHint(R.string.call_input_hint);
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            tvMoreLable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        et_more.setInputType(InputType.TYPE_CLASS_TEXT);
                        // The multi-line flag, setSingleLine(false) and disabled horizontal
                        // scrolling together make long text wrap inside the box, and top gravity
                        // starts it at the first line.
                        et_more.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        et_more.setGravity(Gravity.TOP);//设置输入框顶部对齐
                        et_more.setSingleLine(false);
                        et_more.setHorizontallyScrolling(false);
                        et_more.setVerticalScrollBarEnabled(true);
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue()))
                            et_more.setText(cusFieldConfigs.get(i).getFieldValue());
                        if (config.getOpenFlag() == 0) {
                            et_more.setEnabled(false);
                        }
                    } else if (WORK_ORDER_CUSTOMER_FIELD_DATE_TYPE == cusFieldConfigs.get(i).getFieldType() || WORK_ORDER_CUSTOMER_FIELD_TIME_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //日期/时间
                        final int fieldType = cusFieldConfigs.get(i).getFieldType();
                        rl_more.setVisibility(View.GONE);
                        call_customer_field_text_content.setVisibility(View.VISIBLE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_text_img.setVisibility(View.GONE);
                        call_customer_field_single_content.setVisibility(View.GONE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_text_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_text_content.setHint(R.string.call_select_hint);

                        // Taken straight from the config, so the picker receives the name without
                        // the red required marker.
                        final String fName = cusFieldConfigs.get(i).getFieldName();
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        // Date and time values are shown as stored text, with no reformatting. The
                        // listener re-parses that text later to seed the picker.
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue()))
                            call_customer_field_text_content.setText(cusFieldConfigs.get(i).getFieldValue());

                        if (config.getOpenFlag() == 1) {
                            call_customer_field_text_content.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The current text, not the config value, seeds the picker, so
                                    // the picker reopens on a value chosen earlier in this
                                    // session. A date row parses it with the ymd pattern and a
                                    // time row with hm; empty text leaves date null.
                                    String getTxt = call_customer_field_text_content.getText().toString();
                                    Date date = null;
                                    if (!TextUtils.isEmpty(getTxt)) {
                                        date = SobotDateUtils.parse(getTxt, fieldType == WORK_ORDER_CUSTOMER_FIELD_DATE_TYPE ? SobotDateUtils.ymd : SobotDateUtils.hm);
                                    }
                                    // Hiding the keyboard first keeps it from covering the picker
                                    // when a text field in the form had focus.
                                    hideKeyboard(activity, call_customer_field_text_content);
                                    // The mode argument is 0 for date rows and 1 for time rows,
                                    // matching the pattern chosen above. The content view, the
                                    // starting date and the plain field name are passed along with
                                    // it.
                                    SobotDateUtils.openTimePickerView(activity, call_customer_field_text_content, date, fieldType == WORK_ORDER_CUSTOMER_FIELD_DATE_TYPE ? 0 : 1, fName);
                                }
                            });
                        }
                    } else if (WORK_ORDER_CUSTOMER_FIELD_NUMBER_TYPE == cusFieldConfigs.get(i).getFieldType()) {

                        // Only the first limitOptions entry matters: "2" restricts the keyboard to
                        // whole numbers and "3" also allows a decimal point. Any other entry, an
                        // empty list or a null list keeps the input type from the layout.
                        if (cusFieldConfigs.get(i).getLimitOptions() != null) {
                            List<String> limitOptions = cusFieldConfigs.get(i).getLimitOptions();
                            if (limitOptions.size() > 0) {
                                // This check uses com.sobot.utils.SobotStringUtils, a different
                                // class from the imported
                                // com.sobot.callbase.utils.SobotStringUtils.
                                if (com.sobot.utils.SobotStringUtils.isNoEmpty(limitOptions.get(0)) && limitOptions.get(0).equals("2")) {
                                    //设置输入框只能输入整数
                                    call_customer_field_number_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else if (com.sobot.utils.SobotStringUtils.isNoEmpty(limitOptions.get(0)) && limitOptions.get(0).equals("3")) {
                                    //设置输入框可以输入小数
                                    call_customer_field_number_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                }
                            }
                        }

                        //数值
                        rl_more.setVisibility(View.GONE);
                        call_customer_field_text_content.setVisibility(View.GONE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_single_content.setVisibility(View.GONE);
                        call_customer_field_text_img.setVisibility(View.GONE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        call_customer_field_number_content.setVisibility(View.VISIBLE);
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_number_content.setSingleLine(true);
                        call_customer_field_number_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_number_content.setHint(R.string.call_input_hint);
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue()))
                            call_customer_field_number_content.setText(cusFieldConfigs.get(i).getFieldValue());

                        if (config.getOpenFlag() == 0) {
                            call_customer_field_number_content.setEnabled(false);
                        }
                    } else if (WORK_ORDER_CUSTOMER_FIELD_SPINNER_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //单选列表
                        rl_more.setVisibility(View.GONE);
                        call_customer_field_text_content.setVisibility(View.VISIBLE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_single_content.setVisibility(View.GONE);
                        call_customer_field_text_img.setVisibility(View.VISIBLE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_text_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_text_content.setHint(R.string.call_select_hint);
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }

                        // Option fields carry two values. fieldText is the display name and goes
                        // into the text; fieldValue is the stored id list and goes into the tag. A
                        // field with a value but no text shows the hint while still carrying its
                        // value in the tag.
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldText())) {
                            call_customer_field_text_content.setText(cusFieldConfigs.get(i).getFieldText());
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue())) {
                            call_customer_field_text_content.setTag(cusFieldConfigs.get(i).getFieldValue());
                        }
                        if (config.getOpenFlag() == 1) {
                            // The option list is captured when the row is built. A null or empty
                            // list makes a click on the row do nothing.
                            final List<SobotCusFieldDataInfoList> infoLists = cusFieldConfigs.get(i).getCusFieldDataInfoList();
                            call_customer_field_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (infoLists != null && infoLists.size() > 0) {
                                        String txtContent = call_customer_field_text_content.getText().toString();
                                        // The starting index comes from comparing the displayed
                                        // text with each option name. If two options share a name
                                        // the later index wins, and when nothing matches -1 is
                                        // passed to the dialog.
                                        int selectIndex = -1;
                                        List<String> dataNames = new ArrayList<String>();
                                        for (int j = 0; j < infoLists.size(); j++) {
                                            dataNames.add(infoLists.get(j).getDataName());
                                            if (!TextUtils.isEmpty(txtContent) && txtContent.equals(infoLists.get(j).getDataName())) {
                                                selectIndex = j;
                                            }
                                        }
                                        // The dialog title is the label text as displayed. For a
                                        // required field it therefore ends in " *", because
                                        // Html.fromHtml keeps the asterisk text and only drops the
                                        // font tag.
                                        showDialog(activity, dataNames, call_customer_field_text_lable.getText().toString(), selectIndex, new SobotTMItemOnClick() {
                                            @Override
                                            public void selectItem(Object obj) {
                                                // The callback delivers the chosen position as an
                                                // Integer. A negative value is ignored and leaves
                                                // both text and tag unchanged.
                                                int selectIndex = (int) obj;
                                                if (selectIndex >= 0) {
                                                    // A pick updates both halves together: the option
                                                    // name for display and its dataId as the stored
                                                    // value.
                                                    SobotCusFieldDataInfoList dataInfoList = infoLists.get(selectIndex);
                                                    call_customer_field_text_content.setText(dataInfoList.getDataName());
                                                    call_customer_field_text_content.setTag(dataInfoList.getDataId());
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } else if (WORK_ORDER_CUSTOMER_FIELD_RADIO_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //单选框
                        rl_more.setVisibility(View.GONE);
                        // Radio rows reuse the single-choice look, with the arrow shown and the
                        // value picked from SobotTMCommonDialog instead of typed.
                        call_customer_field_text_content.setVisibility(View.VISIBLE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_text_img.setVisibility(View.VISIBLE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        call_customer_field_single_content.setVisibility(View.GONE);

                        //显示具体内容
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_text_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_text_content.setHint(R.string.call_select_hint);
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldText())) {
                            call_customer_field_text_content.setText(cusFieldConfigs.get(i).getFieldText());
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue())) {
                            call_customer_field_text_content.setTag(cusFieldConfigs.get(i).getFieldValue());
                        }

                        if (config.getOpenFlag() == 1) {
                            // Follows the single-choice flow: the displayed text is matched to a
                            // name for the starting index, then the picked option's name and
                            // dataId are stored.
                            final List<SobotCusFieldDataInfoList> clist = cusFieldConfigs.get(i).getCusFieldDataInfoList();
                            call_customer_field_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (clist != null && clist.size() > 0) {
                                        String txtContent = call_customer_field_text_content.getText().toString();
                                        int selectIndex = -1;
                                        List<String> dataNames = new ArrayList<String>();
                                        for (int j = 0; j < clist.size(); j++) {
                                            dataNames.add(clist.get(j).getDataName());
                                            if (!TextUtils.isEmpty(txtContent) && txtContent.equals(clist.get(j).getDataName())) {
                                                selectIndex = j;
                                            }
                                        }
                                        showDialog(activity, dataNames, call_customer_field_text_lable.getText().toString(), selectIndex, new SobotTMItemOnClick() {
                                            @Override
                                            public void selectItem(Object obj) {
                                                int selectIndex = (int) obj;
                                                if (selectIndex >= 0) {
                                                    SobotCusFieldDataInfoList dataInfoList = clist.get(selectIndex);

                                                    call_customer_field_text_content.setText(dataInfoList.getDataName());
                                                    call_customer_field_text_content.setTag(dataInfoList.getDataId());
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                    } else if (WORK_ORDER_CUSTOMER_FIELD_CHECKBOX_TYPE == cusFieldConfigs.get(i).getFieldType()) {
                        //多选框
                        rl_more.setVisibility(View.GONE);
                        // Multi-choice rows look like list rows, but their displayed text is a
                        // comma-joined list of option names.
                        call_customer_field_text_content.setVisibility(View.VISIBLE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_text_img.setVisibility(View.VISIBLE);
                        call_customer_field_edt_content.setVisibility(View.GONE);
                        //显示具体内容
                        call_customer_field_single_content.setVisibility(View.GONE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_text_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        call_customer_field_text_content.setHint(R.string.call_select_hint);
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_lable.setText(Html.fromHtml(cusFieldConfigs.get(i).getFieldName() + "<font color=red> *</font>"));
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldText())) {
                            call_customer_field_text_content.setText(cusFieldConfigs.get(i).getFieldText());
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue())) {
                            call_customer_field_text_content.setTag(cusFieldConfigs.get(i).getFieldValue());
                        }
                        if (config.getOpenFlag() == 1) {
                            // A null list is replaced by an empty one so the loops below need no
                            // null checks. Otherwise the config's own option objects are used, so
                            // checked flags set here stay on those objects between dialog
                            // openings.
                            final List<SobotCusFieldDataInfoList> finalInfoLists1 = cusFieldConfigs.get(i).getCusFieldDataInfoList() == null ? new ArrayList<SobotCusFieldDataInfoList>() : cusFieldConfigs.get(i).getCusFieldDataInfoList();

                            // All options start unchecked when the row is built, which clears
                            // flags left on the same objects by an earlier build.
                            for (int j = 0; j < finalInfoLists1.size(); j++) {
                                finalInfoLists1.get(j).setChecked(false);
                            }
                            call_customer_field_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Before each opening, options whose name appears in the
                                    // comma-split display text are marked checked. For example,
                                    // text "Red,Blue" gives ["Red","Blue"], so those two items get
                                    // checked set to true. This loop only ever sets flags to true.
                                    for (int j = 0; j < finalInfoLists1.size(); j++) {
                                        if (!TextUtils.isEmpty(call_customer_field_text_content.getText().toString())) {
                                            String[] strings = convertStrToArray(call_customer_field_text_content.getText().toString());
                                            for (String str : strings) {
                                                if (str.equals(finalInfoLists1.get(j).getDataName())) {
                                                    finalInfoLists1.get(j).setChecked(true);
                                                }
                                            }
                                        }
                                    }


                                    // The title is the plain config name, unlike the single-choice
                                    // dialogs, which use the label text.
                                    showDuoxuanDialog(activity, config.getFieldName(), finalInfoLists1, new SobotTMItemOnClick() {
                                        @Override
                                        public void selectItem(Object obj) {
                                            StringBuffer cusFieldText = new StringBuffer();
                                            StringBuilder cusFieldValue = new StringBuilder();
                                            // The callback hands back the chosen options. Each one
                                            // adds its name to the display text and its dataId to
                                            // the value, both comma-joined in the same order;
                                            // options {id 3, Red} and {id 7, Blue} give text
                                            // "Red,Blue" and tag "3,7".
                                            List<SobotCusFieldDataInfoList> lists = (List<SobotCusFieldDataInfoList>) obj;
                                            for (int j = 0; j < lists.size(); j++) {
                                                if (cusFieldValue.length() > 0) {
                                                    cusFieldValue.append(",");
                                                    cusFieldText.append(",");
                                                }
                                                cusFieldText.append(lists.get(j).getDataName());
                                                cusFieldValue.append(lists.get(j).getDataId());
                                            }
                                            // The joined names, not the ids, are written back into
                                            // the config's fieldValue, while the ids live only in
                                            // the view tag.
                                            config.setFieldValue(cusFieldText.toString());
                                            call_customer_field_text_content.setText(cusFieldText.toString());
                                            call_customer_field_text_content.setTag(cusFieldValue.toString());
                                        }
                                    });
                                }
                            });
                        }
                    } else if (WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE == (cusFieldConfigs.get(i).getFieldType())) {
                        //级联
                        rl_more.setVisibility(View.GONE);
                        // Cascade rows share the list look, but they mark required fields through
                        // the hint instead of the label.
                        call_customer_field_text_content.setVisibility(View.VISIBLE);
                        call_customer_field_text.setVisibility(View.VISIBLE);
                        call_customer_field_number_content.setVisibility(View.GONE);
                        call_customer_field_single_content.setVisibility(View.GONE);
                        call_customer_field_text_img.setVisibility(View.VISIBLE);
                        call_customer_field_edt_content.setVisibility(View.GONE);

                        //显示具体内容
                        call_customer_field_text_lable.setText(cusFieldConfigs.get(i).getFieldName());
                        call_customer_field_text_content.setHint(cusFieldConfigs.get(i).getFieldRemark());
                        // For cascade rows a required field gets the call_required string in
                        // parentheses appended to the hint, and the label stays plain. A null hint
                        // is treated as "" first, so the result never starts with "null".
                        if (cusFieldConfigs.get(i).getFillFlag() == 1) {
                            // 必填字段
                            call_customer_field_text_content.setHint((call_customer_field_text_content.getHint() == null ? "" : call_customer_field_text_content.getHint()) + "(" + activity.getResources().getString(R.string.call_required) + ")");
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldText())) {
                            call_customer_field_text_content.setText(cusFieldConfigs.get(i).getFieldText());
                        }
                        if (!TextUtils.isEmpty(cusFieldConfigs.get(i).getFieldValue())) {
                            call_customer_field_text_content.setTag(cusFieldConfigs.get(i).getFieldValue());
                        }
                        if (config.getOpenFlag() == 1) {
                            // The cascade row reuses the multi-select flow. A null list becomes
                            // empty, flags are reset when the row is built, and they are marked
                            // again from the displayed names before each opening.
                            final List<SobotCusFieldDataInfoList> finalInfoLists1 = cusFieldConfigs.get(i).getCusFieldDataInfoList() == null ? new ArrayList<SobotCusFieldDataInfoList>() : cusFieldConfigs.get(i).getCusFieldDataInfoList();
                            for (int j = 0; j < finalInfoLists1.size(); j++) {
                                finalInfoLists1.get(j).setChecked(false);
                            }
                            call_customer_field_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int j = 0; j < finalInfoLists1.size(); j++) {
                                        if (!TextUtils.isEmpty(call_customer_field_text_content.getText().toString())) {
                                            String[] strings = convertStrToArray(call_customer_field_text_content.getText().toString());
                                            for (String str : strings) {
                                                if (str.equals(finalInfoLists1.get(j).getDataName())) {
                                                    finalInfoLists1.get(j).setChecked(true);
                                                }
                                            }
                                        }
                                    }

                                    // The cascade dialog gets the plain field name as its title
                                    // and the same shared option objects.
                                    showJilianDialog(activity, config.getFieldName(), finalInfoLists1, new SobotTMItemOnClick() {
                                        @Override
                                        public void selectItem(Object obj) {
                                            StringBuffer cusFieldText = new StringBuffer();
                                            StringBuilder cusFieldValue = new StringBuilder();
                                            List<SobotCusFieldDataInfoList> lists = (List<SobotCusFieldDataInfoList>) obj;
                                            for (int j = 0; j < lists.size(); j++) {
                                                if (cusFieldValue.length() > 0) {
                                                    cusFieldValue.append(",");
                                                    cusFieldText.append(",");
                                                }


                                                cusFieldText.append(lists.get(j).getDataName());
                                                // Cascade stores each chosen option's dataValue
                                                // rather than its dataId, the same field the
                                                // converters use to resolve cascade values back to
                                                // names.
                                                cusFieldValue.append(lists.get(j).getDataValue());
                                            }
                                            // As with multi-choice, the config keeps the joined
                                            // names and the view tag keeps the joined values.
                                            config.setFieldValue(cusFieldText.toString());
                                            call_customer_field_text_content.setText(cusFieldText.toString());
                                            call_customer_field_text_content.setTag(cusFieldValue.toString());
                                        }
                                    });
                                }
                            });
                        }

                    }
                    // Rows are appended in config order, so the order of the form follows the
                    // order of the list.
                    cusFieldLayout.addView(itemView);
                }

            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param context
     * @param currentView
     */
    public static void hideKeyboard(Context context, View currentView) {
        // Closes the soft keyboard for the window that currentView is attached to. A null context
        // does nothing. A null view is replaced by a new View, which is attached to no window, so
        // its getWindowToken() returns null.
        if (context == null) {
            return;
        }
        if (currentView == null) {
            currentView = new View(context);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     *
     * @param editText
     */
    public static void showKeyboard(Context context, EditText editText) {
        // Asks the input method to show the keyboard for editText with SHOW_IMPLICIT, so the
        // request is not treated as an explicit user demand. A null context or view makes the call
        // a no-op.
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * 单选列表的弹窗
     *
     * @param title
     * @param dataNames
     */
    public static void showDialog(Activity context, List<String> dataNames, String title, int selectIndex, SobotTMItemOnClick itemOnClick) {
        // Creates and shows the single-choice dialog in one step. selectIndex is passed straight
        // through, and the callers here read the chosen position back from itemOnClick as an
        // Integer.
        SobotTMCommonDialog dialog = new SobotTMCommonDialog(context, title, dataNames, selectIndex, itemOnClick);
        dialog.show();
    }

    /**
     * 级联的弹窗
     *
     * @param title
     * @param dataInfoLists
     */
    public static void showJilianDialog(Activity context, String title, List<SobotCusFieldDataInfoList> dataInfoLists, SobotTMItemOnClick itemOnClick) {
        // Creates and shows the cascade dialog over the given option objects. The list is not
        // copied here, so the dialog receives the same objects the caller holds.
        SobotTMCusJilianDialog sobotTMCusJilianDialog = new SobotTMCusJilianDialog(context, title, dataInfoLists, itemOnClick);
        sobotTMCusJilianDialog.show();
    }

    /**
     * 多选的弹窗
     *
     * @param title
     * @param dataInfoLists
     */
    public static void showDuoxuanDialog(Activity context, String title, List<SobotCusFieldDataInfoList> dataInfoLists, SobotTMItemOnClick itemOnClick) {
        // Creates and shows the multi-choice dialog. The caller's option objects are passed in
        // directly, together with the checked flags the caller set on them.
        SobotTMCusDuoXuanDialog duoXuanDialog = new SobotTMCusDuoXuanDialog(context, title, dataInfoLists, itemOnClick);
        duoXuanDialog.show();
    }

    /**
     * 通过逗号分割字符串
     */
    private static String[] convertStrToArray(String str) {
        // String.split treats the comma as a regex and drops trailing empty strings, and an empty
        // input gives a one-element array holding "". For example, "a,,b," becomes ["a", "", "b"].
        String[] strArray = str.split(",");

        return strArray;
    }


    /**
     * Converts template field entities into form configs in input order. When guishudiName is
     * non-empty it inserts an extra single-line config right after any field whose id is "number".
     * Null or empty input returns an empty list, never null. Every produced config gets openFlag
     * 1, so both renderers show all of them. Here the option types 6, 7, 8 and 9 are named one by
     * one, unlike the other overload, which accepts any type of 6 or more.
     */
    public static List<SobotCusFieldConfig> templateCheageCofig(List<CallTemplateFieldEntity> cusFieldDatas,String guishudiName,String guishudiNumber) {
        List<SobotCusFieldConfig> cusFieldConfigs = new ArrayList<>();
        if(cusFieldDatas!=null&&cusFieldDatas.size()>0){
            for (int i=0;i<cusFieldDatas.size();i++){
                SobotCusFieldConfig scfc=new SobotCusFieldConfig();
                // The id is the first non-empty value among getFieldID, getFieldId and
                // templateFieldId, with the field name as the last fallback. The first two getters
                // differ only in letter case, and both are checked.
                if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldID())){
                    scfc.setFieldId(cusFieldDatas.get(i).getFieldID());
                }else{
                    if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldId())){
                        scfc.setFieldId(cusFieldDatas.get(i).getFieldId());
                    }else{
                        if(!TextUtils.isEmpty(cusFieldDatas.get(i).getTemplateFieldId())){
                            scfc.setFieldId(cusFieldDatas.get(i).getTemplateFieldId());
                        }else{
                            scfc.setFieldId(cusFieldDatas.get(i).getFieldName());
                        }
                    }
                }
                scfc.setFieldName(cusFieldDatas.get(i).getFieldName());
                scfc.setFieldValue(cusFieldDatas.get(i).getFieldValue());
                scfc.setFieldType(cusFieldDatas.get(i).getFieldType());

                // Only option types get an option list and a resolved display text; for other
                // types fieldText is left unset.
                if(cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_SPINNER_TYPE||cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_CHECKBOX_TYPE
                        ||cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_RADIO_TYPE||cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE){
                    ArrayList<SobotCusFieldDataInfoList> infoLists=new ArrayList<>();
                    // An empty fieldData leaves the config's option list unset, and matching then
                    // runs against an empty list, so no display text is produced.
                    if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldData())){
                        infoLists = SobotGsonUtil.jsonToBeans(cusFieldDatas.get(i).getFieldData(), new TypeToken<ArrayList<SobotCusFieldDataInfoList>>() {}.getType());
                        // When JSON parsing yields null, the config gets no list and infoLists is
                        // reset to empty, so the matching loop below never touches null.
                        if(infoLists!=null){
                            scfc.setCusFieldDataInfoList(infoLists);
                        }else{
                            infoLists=new ArrayList<>();
                        }
                    }

                    //将字段值转换为显示文本
                    if(!SobotStringUtils.isEmpty(cusFieldDatas.get(i).getFieldValue())){
                        String[] dataValues = cusFieldDatas.get(i).getFieldValue().split(",");
                        StringBuilder cusFieldText = new StringBuilder();
                        if(dataValues!=null&&dataValues.length>0){
                            for (int k=0;k<dataValues.length;k++){
                                for (int j=0;j<infoLists.size();j++){
                                    // Cascade values are compared with dataValue and every other
                                    // option type with dataId, the same fields the editable form
                                    // writes into its tags.
                                    if(cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE){
                                        if(dataValues[k].equals(infoLists.get(j).getDataValue())){
                                            if (cusFieldText.length() > 0) {
                                                cusFieldText.append(",");
                                            }
                                            cusFieldText.append(infoLists.get(j).getDataName());
                                        }
                                    }else{
                                        if(dataValues[k].equals(infoLists.get(j).getDataId())){
                                            if (cusFieldText.length() > 0) {
                                                cusFieldText.append(",");
                                            }
                                            cusFieldText.append(infoLists.get(j).getDataName());
                                        }
                                    }

                                }
                            }
                        }
                        // fieldText is set only when at least one value matched, so showCusFields
                        // prints "--" for an option field whose values all failed to resolve.
                        if(cusFieldText.length()>0){
                            scfc.setFieldText(cusFieldText.toString());
                        }
                    }
                }
                // The description becomes the remark used as a hint, isRequired becomes fillFlag
                // (1 means required in the form), and customerFlag is turned into a string by
                // concatenation.
                scfc.setLimitChar(cusFieldDatas.get(i).getLimitChar());
                scfc.setFieldRemark(cusFieldDatas.get(i).getDescription());
                scfc.setFillFlag(cusFieldDatas.get(i).getIsRequired());
                scfc.setCustomFieldFlag(""+cusFieldDatas.get(i).getCustomerFlag());
                scfc.setTemplateFieldId(cusFieldDatas.get(i).getTemplateFieldId());
                scfc.setBasicName(cusFieldDatas.get(i).getBasicName());
                scfc.setBasicType(cusFieldDatas.get(i).getBasicType());
                // Forced to 1 so that both renderers treat every converted field as enabled.
                scfc.setOpenFlag(1);
                cusFieldConfigs.add(scfc);


                //电话归属地
                if(!SobotStringUtils.isEmpty(guishudiName)){
                    if(scfc.getFieldId().equals("number")){
                        SobotCusFieldConfig scfc1=new SobotCusFieldConfig();
                        scfc1.setFieldId("guishudi_android");
                        scfc1.setFieldName(guishudiName);
                        scfc1.setFieldValue(guishudiNumber);
                        scfc1.setTemplateFieldId("guishudi_android");
                        scfc1.setFieldType(WORK_ORDER_CUSTOMER_FIELD_SINGLE_LINE_TYPE);
                        scfc1.setOpenFlag(1);
                        cusFieldConfigs.add(scfc1);
                    }
                }




            }
        }

        return cusFieldConfigs;
    }



    /**
     * Performs the same conversion without the phone-location row. Its option test is type >= 6,
     * so a type code above 9 is also parsed for JSON options and resolved by dataId.
     */
    public static List<SobotCusFieldConfig> templateCheageCofig(List<CallTemplateFieldEntity> cusFieldDatas) {
        List<SobotCusFieldConfig> cusFieldConfigs = new ArrayList<>();
        if(cusFieldDatas!=null&&cusFieldDatas.size()>0){
            for (int i=0;i<cusFieldDatas.size();i++){
                SobotCusFieldConfig scfc=new SobotCusFieldConfig();
                if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldID())){
                    scfc.setFieldId(cusFieldDatas.get(i).getFieldID());
                }else{
                    if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldId())){
                        scfc.setFieldId(cusFieldDatas.get(i).getFieldId());
                    }else{
                        if(!TextUtils.isEmpty(cusFieldDatas.get(i).getTemplateFieldId())){
                            scfc.setFieldId(cusFieldDatas.get(i).getTemplateFieldId());
                        }else{
                            scfc.setFieldId(cusFieldDatas.get(i).getFieldName());
                        }
                    }
                }
                scfc.setFieldName(cusFieldDatas.get(i).getFieldName());
                scfc.setFieldValue(cusFieldDatas.get(i).getFieldValue());
                scfc.setFieldType(cusFieldDatas.get(i).getFieldType());

                // Any type of 6 or above counts as an option type here, so only code 9 takes the
                // dataValue branch below.
                if(cusFieldDatas.get(i).getFieldType()>=6){
                    ArrayList<SobotCusFieldDataInfoList> infoLists=new ArrayList<>();
                    if(!TextUtils.isEmpty(cusFieldDatas.get(i).getFieldData())){
                        infoLists = SobotGsonUtil.jsonToBeans(cusFieldDatas.get(i).getFieldData(), new TypeToken<ArrayList<SobotCusFieldDataInfoList>>() {}.getType());
                        if(infoLists!=null){
                            scfc.setCusFieldDataInfoList(infoLists);
                        }else{
                            infoLists=new ArrayList<>();
                        }
                    }

                    //将字段值转换为显示文本
                    if(!SobotStringUtils.isEmpty(cusFieldDatas.get(i).getFieldValue())){
                        String[] dataValues = cusFieldDatas.get(i).getFieldValue().split(",");
                        StringBuilder cusFieldText = new StringBuilder();
                        if(dataValues!=null&&dataValues.length>0){
                            for (int k=0;k<dataValues.length;k++){
                                for (int j=0;j<infoLists.size();j++){
                                    if(cusFieldDatas.get(i).getFieldType()==WORK_ORDER_CUSTOMER_FIELD_CASCADE_TYPE){
                                        if(dataValues[k].equals(infoLists.get(j).getDataValue())){
                                            if (cusFieldText.length() > 0) {
                                                cusFieldText.append(",");
                                            }
                                            cusFieldText.append(infoLists.get(j).getDataName());
                                        }
                                    }else{
                                        if(dataValues[k].equals(infoLists.get(j).getDataId())){
                                            if (cusFieldText.length() > 0) {
                                                cusFieldText.append(",");
                                            }
                                            cusFieldText.append(infoLists.get(j).getDataName());
                                        }
                                    }

                                }
                            }
                        }
                        // As in the other overload, fieldText stays unset when no value matched an
                        // option.
                        if(cusFieldText.length()>0){
                            scfc.setFieldText(cusFieldText.toString());
                        }
                    }
                }
                scfc.setLimitChar(cusFieldDatas.get(i).getLimitChar());
                scfc.setFieldRemark(cusFieldDatas.get(i).getDescription());
                scfc.setFillFlag(cusFieldDatas.get(i).getIsRequired());
                scfc.setCustomFieldFlag(""+cusFieldDatas.get(i).getCustomerFlag());
                scfc.setTemplateFieldId(cusFieldDatas.get(i).getTemplateFieldId());
                scfc.setBasicName(cusFieldDatas.get(i).getBasicName());
                scfc.setBasicType(cusFieldDatas.get(i).getBasicType());
                // Every converted field is enabled, so both renderers show all of them.
                scfc.setOpenFlag(1);
                cusFieldConfigs.add(scfc);

            }
        }

        return cusFieldConfigs;
    }

    /**
     * 自定义表单配置
     * @param cusFieldConfigs
     * @param cusFieldLayout
     */
    public static void showCusFields(Activity context, List<SobotCusFieldConfig> cusFieldConfigs, final LinearLayout cusFieldLayout) {
        // Renders configs as read-only label and value rows from tm_item_cusfield_list_view,
        // replacing any rows already in the container. A null layout is a no-op, and a null or
        // empty list leaves the container visible and empty.
        if (cusFieldLayout != null) {
            cusFieldLayout.setVisibility(View.VISIBLE);
            cusFieldLayout.removeAllViews();
            if (cusFieldConfigs == null || cusFieldConfigs.size() == 0) {
                return;
            }
            for (int i = 0; i < cusFieldConfigs.size(); i++) {
                // Each row is inflated before the openFlag check, so a config with any other flag
                // produces a view that is never added.
                View itemView = View.inflate(context, R.layout.tm_item_cusfield_list_view, null);
                final SobotCusFieldConfig config = cusFieldConfigs.get(i);
                if(config.getOpenFlag() ==1) {
                    itemView.setTag(config.getFieldId());
                    TextView textTitle = (TextView) itemView.findViewById(R.id.call_customer_field_text_lable);
                    TextView textContent = (TextView)itemView.findViewById(R.id.call_customer_field_text_single);
                    textTitle.setText(config.getFieldName());
                    // Types below 6, number included, show the raw fieldValue. Option types show
                    // the resolved fieldText, because their fieldValue holds ids. Either one falls
                    // back to "--" when null or empty.
                    if (config.getFieldType() < 6) {
                        textContent.setText(!TextUtils.isEmpty(config.getFieldValue()) ? config.getFieldValue() : "--");
                    } else {
                        textContent.setText(!TextUtils.isEmpty(config.getFieldText()) ? config.getFieldText() : "--");
                    }
                    // Rows are appended in list order, matching the order of the editable form
                    // built from the same configs.
                    cusFieldLayout.addView(itemView);
                }
            }
        }
    }
}
