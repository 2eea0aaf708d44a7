/*
 * Keeps a process-wide application Context, set by init, and an ordered stack of open activities
 * on one eagerly created instance. Callers register pages with addActivity and drop them with
 * removeActivity; currentActivity reads the newest and finishAllActivity closes them all. All
 * stack methods synchronize on that instance.
 */
package com.sobot.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局的 Application 上下文与打开中的页面栈
 */
public class SobotGlobalContext {
    private static Context appContext;
    private static final SobotGlobalContext instance = new SobotGlobalContext();
    private final List<Activity> activities = new ArrayList<>();

    private SobotGlobalContext() {
    }

    public static void init(Application application) {
        // Until init runs, getAppContext returns null.
        appContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SobotGlobalContext getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first moves an activity that is already registered to the top instead of
        // listing it twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最后加入的页面，没有时为 null
     */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭全部页面
     */
    public synchronized void finishAllActivity() {
        // Iterates over a copy so that a finish callback which calls removeActivity on this thread
        // cannot change the list during the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
