/*
 * Hosts one SobotTMFragment in activity startup mode inside the sobot_call_contentFrame container
 * of the tm_activity_call_main layout, adding it only when the fragment manager does not already
 * hold one there.
 */
package com.sobot.telemarketing.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sobot.telemarketing.R;
import com.sobot.telemarketing.fargment.SobotTMFragment;
import com.sobot.telemarketing.utils.SobotTMConstant;

public class SobotTMActivity extends SobotTMBaseActivity {

    private SobotTMFragment sobotTMFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bundle data is read before super.onCreate, so it is in place before the base class setup
        // runs.
        initBundleData(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.tm_activity_call_main;
    }

    @Override
    protected void initView() {
        // After recreation a restored fragment is found by container id, and reusing it avoids
        // stacking a second instance.
        sobotTMFragment = (SobotTMFragment) getSupportFragmentManager().findFragmentById(getResId("sobot_call_contentFrame"));
        if (sobotTMFragment == null) {
            // Create the fragment
            sobotTMFragment = SobotTMFragment.newInstance(SobotTMConstant.STARTUP_MODE_ACTIVITY);
            addFragmentToActivity(
                    getSupportFragmentManager(), sobotTMFragment, getResId("sobot_call_contentFrame"));
        }
    }

    public void addFragmentToActivity(FragmentManager fragmentManager,
                                      Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the frame holds; commit is asynchronous, so the
        // fragment attaches on a later main-thread pass.
        transaction.replace(frameId, fragment);
        transaction.commit();
    }

    @Override
    protected void initData() {

    }
}
