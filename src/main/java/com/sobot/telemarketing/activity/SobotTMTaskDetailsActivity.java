/*
 * Shows one telemarketing task. It reads the task id, name and status from the launching intent
 * and hands them, in one shared Bundle, to three pager fragments: all, unexecuted and executed. A
 * card for the most recent call gets its model from one event-bus channel, which only stores it. A
 * second channel then shows the card, and a delayed runnable hides it five seconds later. The
 * card's buttons open that record's details or redial it, and count callbacks rebuild the tab
 * titles with the latest numbers.
 */
package com.sobot.telemarketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.widget.SobotShadowLayout;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotViewPagerAdapter;
import com.sobot.telemarketing.fargment.SobotTMBaseFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailsAllFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailsExecutedFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailsUnexecutedFragment;
import com.sobot.telemarketing.listener.SobotTMTaskDetailsCountListener;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SobotTMTaskDetailsActivity extends SobotTMBaseActivity implements View.OnClickListener, SobotTMTaskDetailsCountListener {

    private LinearLayout ll_logined;
    private LinearLayout ll_waixian;
    private TextView tv_mobile;
    private TextView tv_task_title;
    /**
     * Most recent call record. It is set by the refresh-last-call event and by call(), and it is
     * read by showLastCall and both card buttons; while it is null the card stays hidden and the
     * buttons do nothing.
     */
    private CallTaskDetailsModel lastDetailsModel;
    private TextView tv_customer_nick;
    private TextView tv_customer_no;
    private TextView tv_btn_recall;
    private TextView tv_btn_details;
    private ImageView iv_cancel;
    private SobotShadowLayout ssl_last_call;

    private SobotCallSlidingTab sobot_call_tab;// tab
    private ViewPager vp_call_viewpager;// 内容
    private SobotTMTaskDetailsAllFragment allFragment;
    private SobotTMTaskDetailsUnexecutedFragment unexecutedFragment;
    private SobotTMTaskDetailsExecutedFragment executedFragment;
    private SobotViewPagerAdapter adapter;
    private Handler handler;
    /**
     * The pager opens on index 1, the unexecuted tab, because initTab adds the tabs as all,
     * unexecuted, executed; onPageSelected overwrites this with the page the user picks.
     */
    private int defaultIndex = 1;
    private String taskId;
    private String taskName;
    /**
     * Falls back to 1 when the intent has no "status" extra; call() only dials when this is 2.
     */
    private int status;
    private Observer<CallTaskDetailsModel> refreshLastObserver;
    private Observer<Object> callObserver;
    /**
     * Base tab titles, filled from string resources in initTab and reused by both count callbacks
     * when they rebuild the titles.
     */
    String tab1 = "";
    String tab2 = "";
    String tab3 = "";


    /**
     * Count suffixes for the second and third titles. Each holds the count as text, or "" when the
     * count is zero or less.
     */
    String unexecutedCount = "";
    String executedCount = "";

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_record_desc;
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            taskId = intent.getStringExtra("taskId");
            taskName = intent.getStringExtra("taskName");
            status = intent.getIntExtra("status", 1);
        }
        if (getLeftMenu() != null) {
            getLeftMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ll_logined = findViewById(R.id.ll_logined);
        ll_waixian = findViewById(R.id.ll_waixian);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_task_title = findViewById(R.id.tv_task_title);
        ll_waixian.setOnClickListener(this);
        if (!TextUtils.isEmpty(taskName)) {
            tv_task_title.setText(taskName);
        }
        // Route rules are only requested when login info supplies a service object; this call
        // passes false, while a click on the outside-line row passes true.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (null != serviceVo) {
            // 获取路由策略
            getOutboudRoutesRules(false, ll_waixian, tv_mobile);
        }

        ssl_last_call = findViewById(R.id.ssl_last_call);
        tv_customer_nick = findViewById(R.id.tv_customer_nick);
        tv_customer_no = findViewById(R.id.tv_customer_no);
        iv_cancel = findViewById(R.id.iv_cacle);
        tv_btn_recall = findViewById(R.id.tv_btn_recall);
        tv_btn_details = findViewById(R.id.tv_btn_details);
        tv_btn_recall.setOnClickListener(this);
        tv_btn_details.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);

        sobot_call_tab = findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = findViewById(R.id.vp_call_viewpager);
        // Must run after the intent extras are read, since initTab copies taskId, taskName and
        // status into the fragments' Bundle.
        initTab();
        // 显示是否展示外线
        String login_status = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        // A stored login status of "0" is the signed-out state, which hides the outside-line row;
        // any other value, including the default when nothing is stored, is compared as text and
        // shows it.
        if (login_status.equals("0")) {
            // 签出,隐藏外线号码
            ll_waixian.setVisibility(View.GONE);
        } else {
            ll_waixian.setVisibility(View.VISIBLE);
        }
        // Unless an event has already set lastDetailsModel, this hides the card and clears both
        // text views.
        showLastCall();
    }

    /**
     * 显示最后一次拨打的信息
     */
    private void showLastCall() {
        if (lastDetailsModel != null) {
            ssl_last_call.setVisibility(View.VISIBLE);
            // checkStringIsNull guards the view against a null contact name or screen number from
            // the model.
            tv_customer_nick.setText(SobotStringUtils.checkStringIsNull(lastDetailsModel.getContactName()));
            tv_customer_no.setText(SobotStringUtils.checkStringIsNull(lastDetailsModel.getScreenNumber()));
        } else {
            ssl_last_call.setVisibility(View.GONE);
            tv_customer_nick.setText("");
            tv_customer_no.setText("");
        }
    }

    @Override
    protected void initData() {
        // Created without a looper argument, so the delayed hide runs on the thread that called
        // initData.
        handler = new Handler();
        // Performs the same hide-and-clear as the null branch of showLastCall, but leaves
        // lastDetailsModel in place.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ssl_last_call.setVisibility(View.GONE);
                tv_customer_nick.setText("");
                tv_customer_no.setText("");
            }
        };
        // Only stores the model; nothing on screen changes until the released event arrives.
        refreshLastObserver = new Observer<CallTaskDetailsModel>() {
            @Override
            public void onChanged(CallTaskDetailsModel callTaskDetailsModel) {
                lastDetailsModel = callTaskDetailsModel;
            }
        };
        callObserver = new Observer<Object>() {
            @Override
            public void onChanged(Object released) {
                showLastCall();
                // Removing before posting restarts the timer: two release events 3000 ms apart
                // keep the card up until 5000 ms after the second. Once onDestroy sets handler to
                // null, a late event still refreshes the card but schedules no hide.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 5000);
                }
            }
        };
        // observeForever is not tied to the activity lifecycle, so both observers are removed in
        // onDestroy to stop them outliving the activity.
        SobotLiveEventBus.get("sobot_action_tm_refresh_last_call", CallTaskDetailsModel.class).observeForever(refreshLastObserver);
        SobotLiveEventBus.get("sobot_action_tm_released", Object.class).observeForever(callObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending hide runnable so it cannot touch views after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        SobotLiveEventBus.get("sobot_action_tm_refresh_last_call", CallTaskDetailsModel.class).removeObserver(refreshLastObserver);
        SobotLiveEventBus.get("sobot_action_tm_released", Object.class).removeObserver(callObserver);
    }

    /**
     * 加载tab和ViewPager
     */
    private void initTab() {
        //定义tab的名称
        tab1 = getResources().getString(R.string.call_all_string);
        tab2 = getResources().getString(R.string.call_str_unexecuted);
        tab3 = getResources().getString(R.string.call_str_executed);
        // One Bundle instance is given to all three fragments as their arguments.
        Bundle bundle = new Bundle();
        bundle.putString("taskId", taskId);
        bundle.putString("taskName", taskName);
        bundle.putInt("status", status);
        allFragment = new SobotTMTaskDetailsAllFragment();
        allFragment.setArguments(bundle);
        unexecutedFragment = new SobotTMTaskDetailsUnexecutedFragment();
        unexecutedFragment.setArguments(bundle);
        executedFragment = new SobotTMTaskDetailsExecutedFragment();
        executedFragment.setArguments(bundle);
        List<SobotTMBaseFragment> fragments = new ArrayList<>();
        List<String> tabs = new ArrayList<>();
        tabs.add(tab1);
        fragments.add(allFragment);
        tabs.add(tab2);
        fragments.add(unexecutedFragment);
        tabs.add(tab3);
        fragments.add(executedFragment);

        // Title order matches the fragment list: 0 all, 1 unexecuted, 2 executed.
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            titles[i] = tabs.get(i);
        }

        adapter = new SobotViewPagerAdapter(this,
                getSupportFragmentManager(), titles, fragments);
        vp_call_viewpager.setAdapter(adapter);
        sobot_call_tab.setViewPager(vp_call_viewpager);
        // false jumps straight to the page without a scroll animation, and the tab strip is
        // scrolled to the same child to match.
        vp_call_viewpager.setCurrentItem(defaultIndex, false);
        sobot_call_tab.scrollToChild(defaultIndex, 0);

        sobot_call_tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                defaultIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On every scroll-state change, all three fragments clear their edit focus, not
                // just the visible one.
                if (allFragment != null) {
                    allFragment.edClearFocus();
                }
                if (unexecutedFragment != null) {
                    unexecutedFragment.edClearFocus();
                }
                if (executedFragment != null) {
                    executedFragment.edClearFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicking the outside-line row requests route rules again, this time with true.
        if (ll_waixian.equals(v)) {
            getOutboudRoutesRules(true, ll_waixian, tv_mobile);
        } else if (v == iv_cancel) {
            // Only hides the card. lastDetailsModel is kept, so the details and recall buttons
            // still work through it and the next release event shows the card again.
            ssl_last_call.setVisibility(View.GONE);
        } else if (v == tv_btn_details) {
            // 去各tab共用的详情  将最后一条记录传过去
            if (lastDetailsModel != null) {
                Intent intent = new Intent(this, SobotTMTaskContactDetailActivity.class);
                intent.putExtra("recordId", lastDetailsModel.getRecordId());
                intent.putExtra("campaignId", lastDetailsModel.getCampaignId());
                intent.putExtra("dialCount", lastDetailsModel.getDialCount());
                intent.putExtra("status", status);
                // taskFromType is the current tab position plus one, e.g. the unexecuted tab at
                // position 1 sends 2; call() always sends 2.
                intent.putExtra("taskFromType", sobot_call_tab.getCurrentPosition() + 1);
                Bundle bundle = new Bundle();
                // The record is sent as a one-element list under "taskRecordList", alongside its
                // ids as separate extras.
                ArrayList<CallTaskDetailsModel> dataList = new ArrayList<>();
                dataList.add(lastDetailsModel);
                bundle.putSerializable("taskRecordList", dataList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == tv_btn_recall) {
            // 去重新拨打
            if (lastDetailsModel != null) {
                call(lastDetailsModel);
            }
        }
    }

    // 跳转到另一个页面双向拨打
    private void call(CallTaskDetailsModel taskDetailsModel) {
        // 是否可呼出/呼入或置忙
        if (taskDetailsModel != null && status == 2 && !TextUtils.isEmpty(taskDetailsModel.getScreenNumber())) {
            // Reached only when the task status is 2 and the record has a non-empty screen number;
            // otherwise the click does nothing. Login status "4", "98" and "0" each end with a
            // toast, and any other value goes on to dial.
            String loginStatus = SobotTMSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
            if (loginStatus.equals("4")) {
                // 此状态不允许跳转到拨号页面
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
            } else if (loginStatus.equals("98")) {
                // 系统锁定不允许外呼
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            } else if (loginStatus.equals("0")) {
                // 签出状态不允许外呼
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error_hint));
            } else {
                //非弹框状态才可以点击
                if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                    // While the floating call-status window is showing, a toast is shown and no
                    // dial page opens.
                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.sobot_seat_calling));
                    return;
                }
                // 跳转到拨号页面
                Intent intent = SobotTMStatusActivity.initIntent(getSobotBaseActivity(), taskDetailsModel.getEncryptCustomerNumber(), taskDetailsModel.getScreenNumber());
                intent.putExtra("recordId", taskDetailsModel.getRecordId());
                intent.putExtra("campaignId", taskDetailsModel.getCampaignId());
                intent.putExtra("dialCount", taskDetailsModel.getDialCount());
                intent.putExtra("status", status);
                intent.putExtra("contactName", taskDetailsModel.getContactName());
                // Fixed at 2 here, whichever tab is selected, unlike the details button.
                intent.putExtra("taskFromType", 2);
                // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing dial page at the top
                // of its task instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // From the recall button this is the same object already stored, so the card keeps
                // showing this record.
                lastDetailsModel = taskDetailsModel;
                startActivity(intent);
                // 刷新已拨任务列表和全部任务列表
                SobotLiveEventBus.get("sobot_action_tm_refresh_executed_task_tag").post(true);
                SobotLiveEventBus.get("sobot_action_tm_refresh_all_task_tag").post(true);
            }
        }
    }

    @Override
    public void onUpdateTaskUnexecutedCount(int count) {
        // A count of 5 becomes "5", giving the title tab2 + " 5"; zero or a negative count leaves
        // "", so the title ends with a bare space.
        if (count > 0) {
            unexecutedCount = "" + count;
        } else {
            unexecutedCount = "";
        }

        List<String> tabs = new ArrayList<>();
        tabs.add(tab1);
        tabs.add(tab2 + " " + unexecutedCount);
        tabs.add(tab3 + " " + executedCount);

        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            titles[i] = tabs.get(i);
        }
        // The adapter receives the new titles before the tab strip is told to refresh its text.
        adapter.updateTabs(titles);
        sobot_call_tab.updateTabText();
    }

    @Override
    public void onUpdateTaskExecutedCount(int count) {
        // Same rebuild as the unexecuted callback; each callback rebuilds all three titles from
        // both stored suffixes, so neither count is lost when the other one changes.
        if (count > 0) {
            executedCount = "" + count;
        } else {
            executedCount = "";
        }

        List<String> tabs = new ArrayList<>();
        tabs.add(tab1);
        tabs.add(tab2 + " " + unexecutedCount);
        tabs.add(tab3 + " " + executedCount);

        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            titles[i] = tabs.get(i);
        }
        adapter.updateTabs(titles);
        sobot_call_tab.updateTabText();
    }


}
