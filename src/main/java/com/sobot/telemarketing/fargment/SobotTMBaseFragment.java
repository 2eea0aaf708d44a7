/*
 * Provides the shared base for the telemarketing fragments: it builds the network service before
 * any subclass view is created, adapts layouts to display cutouts, and runs the microphone
 * permission flow. The service is built lazily by getZhiChiApi, which onCreate calls, and the
 * fragment's HTTP requests are cancelled by tag in onDestroy. The permission flow runs in order:
 * isHasAudioPermission or checkIsShowPermissionPop checks the current state, checkAudioPermission
 * asks the system, and onRequestPermissionsResult reports the outcome through permissionListener.
 * getSobotActivity falls back to the activity captured at attach, so these helpers still get an
 * activity when getActivity() returns null.
 */
package com.sobot.telemarketing.fargment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sobot.callbase.utils.CommonUtils;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.activity.SobotTMBaseActivity;
import com.sobot.telemarketing.api.SobotTMService;
import com.sobot.telemarketing.api.SobotTMServiceFactory;
import com.sobot.telemarketing.utils.SobotTMConstant;
import com.sobot.widget.SobotWidgetApi;
import com.sobot.widget.ui.notchlib.SobotINotchScreen;
import com.sobot.widget.ui.notchlib.SobotNotchScreenManager;
import com.sobot.widget.ui.permission.SobotPermissionListener;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.io.File;

public abstract class SobotTMBaseFragment extends Fragment {
    /**
     * Network service shared by subclasses; onCreate builds it, so subclasses may read the field
     * directly from onCreateView onward.
     */
    public SobotTMService zhiChiApi = null;
    /**
     * Public flag that the shown code only writes, through setNeedRefresh.
     */
    public boolean needRefresh = false;
    protected File cameraFile;
    /**
     * Activity captured on first attach; it backs getSobotActivity and the permission dialog when
     * getActivity() returns null.
     */
    private Activity activity;

