/*
 * Base for dialogs that open from the bottom of the screen. onCreate sets the window up as a white
 * panel that spans the full width and is as tall as its content, anchored at the bottom. It then
 * runs the subclass hooks getLayout, initView and initData in that order. onTouchEvent closes the
 * dialog when a finger lifts outside the on-screen rectangle of the container view.
 */
package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sobot.telemarketing.R;

/**
 * 从底部弹出的对话框：onCreate 里依次 setContentView(getLayout())、initView()、initData()；
 * 点在 getDialogContainer()（默认是布局里的 sobot_container）之外时关闭。
 */
public abstract class SobotTMBottomDialog extends Dialog {

    public SobotTMBottomDialog(Activity context) {
        super(context);
    }

    protected abstract int getLayout();

    protected View getDialogContainer() {
        return findViewById(R.id.sobot_container);
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, because requesting one after
        // content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        // initView runs before initData, so subclasses look up their views in initView and can
        // rely on them being set when initData fills them.
        initView();
        initData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View container = getDialogContainer();
        if (event.getAction() == MotionEvent.ACTION_UP && container != null) {
            Rect rect = new Rect();
            // getGlobalVisibleRect gives screen coordinates, so the touch is tested with
            // getRawX/getRawY rather than window-relative getX/getY.
            container.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                dismiss();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
