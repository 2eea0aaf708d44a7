/*
 * A DialogFragment that shows an optional title, message, custom content and up to two buttons.
 * Each constructor stores the texts, listeners and a show type. onCreateView inflates the layout,
 * binds the views, and then applies the texts for that type through the chainable setters. Those
 * setters touch the bound views, so they work only after onCreateView has run. The outside-touch
 * and back-key flags are read in onCreateDialog, so they must be set before the dialog is created.
 * A button click dismisses the dialog, then calls that button's listener.
 */
package com.sobot.callbase.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sobot.callbase.R;

/**
 * @Description:通用dialog
 */
public class SobotCallCommonDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Passed to the Dialog in onCreateDialog, so changing it after the dialog exists has no
     * effect.
     */
    private boolean mCanceledOnTouchOutside = true;
    private boolean mInterceptBackButton = false;

    private TextView tv_title;
    private TextView tv_message;
    private Button btn_left;
    private Button btn_right;
    private LinearLayout ll_content;
    private View v_line;

    /**
     * Type 0 skips every branch in onCreateView, so all views keep their layout defaults.
     */
    private int mShowType = 0;//1.标题和右边按钮 2.左右按钮 3.标题左右按钮 4.标题和事件一个按钮

    private String mTitle;
    private String mMessage;
    private String mLeftBtnText;
    private String mRightBtnText;
    private OnBtnClickListener mLeftBtnClickListener;
    private OnBtnClickListener mRightBtnClickListener;

    /**
     * 2.左右按钮
     *
     * @param mLeftBtnText
     * @param mLeftBtnClickListener
     * @param mRightBtnText
     * @param mRightBtnClickListener
     */
    public SobotCallCommonDialog(String mMessage,
                                 String mLeftBtnText, OnBtnClickListener mLeftBtnClickListener,
                                 String mRightBtnText, OnBtnClickListener mRightBtnClickListener) {
        this.mMessage = mMessage;
        this.mLeftBtnText = mLeftBtnText;
        this.mLeftBtnClickListener = mLeftBtnClickListener;
        this.mRightBtnText = mRightBtnText;
        this.mRightBtnClickListener = mRightBtnClickListener;
        mShowType = 2;
    }

    /**
     * 4.标题和事件一个按钮
     *
     * @param mTitle
     * @param mMessage
     * @param mRightBtnText
     * @param mRightBtnClickListener
     */
    public SobotCallCommonDialog(String mTitle, String mMessage,
                                 String mRightBtnText, OnBtnClickListener mRightBtnClickListener) {
        this.mTitle = mTitle;
        this.mMessage = mMessage;
        this.mRightBtnText = mRightBtnText;
        this.mRightBtnClickListener = mRightBtnClickListener;
        // The left text is never applied for type 4, so the left button keeps whatever visibility
        // the layout gives it.
        mShowType = 4;
    }

    /**
     * 3.标题左右按钮
     *
     * @param mTitle
     * @param mMessage
     * @param mLeftBtnText
     * @param mLeftBtnClickListener
     * @param mRightBtnText
     * @param mRightBtnClickListener
     */
    public SobotCallCommonDialog(String mTitle, String mMessage,
                                 String mLeftBtnText, OnBtnClickListener mLeftBtnClickListener,
                                 String mRightBtnText, OnBtnClickListener mRightBtnClickListener) {
        this.mTitle = mTitle;
        this.mMessage = mMessage;
        this.mLeftBtnText = mLeftBtnText;
        this.mLeftBtnClickListener = mLeftBtnClickListener;
        this.mRightBtnText = mRightBtnText;
        this.mRightBtnClickListener = mRightBtnClickListener;
        mShowType = 3;
    }

    /**
     * The fragment framework uses this no-argument constructor when it recreates the dialog, so
     * texts and listeners passed to the other constructors are not restored then.
     */
    public SobotCallCommonDialog() {
        mShowType = 0;
    }

    /**
     * 设置点击dialog外是否dismiss
     */
    public void setCanceledOnTouchOutside(boolean enabled) {
        mCanceledOnTouchOutside = enabled;
    }

    /**
     * 设置是否拦截后退键
     */
    public void setInterceptBackButton(boolean enabled) {
        mInterceptBackButton = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sobot_call_dialog_common, container, false);
        // Must run before the setters below, because they dereference the bound views.
        initView(rootView);
        initEvent();
        if (mShowType == 1) {
            // Type 1 hides the custom-content container and shows only the title and right button.
            ll_content.setVisibility(View.GONE);
            setTitle(mTitle)
                    .setRightBtnText(mRightBtnText);
        } else if (mShowType == 2) {
            // Types 2 and 3 also reveal the divider line between the two buttons.
            setMessage(mMessage)
                    .setLeftBtnText(mLeftBtnText)
                    .setRightBtnText(mRightBtnText)
                    .showLine();
        } else if (mShowType == 3) {
            setTitle(mTitle)
                    .setMessage(mMessage)
                    .setLeftBtnText(mLeftBtnText)
                    .setRightBtnText(mRightBtnText)
                    .showLine();
        } else if (mShowType == 4) {
            setTitle(mTitle)
                    .setMessage(mMessage)
                    .setRightBtnText(mRightBtnText);
        }
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to be called before content is added to the window, which is
        // why it is done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        // Always cancelable; the back key is blocked only by the key listener below, not by
        // setCancelable(false).
        dialog.setCancelable(true);
        //设置点击对话框外是否消失
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        //设置后退键是否拦截
        if (mInterceptBackButton) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes every back key event, down and up alike, so the dialog cannot be
                    // closed with back; other keys pass through.
                    return (keyCode == KeyEvent.KEYCODE_BACK);//返回值为true表示拦截KEYCODE_BACK按键消息，为false则表示不拦截
                }
            });
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * 避免Can not perform this action after onSaveInstanceState异常
     *
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment with this tag is already added, it is hidden and re-shown in one
        // transaction instead of a second copy being added.
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        if (fragment != null && fragment.isAdded()) {
            fragmentTransaction.hide(fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(this, tag);
            // commitAllowingStateLoss avoids the IllegalStateException thrown after
            // onSaveInstanceState, at the cost that the add may be lost if state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void initView(View rootView) {
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_message = (TextView) rootView.findViewById(R.id.tv_message);
        btn_left = (Button) rootView.findViewById(R.id.btn_left);
        btn_right = (Button) rootView.findViewById(R.id.btn_right);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        v_line = rootView.findViewById(R.id.v_line);
    }

    private void initEvent() {
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so a listener runs after the dialog is already closing; a null listener
        // just closes it.
        dismissAllowingStateLoss();
        int i = v.getId();
        if (i == R.id.btn_left) {
            if (mLeftBtnClickListener != null) {
                mLeftBtnClickListener.onClick();
            }
        } else if (i == R.id.btn_right) {
            if (mRightBtnClickListener != null) {
                mRightBtnClickListener.onClick();
            }
        }
    }

    public SobotCallCommonDialog setTitle(String title) {
        // Null or empty text hides the view rather than showing it blank; the other text setters
        // follow the same rule.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        return this;
    }

    public SobotCallCommonDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        } else {
            tv_message.setVisibility(View.GONE);
        }
        return this;
    }

    public SobotCallCommonDialog setMessageIcon(int resourceId) {
        // A negative id clears the icon.
        if (resourceId < 0) {
            tv_message.setCompoundDrawables(null, null, null, null);
        } else {
            // Requires the fragment to be attached, because getActivity() is used to load the
            // drawable.
            Drawable drawable = getActivity().getResources().getDrawable(resourceId);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_message.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    public SobotCallCommonDialog showLine() {
        v_line.setVisibility(View.VISIBLE);
        return this;
    }

    public SobotCallCommonDialog setContentView(View contentView) {
        // Any earlier custom view is removed, so the container holds only the newest one and is
        // made visible.
        if (ll_content.getChildCount() > 0) {
            ll_content.removeAllViews();
        }
        ll_content.setVisibility(View.VISIBLE);
        ll_content.addView(contentView);
        return this;
    }

    public SobotCallCommonDialog setContentView(View contentView, LinearLayout.LayoutParams params) {
        if (ll_content.getChildCount() > 0) {
            ll_content.removeAllViews();
        }
        ll_content.setVisibility(View.VISIBLE);
        ll_content.addView(contentView, params);
        return this;
    }

    public SobotCallCommonDialog setLeftBtnText(String leftBtnText) {
        if (!TextUtils.isEmpty(leftBtnText)) {
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setText(leftBtnText);
        } else {
            btn_left.setVisibility(View.GONE);
        }
        return this;
    }

    public SobotCallCommonDialog setRightBtnText(String rightBtnText) {
        if (!TextUtils.isEmpty(rightBtnText)) {
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText(rightBtnText);
        } else {
            btn_right.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 按钮点击监听
     */
    public interface OnBtnClickListener {
        void onClick();
    }
}
