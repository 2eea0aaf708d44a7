package com.sobot.telemarketing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 加载中的对话框，同一时间只有一个。
 */
public class SobotTMDialogUtils {

    private static Dialog progressDialog;

    public static void startProgressDialog(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getContext() == context) {
                return;
            }
            stopProgressDialog(progressDialog.getContext());
        }
        progressDialog = new Dialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void stopProgressDialog(Context context) {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
