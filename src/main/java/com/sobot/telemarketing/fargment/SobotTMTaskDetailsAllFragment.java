/*
 * Shows the contacts of one telemarketing task as a paged, searchable, pull-to-refresh list, and
 * lets the agent open a contact or dial it. initView wires the search box, the two filter pop-ups
 * and the refresh layout; every path (typing, IME search, clear, filter pick, retry, pull) ends in
 * requestData, which calls zhiChiApi.getTaskDetails and merges the page into mData. Event-bus
 * observers registered in liveDataObserver update rows after a call is released and trigger
 * refreshes posted by other screens. setArguments must run before onCreateView because taskId and
 * status feed the adapter and the request.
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
 * 任务详情-全部
 */
public class SobotTMTaskDetailsAllFragment extends SobotTMBaseFragment implements SobotTMTaskExecutedTypeAdapter.OnItemClickListener, View.OnClickListener {

    private SobotLoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private SobotRefreshLayout refreshLayout;
    private SobotTMTaskExecutedTypeAdapter mAdapter;
    private String taskId;
    private ArrayList<CallTaskDetailsModel> mData;
    private int status;

    /**
     * Page last loaded successfully; requestData assigns it only in onSuccess, so a failed
     * load-more leaves it unchanged and the next pull asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Set by requestData from the size of the last page; the load-more listener asks for another
     * page only while this is true.
     */
    private boolean isHasMoreData = false;
    private LinearLayout ll_search;
    private ImageView iv_clear;
    private TextView tv_search_type;
    private LinearLayout ll_search_status;
    private TextView tv_search_answer_status;
    private List<SobotActionItem> searchItems;
    private PopupWindow popupWindow;
    private ImageView iv_search;
    /**
     * Time of the last text edit, used by search() as a debounce stamp so that only the delayed
     * search from the latest keystroke reaches the server.
     */
    private long inputTime = 0;
    private boolean isautoText = false;
    private List<SobotActionItem> searchStatusItems;
    private EditText et_search_input;
    /**
     * Position picked in the search-type pop-up: 0 searches by number, 1 by name; requestData
     * turns it into the server code 2 or 1.
     */
    private int searchType = 0;
    private SobotTMTaskDetailsCountListener mListener;
    /**
     * Answer-status filter sent to the server: "ALL", "ALL_UNTALK" or "ALL_ENTALK", matching
     * pop-up positions 0, 1 and 2.
     */
    private String type = "ALL";
    /**
     * The three observers are kept in fields so liveDataObserver and onDestroy can remove exactly
     * the instances that were registered with observeForever.
     */
    private Observer allTaskObserver;
    private Observer allTaskObserverTag;
    private Observer callReleasedObserver;

    /**
     * 是否需要刷新
     **/
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The host activity must implement SobotTMTaskDetailsCountListener; any other host makes
     * attaching throw a RuntimeException.
     */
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

