/*
 * Shows the agent's outbound task list with search, pull-to-refresh and paged load-more, and opens
 * a task's detail screen on tap. Every trigger feeds requestData with a page number: typing, the
 * keyboard search key, the search and clear icons, pull-down, the empty-view retry and the first
 * view creation. Its callback alone decides whether the list is replaced or extended, whether
 * another page may exist, and which of content, empty view or toast is shown. The fields pageNo,
 * isHasMoreData, inputTime and mData are shared by all of these paths.
 */
package com.sobot.telemarketing.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.activity.SobotTMTaskDetailsActivity;
import com.sobot.telemarketing.adapter.SobotTMTaskAdapter;
import com.sobot.telemarketing.model.SobotTMTaskEntity;
import com.sobot.telemarketing.utils.SobotTMCusFieldsUtils;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 外呼 任务列表
 */
public class SobotTMTaskListFragment extends SobotTMBaseFragment implements SobotTMTaskAdapter.OnItemClickListener, View.OnClickListener {

    private SobotRefreshLayout refreshLayout;//上下拉的刷新控件
    //列表相关
    private RecyclerView recyclerView;
    private SobotLoadingLayout loadingLayout;
    private SobotTMTaskAdapter mAdapter;//适配器
    private List<SobotTMTaskEntity> mData;//数据源

    private LinearLayout ll_search;//搜索框
    private EditText et_search_input;//输入框
    private ImageView iv_clear;//清除
    private ImageView iv_search;//搜索按钮

