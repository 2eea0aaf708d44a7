// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sobot.widget.ui.permission.SobotPermissionTipDialog;

/**
 * Base screen: onCreate sets the layout of {@link #getContentViewResId()}, wires the title bar, then
 * runs {@link #initView()} and {@link #initData()}.
 * <p>
 * The title bar is part of each layout and found by id name: {@code sobot_tv_left} (left menu, calls
 * {@link #onLeftMenuClick}), {@code sobot_text_title} (filled by {@link #setTitle}) and
 * {@code sobot_tv_right} (right menu, calls {@link #onRightMenuClick}); any of them may be absent.
 */
public abstract class SobotBaseActivity extends AppCompatActivity {

    /** Permission kinds of {@link #checkIsShowPermissionPop(String, String, int, int)}. */
    private static final int PERMISSION_STORAGE = 1;
    private static final int PERMISSION_MICROPHONE = 2;
    private static final int PERMISSION_CAMERA = 3;

    /** Request code of {@link #checkAudioPermission()}. */
    private static final int REQUEST_CODE_AUDIO = 193;

    protected abstract int getContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());
        View left = getLeftMenu();
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftMenuClick(v);
                }
            });
        }
        View right = getRightMenu();
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightMenuClick(v);
                }
            });
        }
        initView();
        initData();
    }

    /** Reads what the screen needs from a saved state before it is built; nothing by default. */
    protected void initBundleData(Bundle savedInstanceState) {
    }

    /** Applies the chosen language; subclasses that have one override this. */
    public void changeAppLanguage() {
    }

    /** Usable before onCreate (it is the activity itself). */
    public Context getSobotBaseContext() {
        return this;
    }

    public Activity getSobotBaseActivity() {
        return this;
    }

    /** Id of the view named {@code idName} in this app's resources, 0 if there is none. */
    public int getResId(String idName) {
        return getResources().getIdentifier(idName, "id", getPackageName());
    }

    /** The title bar's left menu ({@code sobot_tv_left}), or null when the layout has none. */
    public View getLeftMenu() {
        return findNamed("sobot_tv_left");
    }

    /** The title bar's right menu ({@code sobot_tv_right}), or null when the layout has none. */
    public View getRightMenu() {
        return findNamed("sobot_tv_right");
    }

    protected void onLeftMenuClick(View view) {
        finish();
    }

    protected void onRightMenuClick(View view) {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View v = findNamed("sobot_text_title");
        if (v instanceof TextView) {
            ((TextView) v).setText(title);
            v.setVisibility(View.VISIBLE);
        }
    }

    private View findNamed(String idName) {
        int id = getResId(idName);
        return id == 0 ? null : findViewById(id);
    }

    /** True when the microphone may be used; asks for it (request code 193) and returns false otherwise. */
    protected boolean checkAudioPermission() {
        if (isHasAudioPermission()) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
        return false;
    }

    /** Only checks, never asks. */
    protected boolean isHasAudioPermission() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * When the microphone is not granted, shows the tip dialog (title = the permission, content = its
     * use) whose right button asks for it. Returns true when the dialog was shown.
     */
    public boolean checkIsShowPermissionPop(String title, String content) {
        return checkIsShowPermissionPop(title, content, PERMISSION_MICROPHONE, REQUEST_CODE_AUDIO);
    }

    /**
     * When the permission of kind {@code type} (1 storage, 2 microphone, 3 camera) is not granted, shows the tip dialog whose right button asks for it
     * with {@code requestCode}; the left one only closes it. Returns true when the dialog was shown.
     */
    public boolean checkIsShowPermissionPop(String title, String content, int type, final int requestCode) {
        final String permission = permissionOf(type);
        if (permission == null || isGranted(permission)) {
            return false;
        }
        new SobotPermissionTipDialog(this, title, content, new SobotPermissionTipDialog.ClickViewListener() {
            @Override
            public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
                requestPermissions(new String[]{permission}, requestCode);
            }

            @Override
            public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                dialog.dismiss();
            }
        }).show();
        return true;
    }

    private static String permissionOf(int type) {
        switch (type) {
            case PERMISSION_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case PERMISSION_MICROPHONE:
                return Manifest.permission.RECORD_AUDIO;
            case PERMISSION_CAMERA:
                return Manifest.permission.CAMERA;
            default:
                return null;
        }
    }

    /** Runtime checks apply from API 23 with a target SDK of 23 or more; before that a declared permission is granted. */
    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationInfo().targetSdkVersion < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