    /**
     * Any exception thrown while wiring the views is caught here, and the inflated view is
     * returned even if initView stopped partway.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_fragment_task_details_all, container, false);
        try {
            initView(view);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Reads taskId (default empty string) and status whenever arguments are set; args must not be
     * null, and this must happen before onCreateView so the adapter gets the right status.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        taskId = args.getString("taskId", "");
        status = args.getInt("status");

    }

    /**
     * Unregisters the three forever-observers; without this they would keep the fragment reachable
     * from the bus after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").removeObserver(allTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_all_task").removeObserver(allTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").removeObserver(callReleasedObserver);
    }

    /**
     * Fills the fields and listeners in a fixed order; the search box listeners reference
     * loadingLayout and refreshLayout, which are bound further down, so the first search() comes
     * last.
     */
    public void initView(View view) {
        ll_search = view.findViewById(R.id.ll_search);
        iv_clear = view.findViewById(R.id.iv_clear);
        tv_search_type = view.findViewById(R.id.tv_search_type);
        ll_search_status = view.findViewById(R.id.ll_search_status);
        tv_search_answer_status = view.findViewById(R.id.tv_search_answer_status);
        et_search_input = view.findViewById(R.id.et_search_input_all);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        // Registered before any request is sent, so release and refresh events arriving during the
        // first load are not missed.
        liveDataObserver();
        // Gaining focus shows the keyboard and the focused search background; losing focus (for
        // example on scroll or a filter tap) hides the keyboard and restores the normal
        // background.
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean has) {
                if (has) {
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), view);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });
        // The IME search key searches at once; returning false for other actions leaves them to
        // the default handling.
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Toggles the clear icon, restores the hint for the current search type when the box
            // is emptied, then schedules a debounced search.
            @Override
            public void afterTextChanged(Editable editable) {
                if (isautoText) {
                    isautoText = false;
                    return;
                }
                if (editable.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                    if (searchType == 0) {
                        et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                    } else {
                        et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                    }

                }
                // Debounce: each edit stamps inputTime and posts search() 500 ms later; search()
                // returns early if less than 500 ms have passed since the stamp, so typing "abc"
                // quickly sends one request, from the runnable posted after "c".
                inputTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                }, 500);

            }
        });
        //初始化搜索类型
        SobotActionItem searchByNumber = new SobotActionItem(getResources().getString(R.string.sobot_call_search_number), false);
        // The search-type items are in the order number, name, so their list positions equal the
        // searchType values 0 and 1.
        SobotActionItem searchByName = new SobotActionItem(getResources().getString(R.string.call_name), false);
        searchItems = new ArrayList<>();
        searchItems.add(searchByNumber);
        searchItems.add(searchByName);
        tv_search_type.setOnClickListener(this);
        //初始化搜索状态
        SobotActionItem typeAll = new SobotActionItem(getResources().getString(R.string.call_all_string), false);
        SobotActionItem statusAnswered = new SobotActionItem(getResources().getString(R.string.call_result_answered), false);
        SobotActionItem statusUnanswered = new SobotActionItem(getResources().getString(R.string.call_result_unanswered), false);
        // Added as All, Unanswered, Answered so the pop-up positions 0, 1 and 2 map to the type
        // values "ALL", "ALL_UNTALK" and "ALL_ENTALK".
        searchStatusItems = new ArrayList<>();
        searchStatusItems.add(typeAll);
        searchStatusItems.add(statusUnanswered);
        searchStatusItems.add(statusAnswered);
        tv_search_answer_status.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.sobot_srl_call_record);
        recyclerView = view.findViewById(R.id.sobot_rv_record_list);
        loadingLayout = view.findViewById(R.id.sobot_loading_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
        mData = new ArrayList<>();
        // The adapter holds a reference to mData, so requestData and the release observer change
        // this list in place and then notify the adapter.
        mAdapter = new SobotTMTaskExecutedTypeAdapter(getSobotActivity(), mData, status, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // The footer is given the full screen width and a height of 94 dp converted to pixels.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 94));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        // A drag on the list clears the search focus, which through the focus listener hides the
        // keyboard; returning false lets the list keep scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });
        // Loads the page after pageNo only while the last page was full; otherwise it marks the
        // footer as having no more data.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isHasMoreData) {
                    requestData(pageNo + 1, searchType, type);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        // A pull restarts from page 1 and enables load-more again, since an empty first page
        // disables it in requestData.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                SobotTMTaskDetailsAllFragment.this.refreshLayout.setEnableLoadMore(true);
                requestData(pageNo, searchType, type);
            }
        });
        // Retry from the loading layout re-runs the current query with the current filters.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Loads page 1 with the default filters: number search and type "ALL".
        search();
    }



    /**
     * Removes any previous observers before creating new ones, so a recreated view does not
     * register a second copy of each.
     */
    private void liveDataObserver() {
        if (allTaskObserverTag != null) {
            SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").removeObserver(allTaskObserverTag);
        }
        if (allTaskObserver != null) {
            SobotLiveEventBus.get("sobot_action_tm_refresh_all_task").removeObserver(allTaskObserver);
        }
        if (callReleasedObserver != null) {
            SobotLiveEventBus.get("sobot_action_tm_released").removeObserver(callReleasedObserver);
        }
        // A refresh request posted by another screen is only recorded here; the list is reloaded
        // after the next call-released event.
        allTaskObserverTag = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refresh) {
                isRefresh = true;
            }
        };
        // This event reloads immediately through autoRefresh, which fires the refresh listener and
        // so fetches page 1.
        allTaskObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refresh) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        };
        // Called when a call ends; the map carries the record id and bridgeUepoch, where a value
        // above 0 means the call was connected.
        callReleasedObserver = new Observer<HashMap<String, Object>>() {
            @Override
            public void onChanged(HashMap<String, Object> map) {
                // The matching row gets one more dial and, if connected, state 2; only the first
                // row with the same record id is updated and only that position is redrawn.
                String callRecordId = (String) map.get("campaignRecordId");
                long bridgeUepoch = (long) map.get("bridgeUepoch");
                //电话挂断后 1.修改当前对应的联系人 拨打次数+1(如果拨通了，修改拨打结果)
                if (!SobotStringUtils.isEmpty(callRecordId) && mData != null && mAdapter != null) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (callRecordId.equals(mData.get(i).getRecordId())) {
                            mData.get(i).setDialCount(mData.get(i).getDialCount() + 1);
                            if (bridgeUepoch > 0) {
                                //改为已接通
                                mData.get(i).setState(2);
                            }
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                //2.控制刷新
                if (isRefresh) {
                    // Runs only if a tag event arrived earlier; the reload is postponed 1000 ms
                    // and the flag cleared afterwards, so one tag event yields one reload.
                    pageNo = 1;
                    // 延迟一秒刷新
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.autoRefresh();
                            isRefresh = false;
                        }
                    }, 1000);
                }
            }
        };
        // observeForever is not tied to any lifecycle, so these observers stay registered until
        // the view is created again or the removeObserver calls in onDestroy run.
        SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").observeForever(allTaskObserverTag);
        SobotLiveEventBus.get("sobot_action_tm_refresh_all_task").observeForever(allTaskObserver);
        SobotLiveEventBus.get("sobot_action_tm_released").observeForever(callReleasedObserver);

    }

    /**
     * Lets the host hide the keyboard and drop the search focus; safe to call before the view
     * exists because of the null check.
     */
    public void edClearFocus() {
        if (et_search_input != null) {
            SobotTMCusFieldsUtils.hideKeyboard(getContext(), et_search_input);
            et_search_input.clearFocus();
        }
    }

    /**
     * Always restarts at page 1 with the current text, searchType and type, showing the loading
     * state until requestData answers.
     */
    private void search() {
        // Part of the debounce in afterTextChanged: a call within 500 ms of the last edit does
        // nothing.
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        loadingLayout.showLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        pageNo = 1;
        refreshLayout.setEnableLoadMore(true);
        requestData(pageNo, searchType, type);
    }

    /**
     * Each branch clears focus or resets the page and ends in search(), or opens a filter pop-up
     * whose pick ends in search().
     */
    @Override
    public void onClick(View view) {
        // Setting the text to empty runs afterTextChanged, which stamps inputTime, so the
        // immediate search() below returns early and the delayed search posted by afterTextChanged
        // does the reload.
        if (view == iv_clear) {
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (view == iv_search) {
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            search();
        } else if (view == tv_search_type) {
            et_search_input.clearFocus();
            // Marks the current search type as checked so the pop-up shows the active choice.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            // The pick stores the position as searchType, updates the label and hint, and reloads
            // page 1.
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchItems, false, true, new SobotTMMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    searchType = position;
                    pageNo = 1;
                    //设置输入框提示的时候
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
            // The window alpha is set to 1 both when the pop-up opens and when it is dismissed, so
            // the screen behind it is never left dimmed.
            WindowManager.LayoutParams lp = getActivity().getWindow()
                    .getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search, 0, 0);
        } else if (view == tv_search_answer_status) {
            et_search_input.clearFocus();
            // Any type other than "ALL" or "ALL_UNTALK" checks the third item, Answered.
            if (type.equals("ALL")) {
                searchStatusItems.get(0).setChecked(true);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(false);
            } else if (type.equals("ALL_UNTALK")) {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(true);
                searchStatusItems.get(2).setChecked(false);

            } else {
                searchStatusItems.get(0).setChecked(false);
                searchStatusItems.get(1).setChecked(false);
                searchStatusItems.get(2).setChecked(true);
            }
            // Position 0, 1 or anything else selects "ALL", "ALL_UNTALK" or "ALL_ENTALK" and
            // updates the label before reloading.
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchStatusItems, false, true, new SobotTMMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    pageNo = 1;
                    if (position == 0) {
                        type = "ALL";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_all_string));
                    } else if (position == 1) {
                        type = "ALL_UNTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_unanswered));
                    } else {
                        type = "ALL_ENTALK";
                        tv_search_answer_status.setText(getResources().getString(R.string.call_result_answered));
                    }
                    search();
                }
            }).getPopWindow();
            WindowManager.LayoutParams lp = getActivity().getWindow()
                    .getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAsDropDown(ll_search_status, 0, 0);
        }
    }

    /**
     * The pageNo parameter shadows the field; the field takes this value only once a response
     * arrives.
     */
    private void requestData(int pageNo, int searchtype, String type) {
        SobotLogUtils.i(" 任务明细 全部 刷新");
        String askStr = et_search_input.getText().toString();
        // Maps the UI search type to the server code: 0 (number) sends "2", 1 (name) sends "1".
        String searchType = "" + (searchtype == 0 ? 2 : 1);
        // The query uses the current text of the search box, so a request always reflects what is
        // typed at the moment it is sent.
        zhiChiApi.getTaskDetails(this, getSobotActivity(), taskId, searchType, askStr
                , type, pageNo, pageSize, new SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>>() {
                    @Override
                    public void onSuccess(SobotCallListSecondEntity<CallTaskDetailsModel> data) {
                        // A null response or null contact list is treated as an empty page.
                        List<CallTaskDetailsModel> datas = null;
                        if (data != null && data.getContacts() != null) {
                            datas = data.getContacts();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Commits the requested page only on success, which is why a failed
                        // load-more retries the same page.
                        SobotTMTaskDetailsAllFragment.this.pageNo = pageNo;
                        // Page 1 replaces the list; an empty first page shows the empty state,
                        // disables load-more and stops here.
                        if (pageNo == 1) {
                            mData.clear();
                            if (datas == null || datas.size() == 0) {
                                isHasMoreData = false;
                                mAdapter.notifyDataSetChanged();
                                loadingLayout.showEmpty();
                                refreshLayout.setEnableLoadMore(false);
                                return;
                            } else if (datas.size() > 8) {
                                refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                            } else {
                                refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                            }
                        }
                        // With pageSize 20, a page of 20 rows allows another load, while 13 rows
                        // or none mark the end of the list.
                        if (datas == null || datas.size() < pageSize) {
                            isHasMoreData = false;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            isHasMoreData = true;
                            refreshLayout.setNoMoreData(false);
                        }
                        // Rows are appended, so page 2 follows page 1 in mData; page 1 was already
                        // cleared above.
                        if (datas != null) {
                            mData.addAll(datas);
                            mAdapter.notifyDataSetChanged();
                        }
                        loadingLayout.showContent();
                        // After a first-page load the list jumps back to the top, for example
                        // after a new search while scrolled down.
                        if (SobotTMTaskDetailsAllFragment.this.pageNo == 1 && mData.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    }

                    // A failed first page shows the empty state; a failed later page keeps the
                    // loaded rows and shows the server message, or a default network error text if
                    // it is empty.
                    @Override
                    public void onFailure(Exception e, String s) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        if (pageNo == 1) {
                            loadingLayout.showEmpty();
                        } else {
                            SobotToastUtil.showCustomToast(getSobotActivity(),
                                    SobotStringUtils.isEmpty(s) ? getResources().getString(R.string.sobot_call_net_error_string) : s,
                                    R.drawable.sobot_icon_warning_attention);
                        }
                    }
                });

    }


    /**
     * Opens the contact detail screen; the whole current list is passed as a serializable extra
     * along with the chosen record.
     */
    @Override
    public void onItemClick(CallTaskDetailsModel item, int position) {
        if (item != null) {
            Intent intent = new Intent(getSobotActivity(), SobotTMTaskContactDetailActivity.class);
            intent.putExtra("recordId", item.getRecordId());
            intent.putExtra("campaignId", item.getCampaignId());
            intent.putExtra("dialCount", item.getDialCount());
            intent.putExtra("status", status);
            intent.putExtra("taskFromType", 1);
            Bundle bundle = new Bundle();
            // Passes mData itself, as loaded so far with the current filters, so the opened screen
            // receives the same rows shown here.
            bundle.putSerializable("taskRecordList", mData);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Starts a call only when the task status is 2 and the row has a screen number; otherwise the
     * tap does nothing.
     */
    @Override
    public void onItemClickCall(CallTaskDetailsModel item, int position) {
        if (item != null && status == 2 && !TextUtils.isEmpty(item.getScreenNumber())) {
            // Login status comes from shared preferences with default "0"; "4", "98" and "0" each
            // block the call with their own toast, and any other value allows dialing.
            String loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            if (loginStatus.equals("4")) {
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_error_switch_status));
            } else if (loginStatus.equals("98")) {
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            } else if (loginStatus.equals("0")) {
                SobotToastUtil.showToast(getSobotActivity(), getResources().getString(R.string.sobot_call_error_hint));
            } else {
                //判断是否在拨号，不在拨号，打开电话弹框
                if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                    // A visible floating call window means a call is already in progress, so a
                    // second one is not started.
                    SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.sobot_seat_calling));
                } else {
                    // The status screen is opened with the encrypted and the displayed number, and
                    // a missing contact name is sent as "--".
                    Intent intent = SobotTMStatusActivity.initIntent(getSobotActivity(), item.getEncryptCustomerNumber(), item.getScreenNumber());
                    intent.putExtra("recordId", item.getRecordId());
                    intent.putExtra("campaignId", item.getCampaignId());
                    intent.putExtra("dialCount", item.getDialCount());
                    intent.putExtra("status", status);
                    intent.putExtra("contactName", SobotStringUtils.isEmpty(item.getContactName()) ? "--" : item.getContactName());
                    intent.putExtra("taskFromType", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", mData);
                    intent.putExtras(bundle);
                    // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing status screen
                    // instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    //首次拨打时通知未执行列表刷新
                    if (item.getDialCount() == 0) {
                        // A first dial moves the contact out of the not-executed list, so that
                        // list is told to refresh after the next release event.
                        SobotLiveEventBus.get("sobot_action_tm_refresh_unexecuted_task_tag").post(true);
                    }
                    // Flags the executed list for refresh and posts the dialed item as the last
                    // call for other listeners.
                    SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").post(true);
                    SobotLiveEventBus.get("sobot_action_tm_refresh_last_call").post(item);
                }
            }
        }
    }
}
