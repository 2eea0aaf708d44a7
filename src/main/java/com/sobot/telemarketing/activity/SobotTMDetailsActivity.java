/*
 * Builds a two-tab pager for one call. The call-info fragment gets only callID; the follow-up
 * fragment also gets customerId and fromPage. Null extras become empty strings. initData picks the
 * opening tab and sets result 4774 at the start, so the caller gets that code when the page
 * finishes.
 */
package com.sobot.telemarketing.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotViewPagerAdapter;
import com.sobot.telemarketing.fargment.SobotTMBaseFragment;
import com.sobot.telemarketing.fargment.SobotTMFollowupFragment;
import com.sobot.telemarketing.fargment.SobotTMInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话详情：“通话信息”（SobotTMInfoFragment）与“跟进记录”（SobotTMFollowupFragment）两个标签页。
 * defaultIndex 0 / 2 打开通话信息，1 打开跟进记录。返回时结果码 4774，通话记录列表据此刷新。
 */
public class SobotTMDetailsActivity extends SobotTMBaseActivity {

    /**
     * Set in initData before any user action, so it does not show that anything was actually
     * changed.
     */
    public static final int RESULT_CODE_DETAILS = 4774;

    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_call_viewpager;

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_details;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.call_details_title));
        sobot_call_tab = findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = findViewById(R.id.vp_call_viewpager);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String callID = intent.getStringExtra("callID");
        String customerId = intent.getStringExtra("customerId");
        String fromPage = intent.getStringExtra("fromPage");
        // Opens the info tab when the extra is absent.
        int defaultIndex = intent.getIntExtra("defaultIndex", 0);

        Bundle infoArgs = new Bundle();
        infoArgs.putString("callID", callID == null ? "" : callID);
        SobotTMInfoFragment infoFragment = new SobotTMInfoFragment();
        infoFragment.setArguments(infoArgs);

        Bundle followArgs = new Bundle();
        followArgs.putString("callID", callID == null ? "" : callID);
        followArgs.putString("customerId", customerId == null ? "" : customerId);
        followArgs.putString("fromPage", fromPage == null ? "" : fromPage);
        SobotTMFollowupFragment followupFragment = new SobotTMFollowupFragment();
        followupFragment.setArguments(followArgs);

        // Order matters: position 0 must be info and 1 follow-up, to match titles and the index
        // mapping below.
        List<SobotTMBaseFragment> fragments = new ArrayList<>();
        fragments.add(infoFragment);
        fragments.add(followupFragment);
        String[] titles = {getString(R.string.call_details_tab_info), getString(R.string.call_details_tab_follow)};
        vp_call_viewpager.setAdapter(new SobotViewPagerAdapter(this, getSupportFragmentManager(), titles, fragments));
        sobot_call_tab.setViewPager(vp_call_viewpager);
        // 客户信息（2）没有单独的页，显示在通话信息里
        int index = defaultIndex == 1 ? 1 : 0;
        // false skips the page animation; scrollToChild then lines the tab strip up with the
        // chosen page.
        vp_call_viewpager.setCurrentItem(index, false);
        sobot_call_tab.scrollToChild(index, 0);
        // 备注、关联客户可能已修改，返回后让通话记录重新加载
        setResult(RESULT_CODE_DETAILS);
    }
}
