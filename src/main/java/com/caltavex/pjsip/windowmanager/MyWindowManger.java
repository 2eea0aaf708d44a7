/*
 * Keeps one app-wide registry of overlay views, keyed by a name the caller chooses. The views are
 * attached straight to the system WindowManager rather than to an activity window. addPopWindow
 * attaches a view, replacing any view already held under that name. removePopWindow detaches a
 * view and drops it from the map, and updateViewLayout applies new parameters to a registered
 * view. Both ignore names that were never added.
 */
package com.caltavex.pjsip.windowmanager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class MyWindowManger {
    /**
     * Created lazily inside the synchronized getInstance, so every caller shares the same map and
     * WindowManager.
     */
    private static MyWindowManger myWindowManger;
    private WindowManager mWindowManager;
    /**
     * Shared key for the phone popup, so separate callers can add and later remove the same
     * overlay.
     */
    public static final String PHONEWINDOW="phoneWindow";
    //Map中放入的view一定要注意！！同一个view只能被添加一次！不能被removeView()之外的方法被删除在Map中去掉！
    private Map<String,View> popWindows;  //所有需要显示的弹窗，用Map方便管理


    /**
     * 获取单例
     */
    public static synchronized MyWindowManger getInstance(){
        if(myWindowManger==null){
            myWindowManger=new MyWindowManger();
        }
        return myWindowManger;
    }

    private MyWindowManger() {
        this.popWindows=new HashMap<>();
        // The window service is looked up once here and reused for every add, remove and layout
        // update.
        this.mWindowManager=(WindowManager)FileUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams getDefaultLayoutParams(){
        final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;//全屏宽度
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//自身高度
        mLayoutParams.gravity=Gravity.CENTER;
        // Not focusable sends key events to the window underneath. Not touch modal lets touches
        // outside the view reach the windows behind it. Show when locked allows it over the lock
        // screen.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        //透明色
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // From Android 8 (API 26) apps must use TYPE_APPLICATION_OVERLAY, and older releases fall
        // back to TYPE_PHONE. Both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return mLayoutParams;
    }

    /**
     * 添加弹窗并显示
     * @param viewName 给view一个唯一标识
     * @param popWindow 需要显示的view
     */
    public void addPopWindow(String viewName,View popWindow, WindowManager.LayoutParams mLayoutParams){
        //如果已经显示，先去掉再显示
        if(popWindows.containsKey(viewName)){
            // Adding "phoneWindow" twice detaches the first view before the second is attached.
            // Passing the same view object again also avoids re-adding an attached view, which
            // WindowManager rejects.
            removePopWindow(viewName);
        }

        // Null means the defaults: full width, content height, centred.
        if(mLayoutParams==null){
            mLayoutParams=getDefaultLayoutParams();
        }

        //显示弹窗
        mWindowManager.addView(popWindow,mLayoutParams);
        //将弹窗保存到map中，方便关闭
        popWindows.put(viewName,popWindow);
    }

    /**
     * 关闭弹窗
     */
    public void removePopWindow(String viewName){
        if(!popWindows.containsKey(viewName))return;
        // Detach first, then forget, so the map never loses a view that is still on screen.
        mWindowManager.removeView(popWindows.get(viewName));
        popWindows.remove(viewName);
    }

    public void updateViewLayout(String viewName,WindowManager.LayoutParams mLayoutParams){
        if(!popWindows.containsKey(viewName))return;
        // The given parameters replace the view's current ones as they are, with no defaults
        // filled in.
        mWindowManager.updateViewLayout(popWindows.get(viewName),mLayoutParams);
    }
}
