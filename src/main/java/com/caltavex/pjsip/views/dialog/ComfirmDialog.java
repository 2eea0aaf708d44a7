/*
 * Shows a confirmation dialog. Its title, message and two button labels are given at construction
 * and are only written into the dialog_comfirm layout once onCreate runs. A click on either label
 * is passed to the listener together with the dialog itself. The dialog never closes itself, so
 * the listener decides what happens to it, and with a null listener both buttons do nothing.
 */
package com.caltavex.pjsip.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltavex.pjsip.R;
import com.caltavex.pjsip.inter.OnComfirmDialogClickListener;

/**
 * 提醒窗口，样式统一，提供标题，内容，左右按钮名称
 */
public class ComfirmDialog extends Dialog{

    /**
     * These values are kept as plain fields because the TextViews they fill only exist after
     * setContentView in onCreate.
     */
    private String title,content,leftButtonName,rightButtonName;
    private OnComfirmDialogClickListener listener;

    public ComfirmDialog(Context context, String title, String content, String leftButtonName, String rightButtonName,
                         OnComfirmDialogClickListener listener) {
        // Every instance uses the CaltaVex_NoTitleDialog style, so the layout's own title view is
        // the only visible title.
        super(context, R.style.CaltaVex_NoTitleDialog);
        this.title=title;
        this.content=content;
        this.leftButtonName=leftButtonName;
        this.rightButtonName=rightButtonName;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comfirm);

        // Must come after setContentView, otherwise every findViewById in initView returns null
        // and the setText calls throw.
        initView();
    }

    private void initView() {
        TextView tv_title,tv_content,tv_leftButton,tv_rigntButton;
        tv_title = findViewById(R.id.tv_title_ComfirmDialog);
        tv_content = findViewById(R.id.tv_content_ComfirmDialog);
        tv_leftButton = findViewById(R.id.tv_leftButton_ComfirmDialog);
        tv_rigntButton = findViewById(R.id.tv_rightButton_ComfirmDialog);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_leftButton.setText(leftButtonName);
        tv_rigntButton.setText(rightButtonName);

        tv_leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is ignored and the dialog stays open.
                if(listener!=null){
                    listener.onLeftClick(ComfirmDialog.this);
                }
            }
        });

        tv_rigntButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onRightClick(ComfirmDialog.this);
                }
            }
        });
    }
}
