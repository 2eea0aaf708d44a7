/*
 * Shows the executed contacts of one call task as a paged, pull-to-refresh list with a debounced
 * keyword search, a number/name search-mode popup and an all/unanswered/answered filter popup.
 * initView wires the views and fires the first search. search resets to page one, and every fetch
 * goes through requestData, which calls getTaskDetails; on success it replaces or appends to
 * mData, reports the total to the host listener and drives the refresh footer. Row taps open the
 * contact detail screen or, when status is 2 and the login state allows, start a call; both carry
 * the whole loaded list. Three bus observers, registered per view and removed in onDestroyView and
 * onDestroy, update a row's dial count after a call is released and trigger refreshes. taskId and
 * status come from setArguments and are read when the view is built and on each request.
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

/**
 * 呼叫 任务明细 已执行
 */
public class SobotTMTaskDetailsExecutedFragment extends SobotTMBaseFragment implements SobotTMTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {
    private EditText et_search_input;
    private RecyclerView recyclerView;
    private SobotRefreshLayout refreshLayout;
    private SobotLoadingLayout loadingLayout;
    private SobotTMTaskExecutedTypeAdapter mAdapter;
    /**
     * Backing list shared with the adapter by reference; it is cleared and refilled in place so
     * the adapter sees each change, and the same list is handed to the detail and call screens.
     */
    private ArrayList<CallTaskDetailsModel> mData;
    /**
     * Last page loaded successfully; requestData only moves it on success, so a failed load-more
     * asks for the same next page again.
     */
    private int pageNo = 1;
    /**
     * Rows per request; a page returning at least this many rows is taken to mean more may follow.
     */
    private int pageSize = 20;
    //是否还有更多数据
    private boolean isHasMoreData = false;
    /**
     * Time of the latest text change, used by search to drop any call made within 500 ms of it.
     */
    private long inputTime = 0;
    /**
     * When true, the next text change is ignored once and the flag is reset, with no clear-button
     * update and no search.
     */
    private boolean isautoText = false;
    private String taskId;
    private int status;
    /**
     * 0 searches by number (sent as queryType 2), 1 by name (queryType 1); it is also the position
     * chosen in the search-mode popup.
     */
    private int searchType = 0;
    /**
     * Answer-status filter sent as-is to getTaskDetails: ENEXECUTE for all, ENEXECUTE_UNTALK for
     * unanswered, ENEXECUTE_ENTALK for answered.
     */
    private String type = "ENEXECUTE";
    private PopupWindow popupWindow;
    private List<SobotActionItem> searchItems;
    private List<SobotActionItem> searchStatusItems;
    private LinearLayout ll_search;
    private ImageView iv_clear;
    private TextView tv_search_type;
    private LinearLayout ll_search_status;
    private TextView tv_search_answer_status;
    private SobotTMTaskDetailsCountListener mListener;
    /**
     * Total from the last successful response, forwarded to the host listener.
     */
    private int executedCount;
    private ImageView iv_search;
    /**
     * Observers are kept as fields so the same instances can be removed from the bus later.
     */
    private Observer executedTaskObserver;
    private Observer executedTaskObserverTag;
    private Observer callReleasedObserver;
    /**
     * Set by the tag event; the next call-release event consumes it to reload from page one.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity does not implement the count listener, since requestData
        // reports totals through it.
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
        // Cleared so that responses arriving after detach skip the count callback instead of
        // calling into a detached host.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_fragment_task_details_executed, container, false);
        initView(view);
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        // Reads taskId and status as soon as arguments are set, so args must not be null; a
        // missing taskId becomes an empty string and a missing status becomes 0.
        super.setArguments(args);
        taskId = args.getString("taskId", "");
        status = args.getInt("status");
    }

    @Override
    public void onDestroyView() {
        // The view is recreated with new observers, so the ones registered for this view go now.
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").removeObserver(executedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task").removeObserver(executedTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").removeObserver(callReleasedObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes the forever-observers registered in liveDataObserver. Without this, the fragment
        // would stay referenced by the bus and keep reacting to events.
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").removeObserver(executedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task").removeObserver(executedTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").removeObserver(callReleasedObserver);
        super.onDestroy();
    }

    /**
     * Binds views, registers the bus observers, builds the two popup item lists, configures the
     * list and refresh layout, and ends with a first search. Because it runs on every
     * onCreateView, each new view gets a fresh adapter, fresh observers and a fresh load.
     */
    public void initView(View view) {
        ll_search = view.findViewById(R.id.ll_search);
        iv_clear = view.findViewById(R.id.iv_clear);
        tv_search_type = view.findViewById(R.id.tv_search_type);
        ll_search_status = view.findViewById(R.id.ll_search_status);
        tv_search_answer_status = view.findViewById(R.id.tv_search_answer_status);
        et_search_input = view.findViewById(R.id.et_search_input_executed);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        liveDataObserver();
        //聚焦监听
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus toggles the keyboard and the highlighted search background, so anything
                // that clears focus, such as dragging the list, also hides the keyboard.
                if (hasFocus) {
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });
        //编辑框事件监听
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //修改回车键功能,不自动换行,执行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        //搜索监听过滤
        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据edit输入变化的处理
                if (isautoText) {
                    isautoText = false;
                } else {
                    // An empty field hides the clear button and restores the hint for the current
                    // search mode.
                    if (s.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        if (searchType == 0) {
                            et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                        } else {
                            et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                        }
                    }
                    // Debounce: every change stamps inputTime and schedules a search 500 ms later,
                    // and search drops any call made within 500 ms of the latest stamp. With
                    // keystrokes at 0 and 300 ms, the run at 500 ms sees 200 ms and returns, while
                    // the run at 800 ms sees 500 ms and searches once.
                    inputTime = System.currentTimeMillis();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            search();

                        }
                    }, 500);
                }
            }
        });
        //搜索类型
        SobotActionItem searchByNumber = new SobotActionItem(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem searchByName = new SobotActionItem(getResources().getString(R.string.call_name), false);
        // Item order fixes the meaning of popup positions: 0 is number and 1 is name, and the
        // position is stored directly into searchType.
        searchItems = new ArrayList<>();
        searchItems.add(searchByNumber);
        searchItems.add(searchByName);
        tv_search_type.setOnClickListener(this);
        //接听状态
        SobotActionItem typeAll = new SobotActionItem(getResources().getString(R.string.call_all_string), false);
        SobotActionItem statusAnswered = new SobotActionItem(getResources().getString(R.string.call_result_answered), false);
        SobotActionItem statusUnanswered = new SobotActionItem(getResources().getString(R.string.call_result_unanswered), false);
        // Order is all, unanswered, answered, matching positions 0, 1 and 2, which onClick maps to
        // ENEXECUTE, ENEXECUTE_UNTALK and ENEXECUTE_ENTALK.
        searchStatusItems = new ArrayList<>();
        searchStatusItems.add(typeAll);
        searchStatusItems.add(statusUnanswered);
        searchStatusItems.add(statusAnswered);
        tv_search_answer_status.setOnClickListener(this);
        //加载数据
        refreshLayout = (SobotRefreshLayout) view.findViewById(R.id.sobot_srl_call_record);
        recyclerView = (RecyclerView) view.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = view.findViewById(R.id.sobot_loading_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mData = new ArrayList<>();
        // The adapter holds mData by reference and receives status only once, here; this fragment
        // handles its row and call-button clicks.
        mAdapter = new SobotTMTaskExecutedTypeAdapter(getSobotActivity(), mData, status, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));//指定为经典Header
        // The footer spans the screen width and is 94 dp high.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus on drag lets the focus listener hide the keyboard; returning
                // false leaves the event to the list, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();

                }
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //加载更多
                if (isHasMoreData) {
                    // Asks for the page after the last successful one; pageNo itself only advances
                    // when that request succeeds.
                    requestData(pageNo + 1, searchType, type);
                } else {
                    // No request is made once the last page came back short.
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //完成刷新 刷新时重新加载
                pageNo = 1;
                // Load more is re-enabled because an empty first page turns it off in requestData.
                SobotTMTaskDetailsExecutedFragment.this.refreshLayout.setEnableLoadMore(true);
                requestData(pageNo, searchType, type);
            }
        });
        //空白页RetryLister设置
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //空白页刷新
                search();
            }
        });
        //直接搜索
        search();
    }

    /**
     * Starts a fresh query from page one with the current text, mode and filter, and shows the
     * loading view until the response arrives. It does nothing within 500 ms of the last text
     * change. That makes the typing debounce work, but it also ignores button presses in that
     * window.
     */
    private void search() {
        if ((System.currentTimeMillis() - inputTime) < 500) {
            return;
        }
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        pageNo = 1;
        refreshLayout.setEnableLoadMore(true);
        requestData(pageNo, searchType, type);
    }

    /**
     * Public hook for the host to drop the keyboard and search focus; it does nothing before the
     * view exists or when the field is not focused.
     */
    public void edClearFocus() {
        if (et_search_input != null && et_search_input.hasFocus()) {
            SobotTMCusFieldsUtils.hideKeyboard(getContext(), et_search_input);
            et_search_input.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == iv_clear) {
            // Setting empty text fires afterTextChanged, which stamps inputTime, so the search()
            // just below returns early and the delayed search 500 ms later does the reload.
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (v == iv_search) {
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            search();
        } else if (v == tv_search_type) {
            et_search_input.clearFocus();
            // Check marks are rebuilt from the current searchType each time, so the popup shows
            // the active mode.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchItems, false, true,
                    new SobotTMMoreMenuPop.PopItemClick() {
                        @Override
                        public void onPopItemClick(SobotActionItem item, int position) {
                            popupWindow.dismiss();
                            // The chosen position becomes searchType directly, so this depends on
                            // the item order set in initView.
                            searchType = position;
                            pageNo = 1;
                            if (searchType == 1) {
                                et_search_input.setHint(getResources().getString(R.string.call_name_hide_string));
                                tv_search_type.setText(getResources().getString(R.string.call_name));
                            } else {
                                tv_search_type.setText(getResources().getString(R.string.sobot_call_search_number));
                                et_search_input.setHint(getResources().getString(R.string.sobot_call_search_tip));
                            }
                            search();
                        }
                    }).getPopWindow();
            // The window alpha is set to fully opaque here and again on dismiss, so the screen
            // stays fully opaque both while the popup shows and after it closes.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search, 0, 0);
        } else if (v == tv_search_answer_status) {
            et_search_input.clearFocus();
            // Check marks follow the current type; any value other than the two named here marks
            // answered.
            if (type.equals("ENEXECUTE")) {
                searchStatusItems.get(0).setChecked(true);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(false);
            } else if (type.equals("ENEXECUTE_UNTALK")) {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(true);
                searchStatusItems.get(2).setChecked(false);
            } else {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(true);
            }
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchStatusItems, false, true,
                    new SobotTMMoreMenuPop.PopItemClick() {
                        @Override
                        public void onPopItemClick(SobotActionItem item, int position) {
                            popupWindow.dismiss();
                            pageNo = 1;
                            if (position == 0) {
                                type = "ENEXECUTE";
                                tv_search_answer_status.setText(getResources().getString(R.string.call_all_string));
                            } else if (position == 1) {
                                type = "ENEXECUTE_UNTALK";
                                tv_search_answer_status.setText(getResources().getString(R.string.call_result_unanswered));
                            } else {
                                type = "ENEXECUTE_ENTALK";
                                tv_search_answer_status.setText(getResources().getString(R.string.call_result_answered));
                            }
                            search();
                        }
                    }).getPopWindow();
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search_status, 0, 0);
        }
    }

    /**
     * Fetches one page of executed contacts for taskId, using the field text as key, the mode as
     * queryType and the status filter, and applies the result in the callbacks. Page 1 replaces
     * mData, later pages append to it, and pageNo becomes pageIndex only on success.
     */
    private void requestData(int pageIndex, int searchType, String type) {
        SobotLogUtils.i(" 任务明细 已执行 刷新");
        String queryKey = et_search_input.getText().toString();
        // Number search is sent as queryType 2 and name search as queryType 1.
        int queryType = 2;
        if (searchType == 0) {
            queryType = 2;
        } else {
            queryType = 1;
        }
        zhiChiApi.getTaskDetails(this, getSobotActivity(), taskId, queryType + "", queryKey, type, pageIndex, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {

            @Override
            public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> entity) {
                List<CallTaskDetailsModel> datas = null;
                // A null entity or contact list counts as no data; the count and host update are
                // then skipped.
                if (entity != null && entity.getContacts() != null) {
                    datas = entity.getContacts();
                    executedCount = entity.getCount();
                    if (mListener != null) {
                        mListener.onUpdateTaskExecutedCount(executedCount);
                    }
                }
                // Both spinners are stopped, whichever kind of request this was.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                pageNo = pageIndex;
                if (pageIndex == 1) {
                    // The first page clears the old rows first, so a new search never mixes with
                    // earlier results.
                    mData.clear();
                    if (datas == null || datas.size() == 0) {
                        //数据加载为空判断
                        isHasMoreData = false;
                        // Empty first page: the emptied list is redrawn, the empty view shown and
                        // load more disabled, and the method returns before the has-more check.
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    } else {
                        //设置数据大于8条时，底部显示上拉加载更多
                        if (datas.size() > 8) {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        }
                    }
                }
                //判断是否还有更多数据
                if (datas != null && datas.size() >= pageSize) {
                    // A full page means more may follow. With pageSize 20, a page of 20 rows
                    // allows load more, while 13 rows marks no more data.
                    isHasMoreData = true;
                    refreshLayout.setNoMoreData(false);
                } else {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                }
                if (datas != null) {
                    mData.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                }
                loadingLayout.showContent();
                // The list scrolls back to the top only after a fresh first page with rows.
                if (pageNo == 1 && mData.size() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty view, whose retry runs search again. A
                // failed later page keeps the current rows and shows a toast with the server
                // message or a generic network error.
                if (pageIndex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    int error = R.string.sobot_call_net_error_string;
                    SobotToastUtil.showCustomToast(getSobotActivity(), SobotStringUtils.isEmpty(des) ? getResources().getString(error) : des, R.drawable.sobot_icon_warning_attention);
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
            intent.putExtra("taskFromType", 3);
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskRecordList", mData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClickCall(CallTaskDetailsModel model, int position) {
        // A call is only attempted when status is 2 and the row has a screen number; otherwise the
        // tap does nothing.
        if (model != null && status == 2 && !TextUtils.isEmpty(model.getScreenNumber())) {
            // The stored login status decides the outcome: the codes 4, 98 and 0 each show their
            // own toast, 0 is also the default when nothing is stored, and any other value goes on
            // to place the call.
            String loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            if (loginStatus.equals("4")) {
                int error = R.string.sobot_error_switch_status;
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(error));
            } else if (loginStatus.equals("98")) {
                int error = R.string.call_str_system_Lock_toast;
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(error));
            } else if (loginStatus.equals("0")) {
                int error = R.string.sobot_call_error_hint;
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(error));
            } else {
                // If the call_status float window is showing, the tap only shows a toast and
                // places no call.
                if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                    SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_seat_calling));
                    return;
                }
                Intent intent = SobotTMStatusActivity.initIntent(getSobotActivity(), model.getEncryptCustomerNumber(), model.getScreenNumber());
                intent.putExtra("recordId", model.getRecordId());
                intent.putExtra("campaignId", model.getCampaignId());
                intent.putExtra("dialCount", model.getDialCount());
                intent.putExtra("status", status);
                intent.putExtra("contactName", SobotStringUtils.isEmpty(model.getContactName()) ? "--" : model.getContactName());
                intent.putExtra("taskFromType", 3);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskRecordList", mData);
                intent.putExtras(bundle);
                // These flags start the status screen in a new task and reuse an existing
                // instance, clearing anything above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Two bus events follow the call start: a refresh tag for the all-tasks list, and
                // the dialled row posted as the last call.
                SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").post(true);
                SobotLiveEventBus.get("sobot_action_tm_refresh_last_call").post(model);
            }
        }
    }

    /**
     * Builds the observers that keep the list in step with calls. A tag event arms a deferred
     * refresh, a refresh event reloads at once, and a release event updates the matching row and
     * then runs any armed refresh.
     */
    private void liveDataObserver() {
        //收到标记后，下次挂断时刷新列表
        executedTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only arms the flag; the refresh itself waits for the next call-release event.
                isRefresh = true;
            }
        };
        //直接刷新列表
        executedTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRefreshAll) {
                // Guards against events that arrive before the view exists; autoRefresh starts a
                // pull-to-refresh of the list.
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        };
        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            @Override
            public void onChanged(HashMap<String, Object> map) {
                // The event map must hold campaignRecordId as a String and bridgeUepoch as a Long;
                // a missing bridgeUepoch throws when unboxed.
                String crId = (String) map.get("campaignRecordId");
                long bridgeUepoch = (Long) map.get("bridgeUepoch");
                if (!SobotStringUtils.isEmpty(crId)) {
                    if (mData != null && mAdapter != null) {
                        for (int i = 0; i < mData.size(); i++) {
                            // Only the first row with the released record id is touched. Its dial
                            // count goes up by one, a positive bridgeUepoch also sets its state to
                            // 2, and only that item is redrawn.
                            if (crId.equals(mData.get(i).getRecordId())) {
                                mData.get(i).setDialCount(mData.get(i).getDialCount() + 1);
                                if (bridgeUepoch > 0) {
                                    mData.get(i).setState(2);
                                }
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                // The deferred refresh armed by the tag event runs here even when no row matched,
                // and the flag is then cleared so it fires only once.
                if (isRefresh) {
                    pageNo = 1;
                    refreshLayout.autoRefresh();
                    isRefresh = false;
                }
            }
        };
        // These are observeForever registrations, not tied to the lifecycle, so onDestroyView and
        // onDestroy remove them. Any new observer needs a matching removal there.
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").observeForever(executedTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task").observeForever(executedTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").observeForever(callReleasedObserver);
    }

}