    /**
     * Receives the permission outcome from onRequestPermissionsResult; while null, only the
     * rationale toast gives feedback.
     */
    public SobotPermissionListener permissionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first attach is recorded; a later attach keeps the earlier reference.
        if (activity == null) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //异形屏
        if (SobotWidgetApi.getSwitchMarkStatus(4) && SobotWidgetApi.getSwitchMarkStatus(1)) {
            SobotNotchScreenManager.getInstance().setDisplayInNotch(getActivity());
            getActivity().getWindow().setFlags
                    (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getZhiChiApi();
    }


    public SobotTMBaseFragment getSobotBaseFragment() {
        return this;
    }

    /**
     * 异形屏 状态兼容
     *
     * @param tempView
     */
    public void displayInNotch(final View tempView) {
        // Does nothing unless both switch marks are on and a view is given; the cutout info
        // arrives asynchronously through the callback.
        if (SobotWidgetApi.getSwitchMarkStatus(1) && SobotWidgetApi.getSwitchMarkStatus(4) && tempView != null) {
            SobotNotchScreenManager.getInstance().getNotchInfo(getActivity(), new SobotINotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(SobotINotchScreen.NotchScreenInfo notchScreenInfo) {
                    if (notchScreenInfo.hasNotch) {
                        // Each cutout rectangle overwrites the previous adjustment, so the last
                        // rectangle in the list decides the final offset.
                        for (Rect rect : notchScreenInfo.notchRects) {
                            //横屏左侧刘海处理
                            if (tempView instanceof WebView && tempView.getParent() instanceof LinearLayout) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tempView.getLayoutParams();
                                // A WebView inside a LinearLayout or RelativeLayout is shifted by
                                // margin: a cutout whose right edge is at 80 px gives a left
                                // margin of 94 px.
                                layoutParams.leftMargin = rect.right + 14;
                                tempView.setLayoutParams(layoutParams);
                            } else if (tempView instanceof WebView && tempView.getParent() instanceof RelativeLayout) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
                                layoutParams.leftMargin = rect.right + 14;
                                tempView.setLayoutParams(layoutParams);
                            } else {
                                // Any other view keeps its size and gets left padding equal to the
                                // cutout's right edge, with the other paddings unchanged.
                                tempView.setPadding(rect.right, tempView.getPaddingTop(), tempView.getPaddingRight(), tempView.getPaddingBottom());
                            }
                        }
                    }
                }
            });
        }
    }

    public SobotTMService getZhiChiApi() {
        if (zhiChiApi == null) {
            // Double-checked creation, so concurrent first calls build only one service; the lock
            // is the activity class, not this fragment.
            synchronized (SobotTMBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotTMServiceFactory.createZhiChiApi(getSobotActivity());
                }
            }
        }
        return zhiChiApi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending HTTP requests tagged with this fragment, so no callback arrives after
        // destruction.
        SobotOkHttpUtils.getInstance().cancelTag(this);
    }


    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }


    public Activity getSobotActivity() {
        Activity activity1 = getActivity();
        // After detach getActivity() returns null, so the activity stored in onAttach is returned
        // instead.
        if (activity1 == null) {
            activity1 = activity;
        }
        return activity1;
    }


    protected boolean checkAudioPermission() {
        // Runtime permissions are checked only when both the device API and the app's target SDK
        // are at least Marshmallow; otherwise access counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CommonUtils.getTargetSdkVersion(getSobotActivity().getApplicationContext()) >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getSobotActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                // Returns false at once; the real answer arrives later in
                // onRequestPermissionsResult under the same request code.
                requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, SobotTMConstant.SOBOT_PERMISSIONS_REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above.
        if (requestCode == SobotTMConstant.SOBOT_PERMISSIONS_REQUEST_CODE) {
            //录音权限判断
            for (int i = 0; i < grantResults.length; i++) {
                // The first denied entry decides the outcome and ends the method, so the success
                // listener is never called after a denial.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    getResources().getString(R.string.sobot_no_permission_text);
                    if (permissions[i] != null && permissions[i].equals("android.permission.RECORD_AUDIO")) {
                        String recordPermissionName = getResources().getString(R.string.sobot_no_record_audio_permission);
                        // If the system would show a rationale, the user gets a toast explaining
                        // the microphone use; otherwise the listener's error callback gets the
                        // localized permission name.
                        if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                            SobotToastUtil.showCustomLongToast(getSobotActivity(),
                                    CommonUtils.getAppName(getContext()) + getResources().getString(R.string.sobot_want_use_your) +
                                            getResources().getString(R.string.sobot_microphone) + " , " + getResources().getString(R.string.sobot_microphone_yongtu));
                        } else {
                            if (permissionListener != null) {
                                permissionListener.onPermissionErrorListener(getSobotActivity(), recordPermissionName);
                            }
                        }
                    }
                    return;
                }
            }
            // Reached when every entry was granted, including when grantResults is empty.
            if (permissionListener != null) {
                permissionListener.onPermissionSuccessListener();
            }
        }
    }

    public boolean checkIsShowPermissionPop(String leftStr, String rightStr) {
        // Returns true only when the tip dialog was shown, so the caller can stop its own action
        // and wait for the user's choice.
        if (!isHasAudioPermission()) {
            new SobotPermissionTipDialog(activity, leftStr, rightStr, new SobotPermissionTipDialog.ClickViewListener() {
                @Override
                public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                    // Only the right button continues to the system permission request; the left
                    // one just closes the dialog.
                    checkAudioPermission();
                }

                @Override
                public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
        return false;
    }

    protected boolean isHasAudioPermission() {
        // Uses the same version gate as checkAudioPermission but never requests anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CommonUtils.getTargetSdkVersion(getSobotActivity().getApplicationContext()) >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getSobotActivity(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            return false;
        }

        return true;
    }

}
