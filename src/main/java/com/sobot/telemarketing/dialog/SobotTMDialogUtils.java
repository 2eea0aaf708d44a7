/*
 * Keeps one shared loading spinner in static fields, together with the context it was started
 * with. Starting with a different context first stops the current spinner. Stopping has an effect
 * only when given that same stored context, so one screen cannot close another screen's spinner.
 */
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
    private static Context progressContext;

    public static void startProgressDialog(Context context) {
        // A finishing Activity can no longer show a window, so no spinner is created for it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getContext() == context) {
                return;
            }
            // The stored context is passed so this stop call gets past its own context check and
            // really dismisses the old spinner.
            stopProgressDialog(progressContext);
        }
        progressDialog = new Dialog(context);
        progressContext = context;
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
            if (progressContext != context) {
                return;
            }
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
            progressContext = null;
        }
    }
}
