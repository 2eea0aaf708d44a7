/*
 * Shows one outbound-task contact in two tabs and lets the user step through the contact list it
 * was given. recordId acts as the cursor: currentIndex finds it in taskRecordList, and showContact
 * fills the header and shows the prev/next arrows. onClick or refreshData move the cursor and
 * reload both fragments. The fragments report back through SobotTMTaskStatusListener: they toggle
 * edit mode, which hides navigation, and push the saved name and number into the list entry.
 */
package com.sobot.telemarketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotViewPagerAdapter;
import com.sobot.telemarketing.fargment.SobotTMBaseFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskRocordFragment;
import com.sobot.telemarketing.listener.SobotTMTaskStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 外呼任务联系人详情：“任务信息”（SobotTMTaskDetailFragment）与“通话记录”（SobotTMTaskRocordFragment）。
 * “上一个 / 下一个”在 taskRecordList 里切换联系人（从通话页打开时不切换，编辑中也不切换）。
 */
public class SobotTMTaskContactDetailActivity extends SobotTMBaseActivity implements SobotTMTaskStatusListener, View.OnClickListener {

    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_call_viewpager;
    private TextView tv_prev, tv_next, tv_contact_name, tv_contact_number;

    private SobotTMTaskDetailFragment detailFragment;
    private SobotTMTaskRocordFragment recordFragment;

    /**
     * List order defines prev/next; entries are matched by recordId, not kept as a position.
     */
    private ArrayList<CallTaskDetailsModel> taskRecordList;
    private String campaignId;
    private String recordId;
    /**
     * True only when the fromCall extra is 1; the arrows then stay hidden.
     */
    private boolean fromCall;
    /**
     * Set by editStatus and cleared by normalStatus, the fragment callbacks.
     */
    private boolean isEdit;

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_task_contact_detail;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.call_task_contact_title));
        sobot_call_tab = findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = findViewById(R.id.vp_call_viewpager);
        tv_prev = findViewById(R.id.tv_prev);
        tv_next = findViewById(R.id.tv_next);
        tv_contact_name = findViewById(R.id.tv_contact_name);
        tv_contact_number = findViewById(R.id.tv_contact_number);
        tv_prev.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Intent intent = getIntent();
        recordId = intent.getStringExtra("recordId");
        campaignId = intent.getStringExtra("campaignId");
        fromCall = intent.getIntExtra("fromCall", 0) == 1;
        Object list = intent.getSerializableExtra("taskRecordList");
        // Anything that is not an ArrayList, including a missing extra, becomes an empty list;
        // currentIndex then returns -1 and both arrows are hidden.
        taskRecordList = list instanceof ArrayList ? (ArrayList<CallTaskDetailsModel>) list : new ArrayList<CallTaskDetailsModel>();

        Bundle detailArgs = new Bundle();
        detailArgs.putString("campaignId", campaignId);
        detailArgs.putString("recordId", recordId);
        // Defaults when absent: dialCount 0, taskFromType 1.
        detailArgs.putInt("dialCount", intent.getIntExtra("dialCount", 0));
        detailArgs.putInt("taskFromType", intent.getIntExtra("taskFromType", 1));
        detailFragment = new SobotTMTaskDetailFragment();
        detailFragment.setArguments(detailArgs);
        // Both fragments get this activity as listener, so edit and save events from either reach
        // editStatus, normalStatus and refreshList.
        detailFragment.setStatusListener(this);

        Bundle recordArgs = new Bundle();
        recordArgs.putString("campaignId", campaignId);
        recordArgs.putString("recordId", recordId);
        recordFragment = new SobotTMTaskRocordFragment();
        recordFragment.setArguments(recordArgs);
        recordFragment.setStatusListener(this);

        List<SobotTMBaseFragment> fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(recordFragment);
        String[] titles = {getString(R.string.call_str_task_info), getString(R.string.sobot_call_record)};
        vp_call_viewpager.setAdapter(new SobotViewPagerAdapter(this, getSupportFragmentManager(), titles, fragments));
        sobot_call_tab.setViewPager(vp_call_viewpager);
        // Only 1 opens the record tab; any other value opens task info.
        int index = intent.getIntExtra("defaultIndex", 0) == 1 ? 1 : 0;
        vp_call_viewpager.setCurrentItem(index, false);
        sobot_call_tab.scrollToChild(index, 0);
        showContact();
    }

    /**
     * Linear scan for the first entry whose record id equals recordId; returns -1 when recordId is
     * null or not found, or the list is empty.
     */
    private int currentIndex() {
        for (int i = 0; i < taskRecordList.size(); i++) {
            CallTaskDetailsModel model = taskRecordList.get(i);
            if (model != null && recordId != null && recordId.equals(model.getRecordId())) {
                return i;
            }
        }
        return -1;
    }

    private void showContact() {
        int index = currentIndex();
        // If the contact is not in the list, the header keeps its previous text.
        if (index >= 0) {
            CallTaskDetailsModel model = taskRecordList.get(index);
            tv_contact_name.setText(model.getContactName());
            tv_contact_number.setText(model.getScreenNumber());
        }
        // Example: with 3 entries, not editing and not from a call, index 0 hides prev and shows
        // next, and index 2 does the reverse; a one-entry list hides both.
        boolean canMove = !fromCall && !isEdit && index >= 0;
        // INVISIBLE rather than GONE keeps the arrows' space, so the header does not shift.
        tv_prev.setVisibility(canMove && index > 0 ? View.VISIBLE : View.INVISIBLE);
        tv_next.setVisibility(canMove && index < taskRecordList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Recomputed from recordId on each click so it follows refreshData calls made from
        // anywhere.
        int index = currentIndex();
        if (index < 0) {
            return;
        }
        // fromCall and isEdit are not checked here; invisible arrows receive no clicks, which
        // blocks moving in those states, and a click at either end does nothing.
        if (v == tv_prev && index > 0) {
            index--;
        } else if (v == tv_next && index < taskRecordList.size() - 1) {
            index++;
        } else {
            return;
        }
        CallTaskDetailsModel model = taskRecordList.get(index);
        // Uses the entry's own campaignId, so a neighbour need not share the current campaign.
        refreshData(model.getCampaignId(), model.getRecordId());
    }

    /**
     * 切换到另一个联系人，两个标签页都重新加载
     */
    public void refreshData(String campaignId, String recordId) {
        // Fields change before showContact so the header and arrows follow the new contact; a
        // recordId not in the list leaves both arrows hidden.
        this.campaignId = campaignId;
        this.recordId = recordId;
        detailFragment.refreshData(campaignId, recordId);
        recordFragment.refreshData(campaignId, recordId);
        showContact();
    }

    @Override
    public void normalStatus() {
        isEdit = false;
        showContact();
    }

    @Override
    public void editStatus() {
        isEdit = true;
        showContact();
    }

    @Override
    public void refreshList(String contactName, String screenNumber, String phoneNumber) {
        // 保存后的联系人信息
        int index = currentIndex();
        // Writing into the list entry keeps the saved values when the user moves away and back;
        // the header below is updated even when the contact is not in the list.
        if (index >= 0) {
            CallTaskDetailsModel model = taskRecordList.get(index);
            model.setContactName(contactName);
            model.setScreenNumber(screenNumber);
        }
        tv_contact_name.setText(contactName);
        tv_contact_number.setText(screenNumber);
    }
}
