/*
 * Lists the call records of one outbound task, identified by a campaign id and a record id. These
 * ids arrive through the fragment arguments or later through refreshData. Every load goes through
 * requestData, which fetches the whole set at once and replaces the adapter's list.
 * Pull-to-refresh is the only gesture, with load-more turned off, and the empty view covers both
 * an empty result and a failed request.
 */
package com.sobot.telemarketing.fargment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMTaskRecordAdapter;
import com.sobot.telemarketing.listener.SobotTMTaskStatusListener;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 外呼记录
 */
public class SobotTMTaskRocordFragment extends SobotTMBaseFragment {

    private String campaignId;//任务ID
    private String recordId;//录音encryptStr

    private RecyclerView recyclerView;
    private SobotRefreshLayout refreshLayout;
    private SobotTMTaskRecordAdapter mAdapter;
    private List<CallMainCDRInfo> data;
    private SobotLoadingLayout loadingLayout;
    private View mRootView;
    private String zone = "";

    private SobotTMTaskStatusListener statusListener;

    public void setStatusListener(SobotTMTaskStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time zone is read once at creation and handed to the adapter when the view is built.
        zone = CommonUtils.getTimeZone();
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            campaignId = args.getString("campaignId");
            recordId = args.getString("recordId");
        }
    }

    private void requestData() {
        // Without both ids or an API object no request is sent and only the refresh spinner is
        // stopped. The spinner is null-checked for calls made before initView has set it.
        if (TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(recordId) || zhiChiApi == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        if (zhiChiApi != null) {
            zhiChiApi.taskRecord(getSobotActivity(), campaignId, recordId, new SobotResultCallBack<List<CallMainCDRInfo>>() {
                @Override
                public void onSuccess(List<CallMainCDRInfo> callMainCDRInfos) {
                    refreshLayout.finishRefresh();
                    // Old rows are cleared before the emptiness check, so an empty result wipes
                    // the list and shows the empty view instead of stale records.
                    data.clear();
                    if (callMainCDRInfos == null || callMainCDRInfos.size() == 0) {
                        mAdapter.notifyDataSetChanged();
                        loadingLayout.showEmpty();
                        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                        return;
                    }
                    // All records come in one response, so the footer is put in its no-more-data
                    // state.
                    refreshLayout.setNoMoreData(true);
                    loadingLayout.showContent();
                    refreshLayout.finishLoadMore();
                    data.addAll(callMainCDRInfos);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Exception e, String s) {
                    // A failure shows the empty view with no toast. Because data is not cleared
                    // here, the previous rows remain in the adapter's list.
                    refreshLayout.finishRefresh();
                    loadingLayout.showEmpty();
                    refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                }
            });
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tm_fragment_task_rocord, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        recyclerView = mRootView.findViewById(R.id.sobot_rv_history_list);
        refreshLayout = mRootView.findViewById(R.id.sobot_srl_call_record);
        loadingLayout = mRootView.findViewById(R.id.sobot_loading_layout);
        loadingLayout.setEmpty(R.layout.tm_v_history_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);

        // The adapter holds this same list, so requestData only clears and refills it.
        data = new ArrayList<>();
        mAdapter = new SobotTMTaskRecordAdapter(getSobotActivity(), data, zone);
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestData();
            }
        });
        // The first load runs as soon as the views are ready, using the ids taken from the
        // arguments.
        requestData();
    }

    public void refreshData(String campaignId, String encrStr) {
        // Replacing both ids and reloading lets the same fragment switch to another task's
        // records.
        this.campaignId = campaignId;
        this.recordId = encrStr;
        requestData();
    }

}
