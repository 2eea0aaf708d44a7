/*
 * Bottom-sheet dialog for picking up to ten categories from a tree of SobotSummaryClassifies. Each
 * item points to its parent through classifyParentId, and top-level items have parent "1". The
 * constructor keeps only enabled items in data, and every list shown is rebuilt from data: the
 * browse list from one parent's children, the search list from name or code matches. levelList,
 * titles and level together hold the drill-down path, and a single breadcrumb view steps back up.
 * Choosing an item drops its selected ancestors and descendants from selectMap, and confirm hands
 * that map to the listener; initView must run before getListByLevel or any handler, since they use
 * the adapters it creates.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.SobotSummaryClassifies;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMClassifyAdapter;
import com.sobot.telemarketing.adapter.SobotTMSearchClassifyAdapter;
import com.sobot.telemarketing.utils.SobotTMCusFieldsUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and for both adapters, so every selection change
 * passes through onItemClick, onItemCheck, onSearchItemClick or onSearchItemCheck.
 */
public class SobotTMClassifyDialog extends SobotTMBottomDialog implements View.OnClickListener, SobotTMClassifyAdapter.OnItemClickListener
        , SobotTMSearchClassifyAdapter.OnItemClickListener {

    private SobotTMItemOnClick listener;
    private LinearLayout coustom_pop_layout;
    private LinearLayout ll_have_data;
    private TextView tv_nodata;
    private LinearLayout sobot_negativeButton;//取消按钮
    private TextView sobot_tv_title;//标题
    private RecyclerView rv_list;
    private Button btn_confirm;//确定按钮
    private EditText et_ext;//搜索输入框
    private ImageView iv_ext_search;//搜索
    private ImageView iv_clear;//清除
    private RecyclerView search_list;
    private LinearLayout ll_search;//搜索页面
    /**
     * Depth of the list shown in rv_list, 1 for top-level items; while browsing it stays equal to
     * levelList.size() + 1, e.g. 3 after drilling into A and then B.
     */
    private int level = 1;
    private LinearLayout ll_level;//标题栏

    private SobotTMClassifyAdapter adapter;
    private SobotTMSearchClassifyAdapter searchAdapter;
    /**
     * Items in list, searchList and levelList are the same objects as here, so setChecked and
     * setHasSonDirectory on any of them change data too.
     */
    private List<SobotSummaryClassifies> data;//数据全量没变过
    /**
     * Names of the items in levelList, in the same order; only the last one is shown in ll_level.
     */
    private List<String> titles;//标题
    /**
     * Items currently shown by adapter; the adapter holds this same list object, so it is only
     * cleared and refilled, never reassigned.
     */
    private List<SobotSummaryClassifies> list;
    /**
     * Drill-down path from the top level to the item whose children are shown, e.g. [A, B] while
     * B's children are listed; getListByLevel reads its last entry.
     */
    private List<SobotSummaryClassifies> levelList;
    /**
     * Keys are item ids, values are classifyName; every adding path refuses once it holds 10
     * entries, and this same map object is passed to the listener on confirm.
     */
    private Map<String, String> selectMap;//选中的集合
    private Activity activity;
    /**
     * onItemClick and onSearchItemClick act only for 0 or 1, and both values behave the same; for
     * any other value a row tap changes no selection or level.
     */
    private int summaryClassificationLevelLimit;
    /**
     * Search results shown by searchAdapter, which holds this same list object; search() clears
     * and refills it.
     */
    private List<SobotSummaryClassifies> searchList;
    private List<SobotSummaryClassifies> checkData;

    /**
     * Builds the dialog's state before any view exists: the enabled subset of data, the first page
     * of top-level items and the initial selection.
     */
    public SobotTMClassifyDialog(Activity activity, int summaryClassificationLevelLimit, SobotTMItemOnClick listener, List<SobotSummaryClassifies> data, List<SobotSummaryClassifies> checkList) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.data = new ArrayList<>();
        titles = new ArrayList<>();
        levelList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            //过滤 enabled=1 启用的数据
            if (data.get(i).getEnabled() == 1) {
                this.data.add(data.get(i));
            }
        }

        // Seeds the first page by classifyLevel == 1, whereas getListByLevel picks top-level items
        // by parent id "1".
        list = new ArrayList<>();
        for (int i = 0; i < this.data.size(); i++) {
            if (this.data.get(i).getClassifyLevel() == level) {
                list.add(this.data.get(i));
            }
        }
        // An item is marked as having children if any enabled item names it as parent; the flag is
        // set on the shared object and only ever set to true here and in the list builders.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < this.data.size(); j++) {
                if (this.data.get(j).getClassifyParentId().equals(list.get(i).getId())) {//标记
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }

        // The dialog's list is separate from checkList, though its elements are the same objects.
        checkData = new ArrayList<>();
        checkData.addAll(checkList);

        // Seeds the selection from items already flagged checked; since it scans this.data, a
        // checked item that is not enabled is left out.
        selectMap = new HashMap<>();//存储 id+classifyName
        for (int i = 0; i < this.data.size(); i++) {
            //判断是否有选中的
            if (this.data.get(i).isChecked()) {
                selectMap.put(this.data.get(i).getId(), this.data.get(i).getClassifyName());
            }
        }
        this.summaryClassificationLevelLimit = summaryClassificationLevelLimit;

    }

    @Override
    protected int getLayout() {
        return R.layout.tm_dialog_select_classify;
    }

    @Override
    protected View getDialogContainer() {

        if (coustom_pop_layout == null) {
            coustom_pop_layout = (LinearLayout) findViewById(R.id.sobot_container);
        }
        return coustom_pop_layout;
    }

    @Override
    protected void initData() {

        // With any enabled item the browse list built in the constructor is shown; with none, only
        // the empty message is shown. getListByLevel uses adapter, so this relies on initView
        // having run first.
        if (data != null && data.size() > 0) {
            tv_nodata.setVisibility(View.GONE);
            ll_have_data.setVisibility(View.VISIBLE);
        } else {
            level = 1;
            getListByLevel();
            ll_have_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据等级 获取可展示的集合
     */
    private void getListByLevel() {
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            // At level 1 top-level items are those whose parent id is "1"; deeper levels list the
            // siblings of the last levelList entry, which the back handler reads before removing
            // it. With levelList [A, B] and level just lowered to 2, B's parent is A, so A's
            // children are listed.
            if (level == 1 && data.get(i).getClassifyParentId().equals("1")) {//一级菜单  父类id 通常都是 1
                list.add(data.get(i));
            } else {
                if (levelList.size() > 0) {
                    if (data.get(i).getClassifyParentId().equals(levelList.get(levelList.size() - 1).getClassifyParentId())) {
                        list.add(data.get(i));
                    }
                }
            }//非一级菜单  父类id 都是不一样的 按照层级来
        }

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getClassifyParentId().equals(list.get(i).getId())) {//标记
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }

        adapter.setDate("");
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据父类id 获取可展示的集合
     */
    private void getListByParentId(String parentId) {
        // Replaces the browse list with parentId's direct children and flags those with children
        // of their own; unlike getListByLevel it leaves adapter.setDate alone.
        list.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassifyParentId().equals(parentId)) {
                list.add(data.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (data.get(j).getClassifyParentId().equals(list.get(i).getId())) {//标记
                    list.get(i).setHasSonDirectory(true);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取下级列表
     */
    private List<SobotSummaryClassifies> getChildList(String parentId) {
        // Returns a new list of parentId's direct children in data order, or an empty list when
        // there are none, which is what ends clearC's recursion.
        List<SobotSummaryClassifies> child_list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getClassifyParentId().equals(parentId)) {
                child_list.add(data.get(i));
            }
        }
        return child_list;
    }

    @Override
    protected void initView() {

        et_ext = findViewById(R.id.et_ext);
        iv_clear = findViewById(R.id.iv_clear);
        ll_search = findViewById(R.id.ll_search);
        iv_ext_search = findViewById(R.id.iv_ext_search);
        sobot_negativeButton = findViewById(R.id.sobot_negativeButton);
        //        title
        sobot_tv_title = (TextView) findViewById(R.id.sobot_tv_title);
        sobot_tv_title.setText(activity.getResources().getString(R.string.call_service_class));
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_nodata = findViewById(R.id.tv_nodata);
        ll_have_data = findViewById(R.id.ll_have_data);
        ll_level = findViewById(R.id.ll_level);
        rv_list = findViewById(R.id.rv_list);
        search_list = findViewById(R.id.search_list);
        // These guards only make sure the adapters receive non-null lists.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (searchList == null) {
            searchList = new ArrayList<>();
        }

        // Both adapters keep references to list and searchList, so later code mutates those lists
        // in place and then notifies the adapter.
        adapter = new SobotTMClassifyAdapter(activity, list, summaryClassificationLevelLimit, this);
        searchAdapter = new SobotTMSearchClassifyAdapter(activity, searchList, data, summaryClassificationLevelLimit, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager search_linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.setAdapter(adapter);

        search_list.setLayoutManager(search_linearLayoutManager);
        search_list.setAdapter(searchAdapter);

        // A drag on the results removes focus from the search box, which hides the keyboard
        // through the focus listener below; returning false leaves the touch to the RecyclerView
        // so scrolling still works.
        search_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_ext.clearFocus();
                }
                return false;
            }
        });

        // Focus drives both the keyboard and the box background, which is why handlers call
        // et_ext.clearFocus() to hide the keyboard.
        et_ext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_ext);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }

            }
        });

        et_ext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every edit, including when the text becomes empty, which is what
                // switches back to the browse views.
                if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                search();
            }
        });

        //            定义回车点击事件
        et_ext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the IME search action; any other action is left to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 点击了回车执行的代码
                    search();
                    return true;
                }

                return false;
            }
        });

        sobot_negativeButton.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_ext_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);

        // The label carries the count, e.g. three selections give the submit text followed by "
        // (3)"; the same block runs after every selection change.
        if (selectMap != null && selectMap.size() > 0) {
            String text = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", text, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == sobot_negativeButton) {//返回按钮
            // Clearing focus first hides the keyboard before the dialog goes away.
            et_ext.clearFocus();
            dismiss();
        } else if (iv_clear == view) {
            // setText("") already runs search() through the watcher. The empty-state views are
            // also reset here.
            et_ext.setText("");
            tv_nodata.setVisibility(View.GONE);
            ll_have_data.setVisibility(View.VISIBLE);
            search();

        } else if (iv_ext_search == view) {
            et_ext.clearFocus();
            search();

        } else if (btn_confirm == view) {
            if (listener != null) {
                // The live selectMap itself is handed over.
                listener.selectItem(selectMap);
            }
            et_ext.clearFocus();
            dismiss();
        }
    }

    /**
     * 搜索
     */
    private void search() {
        String str = et_ext.getText().toString();
        if (str.length() > 0) {
            ll_level.setVisibility(View.GONE);
            rv_list.setVisibility(View.GONE);
            search_list.setVisibility(View.VISIBLE);

            // Scans all enabled items at every depth, not only the current level, with
            // case-sensitive substring matching on name or code; an empty name or code is skipped
            // for that field.
            searchList.clear();
            for (int i = 0; i < data.size(); i++) {
                boolean isContain = false;
                if (!SobotStringUtils.isEmpty(data.get(i).getClassifyName())&&data.get(i).getClassifyName().contains(str)) {//根据名称搜索
                    isContain = true;
                }
                if (!SobotStringUtils.isEmpty(data.get(i).getClassifyCode())&&data.get(i).getClassifyCode().contains(str)) {//根据编号搜索
                    isContain = true;
                }

                if (isContain) {
                    searchList.add(data.get(i));
                }
            }

            // Ascending by getSort; Collections.sort is stable, so items with equal sort keep
            // their data order.
            Collections.sort(searchList, new Comparator<SobotSummaryClassifies>() {
                @Override
                public int compare(SobotSummaryClassifies o1, SobotSummaryClassifies o2) {
                    return Integer.compare(o1.getSort(), o2.getSort());
                }
            });
            SobotLogUtils.d("======searchList==" + searchList.size());
            searchAdapter.setDate(str);
            // No matches swaps in the no-data message in place of the list area.
            if (searchList.size() > 0) {
                tv_nodata.setVisibility(View.GONE);
                ll_have_data.setVisibility(View.VISIBLE);
            } else {
                tv_nodata.setVisibility(View.VISIBLE);
                ll_have_data.setVisibility(View.GONE);
            }
        } else {
            // list and levelList are not touched by searching, so browsing resumes at the same
            // level.
            ll_level.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.VISIBLE);
            search_list.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.GONE);
            ll_have_data.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void dismiss() {
        // Dismisses only while showing and ignores any exception from it, so a second call does
        // nothing.
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(SobotSummaryClassifies data, int position) {
        if (summaryClassificationLevelLimit == 0) {
            if (data.isHasSonDirectory()) {//若是有子级目录
                levelList.add(data);
                getListByParentId(data.getId());
                addLevelText(data.getClassifyName());
            } else {
                // Tapping a selected leaf unselects it.
                if (selectMap.containsKey(data.getId())) {

                    list.get(position).setChecked(false);
                    selectMap.remove(data.getId());
                } else {
                    //判断当前选中的数据是否超过限制
                    if (selectMap.size() >= 10) {
                        list.get(position).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        // Adding then removes every ancestor from selectMap via clearP, so an item
                        // and its ancestors are not selected together.
                        selectMap.put(data.getId(), data.getClassifyName());
                        if (!TextUtils.isEmpty(data.getClassifyParentId())) {
                            clearP(data.getClassifyParentId());
                        }
                        if (data.isHasSonDirectory()) {
                            clearC(data);
                        }
                        list.get(position).setChecked(true);
                    }


                }
            }
        } else if (summaryClassificationLevelLimit == 1) {
            if (data.isHasSonDirectory()) {
                levelList.add(data);
                getListByParentId(data.getId());
                addLevelText(data.getClassifyName());
            } else {
                if (selectMap.containsKey(data.getId())) {

                    list.get(position).setChecked(false);
                    selectMap.remove(data.getId());
                } else {
                    //判断当前选中的数据是否超过限制
                    if (selectMap.size() >= 10) {
                        list.get(position).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(data.getId(), data.getClassifyName());
                        if (!TextUtils.isEmpty(data.getClassifyParentId())) {
                            clearP(data.getClassifyParentId());
                        }
                        if (data.isHasSonDirectory()) {
                            clearC(data);
                        }
                        list.get(position).setChecked(true);
                    }

                }
            }
        }

        // Only the browse adapter is redrawn; the checked flags live on data's shared objects.
        adapter.notifyDataSetChanged();

        if (selectMap != null && selectMap.size() > 0) {
            String text = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", text, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }

    }

    //多选
    @Override
    public void onItemCheck(SobotSummaryClassifies data, int position) {
        if (selectMap.containsKey(data.getId())) {

            list.get(position).setChecked(false);
            selectMap.remove(data.getId());
        } else {
            //判断当前选中的数据是否超过限制
            if (selectMap.size() >= 10) {
                list.get(position).setChecked(false);
                SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
            } else {
                selectMap.put(data.getId(), data.getClassifyName());
                if (!TextUtils.isEmpty(data.getClassifyParentId())) {
                    clearP(data.getClassifyParentId());
                }
                if (data.isHasSonDirectory()) {
                    clearC(data);
                }
                list.get(position).setChecked(true);
            }

        }

        adapter.notifyDataSetChanged();

        if (selectMap != null && selectMap.size() > 0) {
            String text = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", text, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }

    /**
     * 增加标题层级
     */
    private void addLevelText(String title) {
        // Each call moves one level deeper and replaces the breadcrumb with one view for the given
        // title; tapping that view goes back one level.
        level++;
        titles.add(title);
        ll_level.setVisibility(View.VISIBLE);
        ll_level.removeAllViews();
        TextView tv_level_title = (TextView) View.inflate(activity, R.layout.tm_item_select_level, null);
        tv_level_title.setText(title);
        tv_level_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: level is lowered, levelLow trims titles, then getListByLevel
                // reads the last levelList entry before it is removed at index level - 1. With
                // levelList [A, B] at level 3, the list becomes A's children and levelList becomes
                // [A].
                if (level > 1) {//回退
                    level--;
                    levelLow();
                    getListByLevel();
                    levelList.remove(level - 1);
                }

            }
        });
        ll_level.addView(tv_level_title);
    }

    /**
     * 减少标题层级
     * 返回上一层
     */
    private void levelLow() {
        // Above level 1 the last title is dropped and the breadcrumb shows the one before it; at
        // level 1 the titles are emptied and the bar is hidden.
        if (level > 1) {
            titles.remove(titles.size() - 1);
            // Level has already been lowered, so titles now holds level - 1 names, at least one
            // since level > 1.
            String title = titles.get(titles.size() - 1);
            ll_level.removeAllViews();
            TextView tv_level_title = (TextView) View.inflate(activity, R.layout.tm_item_select_level, null);
            tv_level_title.setText(title);
            tv_level_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (level > 1) {//回退
                        level--;
                        levelLow();
                        getListByLevel();
                        levelList.remove(level - 1);
                    }

                }
            });
            ll_level.addView(tv_level_title);
        } else {
            level = 1;
            titles.clear();
            ll_level.removeAllViews();
            ll_level.setVisibility(View.GONE);
        }

    }

    /**
     * 往上
     */
    private void clearP(String id) {
        // Walks up from id: removes each ancestor from selectMap and unchecks it in data, stopping
        // at a parent id of "1" or an empty one. With A > B > C, selecting C calls clearP(B),
        // which clears B and then A.
        if (!TextUtils.isEmpty(id)) {
            if (selectMap.containsKey(id)) {//处理需要去掉的
                // The id "1" marks the top and is never removed.
                if (!"1".equals(id)) {
                    selectMap.remove(id);
                }
            }
            for (int i = 0; i < data.size(); i++) {
                if (id.equals(data.get(i).getId())) {
                    data.get(i).setChecked(false);
                    if (!TextUtils.isEmpty(data.get(i).getClassifyParentId())) {

                        if (!"1".equals(data.get(i).getClassifyParentId())) {
                            clearP(data.get(i).getClassifyParentId());
                        }

                    }
                }
            }
        }
    }

    /**
     * 往下
     */
    private void clearC(SobotSummaryClassifies data) {
        //往下删除
        List<SobotSummaryClassifies> child_list = getChildList(data.getId());
        // Removes every selected descendant from selectMap and unchecks it in data. The descent
        // follows each child's own children in data, so levels that were never shown are reached
        // too.
        if (child_list.size() > 0) {
            for (int i = 0; i < child_list.size(); i++) {
                String id = child_list.get(i).getId();
                if (selectMap.containsKey(id)) {//处理需要去掉的
                    // Ids "1" and empty ones are kept; for others the matching data item is
                    // unchecked as well.
                    if (!"1".equals(id) && !TextUtils.isEmpty(id)) {
                        selectMap.remove(id);

                        //处理选中的状态
                        for (int j = 0; j < this.data.size(); j++) {
                            if (this.data.get(j).getId().equals(id)) {
                                this.data.get(j).setChecked(false);
                            }
                        }
                    }

                }

                // Recurses only when the child has children itself; getChildList scans data once
                // for this check and again inside the call.
                if (!getChildList(child_list.get(i).getId()).isEmpty()) {
                    clearC(child_list.get(i));
                }
            }
        }
    }

    /**
     * 点击搜索子项
     * 回退后集合不同，层级也不同，之前的都需要清除
     */
    private void reseteLeveList(SobotSummaryClassifies item) {
        // Each ancestor going upward is put in front, so levelList ends up top-down, as browsing
        // builds it. For example, with A (parent "1") > B > C, clicking C gives [A, B, C].
        levelList.add(0, item);
        // Stops at a top-level item (parent "1"); if no item in data has the parent id, the path
        // simply begins at the item reached last.
        if (!"1".equals(item.getClassifyParentId())) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId().equals(item.getClassifyParentId())) {
                    reseteLeveList(data.get(i));

                }
            }
        }
    }

    @Override
    public void onSearchItemClick(SobotSummaryClassifies item, int position) {
        // A result with children is opened in the browse list with its full path rebuilt; a leaf
        // toggles its selection.
        if (summaryClassificationLevelLimit == 0) {
            if (item.isHasSonDirectory()) {
                // Clearing the text runs search() through the watcher, which already brings back
                // the browse views; the visibility calls below repeat that.
                et_ext.setText("");
                et_ext.clearFocus();
                ll_level.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.GONE);

                // The path is rebuilt from scratch: reseteLeveList fills levelList top-down, and
                // one addLevelText per entry brings level to levelList.size() + 1 with titles in
                // step. Clicking C in A > B > C gives levelList [A, B, C], level 4 and C's
                // children listed.
                levelList.clear();
                level = 1;
                titles.clear();
                //回退后集合不同，层级也不同，之前的都需要清除
                reseteLeveList(item);
                //子级
                for (SobotSummaryClassifies levelItem : levelList) {
                    addLevelText(levelItem.getClassifyName());
                }
                getListByParentId(item.getId());

            } else {//点击了 末级

                // Toggles within the search results, with the same 10-item limit and ancestor and
                // descendant clearing as the browse list.
                if (selectMap.containsKey(item.getId())) {

                    searchList.get(position).setChecked(false);
                    selectMap.remove(item.getId());
                } else {
                    //判断当前选中的数据是否超过限制
                    if (selectMap.size() >= 10) {
                        searchList.get(position).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(item.getId(), item.getClassifyName());
                        if (!TextUtils.isEmpty(item.getClassifyParentId())) {
                            clearP(item.getClassifyParentId());
                        }
                        if (item.isHasSonDirectory()) {
                            clearC(item);
                        }

                        searchList.get(position).setChecked(true);
                    }

                }

            }

        } else if (summaryClassificationLevelLimit == 1) {
            if (item.isHasSonDirectory()) {
                et_ext.setText("");
                et_ext.clearFocus();
                ll_level.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.GONE);

                levelList.clear();
                level = 1;
                titles.clear();
                //回退后集合不同，层级也不同，之前的都需要清除
                reseteLeveList(item);
                //子级
                for (SobotSummaryClassifies levelItem : levelList) {
                    addLevelText(levelItem.getClassifyName());
                }
                getListByParentId(item.getId());
            } else {//点击了 末级
                if (selectMap.containsKey(item.getId())) {

                    searchList.get(position).setChecked(false);
                    selectMap.remove(item.getId());
                } else {
                    //判断当前选中的数据是否超过限制
                    if (selectMap.size() >= 10) {
                        searchList.get(position).setChecked(false);
                        SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
                    } else {
                        selectMap.put(item.getId(), item.getClassifyName());
                        if (!TextUtils.isEmpty(item.getClassifyParentId())) {
                            clearP(item.getClassifyParentId());
                        }
                        if (item.isHasSonDirectory()) {
                            clearC(item);
                        }

                        searchList.get(position).setChecked(true);
                    }

                }

            }

        }
        // Only the search adapter is redrawn here.
        searchAdapter.notifyDataSetChanged();

        if (selectMap != null && selectMap.size() > 0) {
            String text = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", text, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }

    @Override
    public void onSearchItemCheck(SobotSummaryClassifies data, int position) {

        if (selectMap.containsKey(data.getId())) {

            searchList.get(position).setChecked(false);
            selectMap.remove(data.getId());
        } else {
            //判断当前选中的数据是否超过限制
            if (selectMap.size() >= 10) {
                searchList.get(position).setChecked(false);
                SobotToastUtil.showToast(activity, activity.getResources().getString(R.string.call_summary_service_class_max));
            } else {
                selectMap.put(data.getId(), data.getClassifyName());
                if (!TextUtils.isEmpty(data.getClassifyParentId())) {
                    clearP(data.getClassifyParentId());
                }
                if (data.isHasSonDirectory()) {
                    clearC(data);
                }
                searchList.get(position).setChecked(true);
            }

        }

        searchAdapter.notifyDataSetChanged();

        if (selectMap != null && selectMap.size() > 0) {
            String text = getContext().getResources().getString(R.string.sobot_btn_submit);
            btn_confirm.setText(String.format("%s (%s)", text, selectMap.size()));
        } else {
            btn_confirm.setText(R.string.sobot_btn_submit);
        }
    }
}
