/*
 * Shows a paged list of call records with a search box that works in two modes: phone-number text
 * filters the records directly, while customer mode first looks up matching customers and then
 * filters records by the one picked. initView wires the views and listeners and loads page one
 * through initData. search() decides between the customer lookup (requestCustom) and a record
 * reload (getCallRecordList), which merges pages into mData and sets the load-more state.
 * onActivityResult applies filters returned by the condition picker, or reloads after the details
 * screen. These paths share pageNo, isHasMoreData, searchType, selectCustom, the filter fields and
 * the debounce fields inputTime and isautoText.
 */
package com.sobot.telemarketing.fargment;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.widget.CallClassicsFooter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.activity.SobotTMCustomPickActivity;
import com.sobot.telemarketing.activity.SobotTMDetailsActivity;
import com.sobot.telemarketing.adapter.SobotTMCustomAdapter;
import com.sobot.telemarketing.adapter.SobotTMHistoryAdapter;
import com.sobot.telemarketing.dialog.SobotTMMoreMenuPop;
import com.sobot.telemarketing.model.SobotTMCustomerModel;
import com.sobot.telemarketing.model.SobotTMRecordEntity;
import com.sobot.telemarketing.utils.SobotTMCusFieldsUtils;
import com.sobot.telemarketing.utils.SobotTMConstant;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.widget.loading.SobotLoadingLayout;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.refresh.layout.api.RefreshLayout;
import com.sobot.widget.refresh.layout.header.ClassicsHeader;
import com.sobot.widget.refresh.layout.listener.OnLoadMoreListener;
import com.sobot.widget.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SobotTMHistoryFragment extends SobotTMBaseFragment implements
        View.OnClickListener,
        SobotTMHistoryAdapter.OnItemClickListener,
        SobotTMCustomAdapter.OnItemClick {

    private LinearLayout ll_search, ll_search_custom, ll_custom_list;
    private ImageView iv_clear, iv_search, iv_search_condition;
    private TextView tv_search_type, no_date;
    private EditText et_search_input;
    private RecyclerView recyclerView, rv_search_custom;
    private SobotLoadingLayout loadingLayout;
    private SobotTMHistoryAdapter mAdapter;
    private List<SobotTMRecordEntity> mData;

    private List<SobotTMCustomerModel> customList;
    private SobotTMCustomAdapter customAdapter;


    private PopupWindow popupWindow;
    private List<SobotActionItem> searchItems;

    private SobotRefreshLayout refreshLayout;
    /**
     * pageNo is set to the page index of the last successful response. Load-more asks for pageNo +
     * 1. pageSize is also the threshold for paging: a page shorter than 20 items ends it.
     */
    private int pageNo = 1, pageSize = 20;
    /**
     * Set only by a successful response; true when the last page came back with exactly pageSize
     * items.
     */
    private boolean isHasMoreData = false;
    /**
     * Sent unchanged with each record request; nothing in this fragment sets it to anything but
     * false.
     */
    private boolean hidePhone = false;

    /**
     * Customer chosen from the customer search results; its id narrows the record request. The
     * clear button and switching back to number mode reset it to null.
     */
    private SobotTMCustomerModel selectCustom;


    /**
     * A value of 0 means unset: getCallRecordList replaces a 0 start with
     * SobotDateUtils.getLastYear(zone) and a 0 end with the current time. callType and
     * answerStatus come back from the condition picker.
     */
    long startTime = 0, endTime = 0;
    String callType = "", answerStatus = "";
    /**
     * searchType also equals the index of the item chosen in the search-type popup.
     */
    private int searchType = 0;//0电话号码  1客户昵称

    /**
     * Time of the last text change; search() ignores calls made within 500 ms of it, which
     * debounces typing.
     */
    private long inputTime = 0;


    private String zone = "";             //时区

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreate runs before onCreateView, and initView already triggers a
        // request that needs zone for the default start time.
        zone = CommonUtils.getTimeZone();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.tm_fragment_history, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        ll_search = inflate.findViewById(R.id.ll_search);
        iv_clear = inflate.findViewById(R.id.iv_clear);
        tv_search_type = inflate.findViewById(R.id.tv_search_type);
        et_search_input = inflate.findViewById(R.id.et_search_input);
        iv_search = inflate.findViewById(R.id.iv_search);
        iv_search_condition = inflate.findViewById(R.id.iv_search_condition);

        ll_search_custom = inflate.findViewById(R.id.ll_search_custom);
        ll_custom_list = inflate.findViewById(R.id.ll_custom_list);
        // set a LinearLayoutManager to handle Android
        // RecyclerView behavior
        rv_search_custom = inflate.findViewById(R.id.rv_search_custom);
        rv_search_custom.setLayoutManager(new LinearLayoutManager(getContext()));

        customList = new ArrayList<>();
        customAdapter = new SobotTMCustomAdapter(getSobotActivity(), customList, this);
        rv_search_custom.setAdapter(customAdapter);
        no_date = inflate.findViewById(R.id.no_date);

        ll_search_custom.setVisibility(View.GONE);

        iv_search.setOnClickListener(this);
        iv_search_condition.setOnClickListener(this);
        iv_clear.setOnClickListener(this);


        recyclerView = inflate.findViewById(R.id.sobot_rv_history_list);
        refreshLayout = (SobotRefreshLayout) inflate.findViewById(R.id.sobot_srl_call_record);
        loadingLayout = (SobotLoadingLayout) inflate.findViewById(R.id.sobot_loading_layout);
        // Shown when the first page comes back empty, or when a request fails while no items are
        // loaded.
        loadingLayout.setEmpty(R.layout.tm_v_history_no_data);
        // set a LinearLayoutManager to handle Android
        // RecyclerView behavior
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setRefreshHeader(new ClassicsHeader(getSobotActivity()));
        // The footer is sized to the full screen width and 100 dp high.
        refreshLayout.setRefreshFooter(new CallClassicsFooter(getSobotActivity()), SobotDensityUtil.getScreenWidth(getSobotActivity()), SobotDensityUtil.dp2px(getSobotActivity(), 100));
        // Load-more starts disabled; a full page, search() or a reload after the details screen
        // turns it on.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // onSuccess toggles this again according to the size of the first page.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);

        // Clearing focus on a scroll gesture lets the focus listener below hide the keyboard;
        // returning false leaves the scroll itself to the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    et_search_input.clearFocus();
                }
                return false;
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Without more data, the layout is only marked as finished so the footer stops
                // asking.
                if (isHasMoreData) {
                    getCallRecordList(pageNo + 1);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes onSuccess clear mData before adding the new items.
                pageNo = 1;
                getCallRecordList(pageNo);
            }
        });

        mData = new ArrayList<>();
        mAdapter = new SobotTMHistoryAdapter(getContext(), mData, this);
        recyclerView.setAdapter(mAdapter);

        initData();


        // Focus drives both the soft keyboard and the highlighted or plain background of the
        // search bar.
        et_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //弹出键盘
                    SobotTMCusFieldsUtils.showKeyboard(getContext(), et_search_input);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search_f);
                } else {
                    //收起键盘
                    SobotTMCusFieldsUtils.hideKeyboard(getContext(), v);
                    ll_search.setBackgroundResource(R.drawable.sobot_call_v6_bg_search);
                }
            }
        });

        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });


        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // onItemClick(SobotTMCustomerModel) raises the flag before writing the nickname
                // into the box, so the single change caused by that setText is skipped here.
                // Without this, picking a customer would start another customer search.
                if (isautoText) {
                    isautoText = false;
                    return;
                }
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

                // Each change stamps inputTime and posts a search 500 ms later. Example:
                // keystrokes at t=0 and t=300 post runs at 500 and 800. At 500, only 200 ms have
                // passed since the stamp, so search() returns. At 800, exactly 500 ms have passed,
                // so it runs once.
                inputTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                }, 500);
            }
        });


        // The order matters: index 0 is number search and index 1 is customer search, because the
        // popup position is stored directly as searchType.
        SobotActionItem callType1 = new SobotActionItem(getResources().getString(R.string.sobot_call_search_number), false);
        SobotActionItem callType2 = new SobotActionItem(getResources().getString(R.string.call_custom), false);
        searchItems = new ArrayList<>();
        searchItems.add(callType1);
        searchItems.add(callType2);


        tv_search_type.setOnClickListener(this);
    }

    private void initData() {
        // When no service info is present, nothing is loaded and the list stays in its initial
        // state.
        if (SobotLoginTools.getInstance().getServiceInfo() == null) {

        } else {
            pageNo = 1;
            getCallRecordList(1);
        }
    }

    /**
     * True only between a customer being picked and the text change that the pick causes.
     */
    private boolean isautoText = false;

    /**
     * Shows the customer panel in place of the record list. On success it replaces customList and
     * hands the query to the adapter; an empty or null result shows the no-data text instead. A
     * failure changes nothing on screen.
     */
    private void requestCustom(String s) {
        ll_search_custom.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        zhiChiApi.searchCustom(getContext(), "1", s, new SobotResultCallBack<List<SobotTMCustomerModel>>() {
            @Override
            public void onSuccess(List<SobotTMCustomerModel> list) {
                if (list != null && list.size() > 0) {


                    ll_custom_list.setVisibility(View.VISIBLE);
                    no_date.setVisibility(View.GONE);
                    customList.clear();
                    customList.addAll(list);
                    customAdapter.setDate(s);
                } else {
                    no_date.setVisibility(View.VISIBLE);
                    ll_custom_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {

            }
        });
    }

    /**
     * 获取数据
     *
     * @param pageIndex
     */
    public void getCallRecordList(int pageIndex) {
        // getCallRecordList is public, so it can be called before onCreateView has created the
        // views; this guard makes it do nothing then.
        if (refreshLayout == null) {
            return;
        }
        if (ll_custom_list != null) {
            ll_custom_list.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);

        // Text is sent only in number mode; in customer mode the box holds a nickname, and
        // selectCustom's id does the filtering instead.
        String search = "";
        if (searchType == 0) {
            search = et_search_input.getText().toString();
        }

        // With no filter set, the range runs from SobotDateUtils.getLastYear(zone) to now; a
        // picked bound replaces only its own side.
        zhiChiApi.getCallRecordList(this, startTime > 0 ? startTime : SobotDateUtils.getLastYear(zone),
                endTime > 0 ? endTime : System.currentTimeMillis(), callType, answerStatus, selectCustom != null ? selectCustom.getId() : "", search, pageIndex, pageSize, hidePhone, new SobotResultCallBack<List<SobotTMRecordEntity>>() {
                    @Override
                    public void onSuccess(List<SobotTMRecordEntity> list) {

                        refreshLayout.finishRefresh();

                        // pageNo changes only on success, so a failed load-more requests the same
                        // next page again.
                        pageNo = pageIndex;
                        // The first page replaces the list. An empty first page shows the empty
                        // view and returns early, before finishLoadMore.
                        if (pageIndex == 1) {
                            mData.clear();
                            if (list == null || list.size() == 0) {
                                isHasMoreData = false;
                                mAdapter.notifyDataSetChanged();
                                loadingLayout.showEmpty();
                                refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                                return;
                            } else if (list.size() > 6) {
                                refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
                            } else {
                                refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
                            }
                        }
                        if (list != null) {
                            // With pageSize 20, a page of 20 keeps load-more on, while a page of
                            // 13 marks the end. A final page of exactly 20 leads to one more
                            // request, which comes back short and then ends paging.
                            if (list.size() < pageSize) {
                                isHasMoreData = false;
                                refreshLayout.setNoMoreData(true);
                            } else {
                                isHasMoreData = true;
                                refreshLayout.setNoMoreData(false);
                                refreshLayout.setEnableLoadMore(true);
                            }
                            // The adapter gets the whole search-box text, whichever mode is
                            // active.
                            mAdapter.setDate(et_search_input.getText().toString());
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            loadingLayout.showContent();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String s) {
                        // A failure keeps any loaded items visible and stops both the refresh and
                        // load-more animations.
                        if (mData.isEmpty()) {
                            loadingLayout.showEmpty();
                        } else {
                            loadingLayout.showContent();
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }


    @Override
    public void onItemClick(SobotTMRecordEntity recordEntity) {
        // Opens the details screen only when the "scc-thxq" permission is held; the screen number
        // fills both callee and callNumber. The result is handled in onActivityResult under
        // ACTIVITY_RESULT_DETAIL.
        et_search_input.clearFocus();
        if (CallPermissionManager.isHasPermission("scc-thxq")) {
            Intent intent = new Intent(getSobotActivity(), SobotTMDetailsActivity.class);
            intent.putExtra("callID", recordEntity.getCallID());
            intent.putExtra("defaultIndex", 0);
            intent.putExtra("callType", recordEntity.getCallType());
            intent.putExtra("callee", recordEntity.getScreenNumber());
            intent.putExtra("customerId", recordEntity.getCustomerId());
            intent.putExtra("customerNick", recordEntity.getCustomerNick());
            intent.putExtra("callNumber", recordEntity.getScreenNumber());
            intent.putExtra("encryptCustomerNumber", recordEntity.getEncryptCustomerNumber());
            intent.putExtra("hiddenFlag", "0");
            startActivityForResult(intent, SobotTMConstant.ACTIVITY_RESULT_DETAIL);
        }
    }


    @Override
    public void onClick(View v) {
        // When setText("") changes the text, the watcher stamps inputTime, so this direct search()
        // returns at once and the delayed search posted by the watcher does the reload.
        if (v == iv_clear) {
            selectCustom = null;
            et_search_input.setText("");
            pageNo = 1;
            search();
        } else if (v == iv_search) {
            // If the user typed within the last 500 ms, this call is skipped and the pending
            // delayed search runs instead.
            et_search_input.clearFocus();
            pageNo = 1;
            iv_search.requestFocus();
            search();
        } else if (v == iv_search_condition) {
            et_search_input.clearFocus();
            // Passes the current filters to the picker; its answer arrives in onActivityResult
            // under ACTIVITY_RESULT_GET_CONDITION.
            Intent intent = new Intent(getContext(), SobotTMCustomPickActivity.class);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("callType", callType);
            intent.putExtra("answerStatus", answerStatus);
            startActivityForResult(intent, SobotTMConstant.ACTIVITY_RESULT_GET_CONDITION);
        } else if (v == tv_search_type) {

            // Marks the current mode as checked in the popup.
            if (searchType == 0) {
                searchItems.get(0).setChecked(true);
                searchItems.get(1).setChecked(false);
            } else {
                searchItems.get(0).setChecked(false);
                searchItems.get(1).setChecked(true);
            }
            popupWindow = new SobotTMMoreMenuPop(getSobotActivity(), searchItems, false, true, new SobotTMMoreMenuPop.PopItemClick() {
                @Override
                public void onPopItemClick(SobotActionItem item, int position) {
                    popupWindow.dismiss();
                    // Only the mode, hint and label change here, with no reload; the next search
                    // uses the new mode. Leaving customer mode drops selectCustom.
                    searchType = position;
                    pageNo = 1;
                    if (searchType == 1) {
                        et_search_input.setHint(getString(R.string.sobot_nickname_hide_string));
                        tv_search_type.setText(getResources().getString(R.string.call_custom));
                    } else {
                        selectCustom = null;
                        tv_search_type.setText(getResources().getString(R.string.sobot_call_search_number));
                        et_search_input.setHint(getString(R.string.sobot_call_search_tip));
                    }

                }
            }).getPopWindow();
            // The window alpha is set to fully opaque both before showing the popup and when it is
            // dismissed, so the screen behind is not left dimmed.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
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
            int xPos = -SobotDensityUtil.dp2px(getSobotActivity(), 112);
            int yPos = -tv_search_type.getHeight();
            // The popup is anchored directly below the search bar with no offset.
            popupWindow.showAsDropDown(ll_search, 0, 0);
        }

    }

    /**
     * Debounced entry point for every search. In customer mode with non-empty text, it runs a
     * customer lookup. In every other case, including customer mode with an empty box, it shows
     * the loading view and reloads records from page 1.
     */
    private void search() {
        if (System.currentTimeMillis() - inputTime < 500) {
            return;
        }
        String s = et_search_input.getText().toString();
        if (searchType == 1 && !TextUtils.isEmpty(s)) {
            ll_search_custom.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            requestCustom(s);
        } else {
            loadingLayout.showLoading();
            ll_search_custom.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            pageNo = 1;
            refreshLayout.setEnableLoadMore(true);
            getCallRecordList(pageNo);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter icon is highlighted when a time bound is set or either string is non-empty;
        // it is plain only when all four are unset.
        if (requestCode == SobotTMConstant.ACTIVITY_RESULT_GET_CONDITION && resultCode == SobotTMCustomPickActivity.RESULT_CODE_PICK) {
            startTime = data.getLongExtra("startTime", 0);
            endTime = data.getLongExtra("endTime", 0);
            callType = data.getStringExtra("callType");
            answerStatus = data.getStringExtra("answerStatus");
            if (startTime > 0 || endTime > 0) {
                iv_search_condition.setImageResource(R.drawable.sobot_call_shaixuan_select);
            } else if (TextUtils.isEmpty(callType) && TextUtils.isEmpty(answerStatus)) {
                iv_search_condition.setImageResource(R.drawable.sobot_call_shaixuan);
            } else {
                iv_search_condition.setImageResource(R.drawable.sobot_call_shaixuan_select);
            }
            // This goes through the same debounce as typing, so it is skipped if the text changed
            // within the last 500 ms.
            search();
        } else if (requestCode == SobotTMConstant.ACTIVITY_RESULT_DETAIL && resultCode == SobotTMDetailsActivity.RESULT_CODE_DETAILS) {
            // Reload only when service info is present, mirroring initData.
            if (SobotLoginTools.getInstance().getServiceInfo() == null) {

            } else {
                // Plays the header animation while this method requests page 1 itself;
                // finishRefresh in the callbacks ends it.
                refreshLayout.autoRefreshAnimationOnly();
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                getCallRecordList(pageNo);
            }
        }
    }

    @Override
    public void onItemClick(SobotTMCustomerModel model) {
        // Fills the box with the nickname without starting another lookup, switches back to the
        // record list, and reloads page 1. In customer mode the request then carries an empty
        // search text and filters by this customer's id alone.
        if (model != null) {
            isautoText = true;
            et_search_input.setText(model.getNick());
            et_search_input.clearFocus();
            ll_search_custom.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            this.selectCustom = model;
            pageNo = 1;
            getCallRecordList(1);
        }
    }
}
