/*
 * Shows a paged, searchable list of one task's unexecuted contacts and lets the agent open a
 * contact or start a call to it. initView wires the search box, the search-type popup and the
 * refresh layout, then loads the list. search(), pull-to-refresh and load-more all funnel into
 * requestData, whose callback clears or appends rows in mData, the list the adapter shares. The
 * host activity must implement SobotTMTaskDetailsCountListener and is told the server's total,
 * which is lowered locally when a contact is released. Event-bus observers, registered once and
 * removed in onDestroy, trigger reloads or drop released contacts.
 */
package com.sobot.telemarketing.fargment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotCallListSecondEntity;
import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.telemarketing.activity.SobotTMTaskContactDetailActivity;
import com.sobot.telemarketing.adapter.SobotTMTaskExecutedTypeAdapter;
import com.sobot.telemarketing.dialog.SobotTMMoreMenuPop;
import com.sobot.telemarketing.listener.SobotTMTaskDetailsCountListener;
import com.sobot.telemarketing.utils.SobotTMCusFieldsUtils;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SobotTMTaskDetailsUnexecutedFragment extends SobotTMBaseFragment implements SobotTMTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {


    private SobotTMTaskExecutedTypeAdapter mAdapter;
    private ArrayList<CallTaskDetailsModel> mData;
    private SobotLoadingLayout loadingLayout;
    private SobotRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page last loaded successfully: search and pull-refresh reset it to 1 before requesting, but
     * only onSuccess moves it to the requested page, so a failed load-more leaves it unchanged.
     */
    private int pageNo = 1;
    /**
     * A reply with at least this many rows is taken to mean another page may exist.
     */
    private int pageSize = 20;
    /**
     * Set by every successful reply; load-more only sends a request while this is true.
     */
    private boolean isHasMoreData = false;
    /**
     * Time of the last text change; search() ignores calls made less than 500 ms after it, which
     * debounces typing.
     */
    private long inputTime = 0;
    private boolean isautoText = false;
    /**
     * The popup index is stored here directly, and requestData maps it to the server value: 0
     * sends "2", 1 sends "1".
     */
    private int searchType = 0;//0==号码  1==名字
    private EditText et_search_input;
    private PopupWindow popupWindow;
    private List<SobotActionItem> searchItems;
    private ImageView iv_search;
    private LinearLayout ll_search;
    private TextView tv_search_type;
    private ImageView iv_clear;
    /**
     * Filter string passed to requestData as its status argument; it is distinct from the int
     * status field.
     */
    private String type = "UNEXECUTE";
    /**
     * Read from the arguments before the view exists; the adapter and both intents receive it, and
     * call() only dials when it equals 2.
     */
    private int status;
    private String taskId;
    /**
     * Server total from the last successful reply, decremented here when a released contact is
     * removed from the list.
     */
    private int unexecutedCount;
    private SobotTMTaskDetailsCountListener mListener;
    /**
     * Raised by the refresh-tag event and consumed by the next release event, which then reloads
     * from page 1.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_fragment_task_details_unexecuted, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SobotTMTaskDetailsCountListener) {
            mListener = (SobotTMTaskDetailsCountListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        taskId = bundle.getString("taskId", "");
        status = bundle.getInt("status");
    }

    @Override
    public void onDestroy() {
        SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task_tag").removeObserver(unexecutedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task").removeObserver(unexecutedTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").removeObserver(callReleasedObserver);
        super.onDestroy();
    }

    public void initView(View view) {
        ll_search = view.findViewById(R.id.ll_search);
        iv_clear = view.findViewById(R.id.iv_clear);
        tv_search_type = view.findViewById(R.id.tv_search_type);
        et_search_input = view.findViewById(R.id.et_search_input_unexecuted);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        // Registered before refreshLayout is assigned, which is why the refresh observer checks it
        // for null.
        liveDataObserver();
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the keyboard and switches to the focused search background;
                // losing it reverses both.
                if (hasFocus) {
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the IME search key, so the search runs at once with no
                // debounce delay.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 修改回车键功能
                    search();
                    return true;
                }
                return false;
            }
        });
        et_search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (isautoText) {
                    isautoText = false;
                } else {
                    // 光标为0时，显示全部结果
                    if (s.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        // With empty input the clear button is hidden and the hint restored for
                        // the current search type; the delayed search then lists everything.
                        iv_clear.setVisibility(View.GONE);
                        if (searchType == 0) {
                            et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                        } else {
                            et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                        }
                    }

                    inputTime = System.currentTimeMillis();
                    //延迟发送消息，如果此时有新的字符输入，则不会发送上次的消息
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            search();
                        }
                    }, 500);

                }
            }
        });
        // 号码、名字搜索
        SobotActionItem searchByNumber = new SobotActionItem<String>(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem searchByName = new SobotActionItem<String>(getResources().getString(R.string.call_name), false);
        searchItems = new ArrayList<>();
        searchItems.add(searchByNumber);
        searchItems.add(searchByName);
        tv_search_type.setOnClickListener(this);


        refreshLayout = (SobotRefreshLayout) view.findViewById(R.id.sobot_srl_call_record);
        recyclerView = (RecyclerView) view.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = (SobotLoadingLayout) view.findViewById(R.id.sobot_loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mData = new ArrayList<>();
        // The adapter holds mData itself, so the list is changed in place and never replaced.
        mAdapter = new SobotTMTaskExecutedTypeAdapter(getSobotActivity(), mData, status, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // Footer spans the screen width with a height of 94 dp.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Starts off; requestData turns it on only when a first page has more than 8 rows.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging over the list clears focus from the search box, which hides the
                // keyboard through the focus listener; returning false lets the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the next page only if the previous reply was full; otherwise it marks
                // the footer as having no more data.
                if (isHasMoreData) {
                    requestData(pageNo + 1, searchType, type);
                } else {
                    refreshLayout.setNoMoreData(true);
                }

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // An empty first page disables load-more, so a pull-refresh re-enables it before
                // reloading page 1.
                pageNo = 1;
                SobotTMTaskDetailsUnexecutedFragment.this.refreshLayout.setEnableLoadMore(true);
                requestData(pageNo, searchType, type);
            }
        });
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the loading layout's error or empty state reruns the current search.
                search();
            }
        });
        // Initial load; inputTime is still 0 here, so the debounce check passes.
        search();
    }


    /**
     * Public so the host can drop keyboard and focus; the null check covers calls made before the
     * view is created.
     */
    public void edClearFocus() {
        if (et_search_input != null) {
            if (et_search_input.hasFocus()) {
                SobotTMCusFieldsUtils.hideKeyboard(getContext(), et_search_input);
                et_search_input.clearFocus();
            }
        }

    }

    /**
     * 搜索操作
     */
    private void search() {
        // Drops calls within 500 ms of the last edit; the delayed runnable posted by the text
        // watcher performs the search afterwards.
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        // Loading state stays until requestData's callback switches to content or empty.
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        pageNo = 1;
        refreshLayout.setEnableLoadMore(true);
        requestData(pageNo, searchType, type);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_clear) {
            // setText("") fires afterTextChanged, which stamps inputTime, so the immediate
            // search() below returns early and the watcher's delayed search does the reload.
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (v == iv_search) {
            // Moving focus to the search icon takes it off the input, which hides the keyboard
            // before searching.
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            search();
        } else if (v == tv_search_type) {
            // Marks the item matching the current searchType as checked before the popup is built.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchItems, false, true, new SobotTMMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int index) {
                    // The chosen index becomes searchType; the label and hint follow it, and the
                    // list reloads from page 1, subject to the same 500 ms debounce.
                    popupWindow.dismiss();
                    searchType = index;
                    pageNo = 1;
                    if (searchType==1){
                        et_search_input.setHint(getResources().getString(R.string.call_name_hide_string));
                        tv_search_type.setText(getResources().getString(R.string.call_name));

                    }else{
                        tv_search_type.setText(getResources().getString(R.string.sobot_call_search_number));
                        et_search_input.setHint(getResources().getString(R.string.sobot_call_search_tip));
                    }
                    search();
                }
            }).getPopWindow();
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Window alpha is set to fully opaque both when the popup opens and when it closes, so
            // the screen behind is never dimmed.
            lp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            int w = SobotDensityUtil.dp2px(getSobotActivity(), 112);
            int h = tv_search_type.getHeight();
            // Drops below the whole search bar with no offset.
            popupWindow.showAsDropDown(ll_search, 0, 0);
        }
    }

    //未执行任务通话历史记录
    private void requestData(final int pageIndex, int type, String status) {
        SobotLogUtils.i(" 任务明细 未执行 刷新");
        int searchTypeTemp = 2;
        if (type == 0) {
            searchTypeTemp = 2;
        } else {
            searchTypeTemp = 1;
        }

        // The typed text is sent as the keyword for either search type; empty text requests the
        // whole list.
        String number = et_search_input.getText().toString();
        zhiChiApi.getTaskDetails(this, getSobotActivity(), taskId, searchTypeTemp + "", number, status, pageIndex, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
            @Override
            public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> page) {
                List<CallTaskDetailsModel> temp = null;
                if (page != null && page.getContacts() != null) {
                    temp = page.getContacts();
                    unexecutedCount = page.getCount();
                    if (mListener != null) {
                        mListener.onUpdateTaskUnexecutedCount(unexecutedCount);
                    }
                }
                // Both indicators are finished whichever gesture started the request, since the
                // same callback serves refresh and load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pageNo = pageIndex;
                // A first page replaces the list; an empty one shows the empty view, disables
                // load-more and returns before any paging flags are touched.
                if (pageIndex == 1) {
                    mData.clear();
                    if (temp == null || temp.size() == 0) {
                        isHasMoreData = false;
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    } else {
                        // Example: a first page of 12 rows lets the footer follow the content; one
                        // of 6 rows keeps it fixed.
                        if (temp.size() > 8) {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);

                        }
                    }
                }
                // Example with pageSize 20: 20 rows means another page may exist; 7 rows marks the
                // end.
                if (temp != null && temp.size() >= pageSize) {
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                } else {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                }
                if (temp != null) {
                    mData.addAll(temp);
                    mAdapter.notifyDataSetChanged();
                }
                loadingLayout.showContent();
                // Only a fresh first page scrolls back to the top; appended pages keep the scroll
                // position.
                if (pageNo == 1) {
                    if (mData.size() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                // A failed first page shows the empty view, whose retry reruns the search; a
                // failed later page keeps the rows and toasts the server message or a generic
                // network error.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (pageIndex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getSobotActivity(),
                            SobotStringUtils.isEmpty(des) ? getResources().getString(R.string.sobot_call_net_error_string) : des,
                            R.drawable.sobot_icon_warning_attention);
                }
            }
        });

    }

    @Override
    public void onItemClick(CallTaskDetailsModel model, int position) {
        if (model != null) {
            Intent intent = new Intent(getSobotActivity(), SobotTMTaskContactDetailActivity.class);
            intent.putExtra("recordId", model.getRecordId());
            intent.putExtra("campaignId", model.getCampaignId());
            intent.putExtra("dialCount", model.getDialCount());
            intent.putExtra("status", status);
            intent.putExtra("taskFromType", 2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskRecordList", mData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClickCall(CallTaskDetailsModel model, int position) {
        if (model != null) {
            call(model, position);
        }
    }

    //呼出
    private void call(CallTaskDetailsModel model, int position) {
        // Dials only when status is 2 and the row has a screen number; otherwise it returns
        // silently.
        if (model != null && status == 2) {
            if (TextUtils.isEmpty(model.getScreenNumber())) {
                return;
            }
            // Login status comes from preferences, defaulting to "0"; "4", "98" and "0" each block
            // the call with their own toast.
            String sobot_call_loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            if (sobot_call_loginStatus.equals("4")) {
                SobotToastUtil.showToast(getSobotActivity(),
                        getResources().getString(R.string.sobot_error_switch_status));
            } else if (sobot_call_loginStatus.equals("98")) { // 系统锁定
                SobotToastUtil.showToast(getSobotActivity(),
                        getResources().getString(R.string.call_str_system_Lock_toast));
            } else if (sobot_call_loginStatus.equals("0")) {
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_error_hint));
            } else {
                // A showing call-status float window means a call is already in progress, so a
                // second one is refused.
                if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                    SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_seat_calling));
                } else {
                    Intent intent = SobotTMStatusActivity.initIntent(getSobotActivity(), model.getEncryptCustomerNumber(), model.getScreenNumber());
                    intent.putExtra("recordId", model.getRecordId());
                    intent.putExtra("campaignId", model.getCampaignId());
                    intent.putExtra("dialCount", model.getDialCount());
                    intent.putExtra("status", status);
                    intent.putExtra("contactName", SobotStringUtils.isEmpty(model.getContactName()) ? "--" : model.getContactName());
                    intent.putExtra("taskFromType", 2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", mData);
                    intent.putExtras(bundle);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing call screen and clears
                    // activities above it instead of stacking another; NEW_TASK is set alongside
                    // them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // After the call screen starts, the other task lists are flagged for refresh
                    // and the called contact is published as the last call.
                    SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").post(true);
                    SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").post(true);
                    SobotLiveEventBus.get("sobot_action_tm_refresh_last_call").post(model);
                }
            }
        }
    }


    /**
     * Kept in fields so onDestroy can remove the exact instances that were registered.
     */
    private Observer unexecutedTaskObserverTag;
    private Observer unexecutedTaskObserver;
    private Observer callReleasedObserver;

    private void liveDataObserver() {
        // Guard against registering twice if the view is created again for the same fragment
        // instance.
        if (unexecutedTaskObserverTag != null) {
            return;
        }
        // Only marks a refresh as pending; the reload happens on the next release event.
        unexecutedTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isRefresh = true;
            }
        };
        // autoRefresh runs the refresh listener, which resets to page 1 and reloads.
        unexecutedTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        };
        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            // Removes the first row whose recordId matches campaignRecordId, notifies the removal
            // and rebinds the rows after it, then lowers and reports the count. Example: five rows
            // with a match at index 2 leave four, and notifyItemRangeChanged(2, 4) rebinds from
            // index 2.
            @Override
            public void onChanged(@Nullable HashMap<String, Object> hashMap) {
                String recordId = (String) hashMap.get("campaignRecordId");
                if (mData != null && mAdapter != null) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (recordId.equals(mData.get(i).getRecordId())) {
                            mData.remove(i);
                            mAdapter.notifyItemRemoved(i);
                            mAdapter.notifyItemRangeChanged(i, mData.size());
                            unexecutedCount--;
                            if (mListener != null) {
                                mListener.onUpdateTaskUnexecutedCount(unexecutedCount);
                            }
                            break;

                        }
                    }
                }
                // A pending refresh from the tag event is carried out here, after the released row
                // has been dropped.
                if (isRefresh) {
                    pageNo = 1;
                    refreshLayout.autoRefresh();
                    isRefresh = false;
                }
            }
        };
        // observeForever delivers events even while the fragment is stopped or in the background.
        SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task_tag").observeForever(unexecutedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task").observeForever(unexecutedTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").observeForever(callReleasedObserver);
    }

}
