/*
 * Supplies a fixed list of fragments to a ViewPager, with titles taken from a parallel array; only
 * the visible fragment is resumed. updateTabs swaps the titles and notifies the pager so the tabs
 * redraw.
 */
package com.sobot.telemarketing.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页的 Fragment 适配器，标题取自 titles，可用 updateTabs 整体替换。
 */
public class SobotViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String[] titles;
    private List<? extends Fragment> fragments;

    public SobotViewPagerAdapter(Context context, FragmentManager fm, String[] titles, List<? extends Fragment> fragments) {
        // With this behavior only the current page reaches RESUMED; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing or short titles give an empty title instead of throwing; 2 fragments with 1
        // title leave the second tab blank.
        return titles != null && position < titles.length ? titles[position] : "";
    }

    public void updateTabs(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }
}