    /**
     * Page counter for the list: callers reset it to 1 before a first-page request, and otherwise
     * only onSuccess moves it. A failed load-more therefore leaves it unchanged, and the next pull
     * asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 20;//每次请求数据的个数
    private SobotServiceInfoModel serviceVo;//坐席信息
    /**
     * Set from the size of the last page received; load-more only requests the next page while
     * this is true.
     */
    private boolean isHasMoreData = false;//是否拥有拉加载更多功能
    /**
     * Time stamp of the latest text change; each delayed search compares the stamp it captured
     * against this to tell whether newer input arrived since.
     */
    private long inputTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tm_fragment_task, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        initListView(rootView);
    }


    private void initListView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.sobot_srl_call);
        recyclerView = rootView.findViewById(R.id.sobot_rv_call_task);
        loadingLayout = rootView.findViewById(R.id.sobot_loading_layout);
        ll_search = rootView.findViewById(R.id.ll_search);
        et_search_input = rootView.findViewById(R.id.et_search_input);
        iv_clear = rootView.findViewById(R.id.iv_clear);
        iv_search = rootView.findViewById(R.id.iv_search);
        iv_clear.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        // Focus drives the keyboard and the search-box styling: gaining focus opens the keyboard
        // with the focused background, and losing it hides both. Other handlers clear focus to
        // close the keyboard instead of hiding it directly.
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //输入框获得焦点
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    //输入框失去焦点
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), view);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }

            }
        });

        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1;
                    requestData(pageNo);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                // Debounce: each change records a new stamp and schedules a check 500 ms later,
                // and only the check whose stamp still matches fires. Typing at 0 ms and 300 ms
                // schedules checks at 500 ms and 800 ms. The first check sees a newer stamp and
                // returns; the second loads page 1 with the final text.
                inputTime = System.currentTimeMillis();
                final long currentInputTime = inputTime;
                //输入框 变化 请求接口
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //判断是否是最后一次输入
                        if (currentInputTime != inputTime) {
                            return;
                        }
                        pageNo = 1;
                        requestData(pageNo);
                    }
                }, 500);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mData = new ArrayList<>();
        // The adapter is built on mData itself, which is why requestData edits that list in place.
        mAdapter = new SobotTMTaskAdapter(getSobotActivity(), mData, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 100));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);


        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolling the list drops the search box's focus, which through the focus
                // listener hides the keyboard. Returning false leaves the touch to the
                // RecyclerView, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no further page known, the footer is switched to its no-more-data state
                // instead of firing a request.
                if (isHasMoreData) {
                    requestData(pageNo + 1);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNo = 1;
                requestData(pageNo);
            }
        });
        // Load-more starts in the no-more-data state even though it was enabled above; onSuccess
        // clears this only once a full page arrives.
        refreshLayout.setNoMoreData(true); //禁用底部上拉加载


        loadingLayout.setEmpty(R.layout.tm_v_history_no_data);
        // The retry view reloads from page 1 with whatever search text is currently in the box.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                requestData(pageNo);
            }
        });


        // The first load only happens when login has provided agent info; otherwise the list stays
        // empty until the user acts.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            pageNo = 1;
            requestData(pageNo);
        }
    }

    /**
     * 请求数据
     *
     * @param pageIndex 请求的页码
     */
    private void requestData(final int pageIndex) {
        // 判断账号信息
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Agent info is read again on each request rather than using the value cached at view
        // creation. With none, the empty view is shown and load-more is finished without a
        // request.
        if (serviceVo == null) {
            isHasMoreData = false;
            loadingLayout.showEmpty();
            refreshLayout.finishLoadMore();
            return;
        }
        // The current box text is sent as the search filter, so paging, refresh and retry all keep
        // the active search.
        String input = et_search_input.getText().toString();
        zhiChiApi.getTaskList(getSobotActivity(), getContext(), input, pageIndex, pageSize, new SobotResultCallBack<List<SobotTMTaskEntity>>() {
            @Override
            public void onSuccess(List<SobotTMTaskEntity> newDatas) {
                refreshLayout.finishRefresh();
                pageNo = pageIndex;
                // Page 1 replaces the list and any later page appends to it. mData is only cleared
                // and appended, never reassigned.
                if (pageIndex == 1) {
                    mData.clear();
                    if (newDatas == null || newDatas.size() == 0) {
                        isHasMoreData = false;
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        return;
                    } else {
                        // Footer-follow is enabled only when the first page has more than 3 rows;
                        // with 3 or fewer, the footer does not trail the short list.
                        if (newDatas.size() > 3) {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                        } else {
                            refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        }
                    }
                }

                // A null later page is treated as empty, so the size check below marks the end of
                // data.
                if (newDatas == null) {
                    newDatas = new ArrayList<>();
                }
                // A page shorter than pageSize is taken as the last one. With pageSize 20, a page
                // of 20 rows enables load-more for the next page, while 7 rows sets no-more-data.
                // A final page of exactly 20 still allows one more request, which then comes back
                // short and ends paging.
                if (newDatas.size() < pageSize) {
                    isHasMoreData = false;
                    refreshLayout.setNoMoreData(true);
                } else {
                    isHasMoreData = true;
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.setNoMoreData(false);
                }
                mData.addAll(newDatas);
                mAdapter.notifyDataSetChanged();
                loadingLayout.showContent();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Exception e, String des) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A failed first page shows the empty view, whose retry listener reloads. A failed
                // later page keeps the rows already shown and only toasts the server message, or a
                // default network-error text when that message is empty.
                if (pageIndex == 1) {
                    loadingLayout.showEmpty();
                } else {
                    SobotToastUtil.showCustomToast(getContext(), SobotStringUtils.isEmpty(des) ? getResources().getString(R.string.sobot_call_net_error_string) : des, R.drawable.sobot_icon_warning_attention);
                }

            }
        });
    }

    @Override
    public void onItemClick(SobotTMTaskEntity taskEntity) {
        // Opening details needs an attached activity. The campaign id, name and state are passed
        // under the keys taskId, taskName and status.
        if (getActivity() != null && taskEntity != null) {
            String campaignId = taskEntity.getCampaignId();
            String campaignName = taskEntity.getCampaignName();
            int state = taskEntity.getState();
            Intent taskDetailIntent = new Intent(getActivity(), SobotTMTaskDetailsActivity.class);
            taskDetailIntent.putExtra("taskId", campaignId);
            taskDetailIntent.putExtra("taskName", campaignName);
            taskDetailIntent.putExtra("status", state);
            getActivity().startActivity(taskDetailIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing the text also fires the text watcher, so a delayed page-1 request follows this
        // immediate one 500 ms later.
        if (view == iv_clear) {
            // 点击清楚搜索内容，重新请求数据
            et_search_input.setText("");
            pageNo = 1;
            requestData(pageNo);
        } else if (view == iv_search) {
            // 点击搜索图标，使输入框失去焦点，关闭键盘
            et_search_input.clearFocus();
            // Focus was just cleared from the box so the focus listener hides the keyboard. The
            // search then runs from page 1 with the current text, without waiting for the
            // debounce.
            pageNo = 1;
            iv_search.requestFocus();
            requestData(pageNo);
        }
    }

}
