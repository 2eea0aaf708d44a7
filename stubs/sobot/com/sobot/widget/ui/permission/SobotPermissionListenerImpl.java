// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.permission;

import android.app.Activity;

/** A listener that does nothing; callers override the outcome they care about. */
public class SobotPermissionListenerImpl implements SobotPermissionListener {

    @Override
    public void onPermissionSuccessListener() {
    }

    @Override
    public void onPermissionErrorListener(Activity activity, String permissionName) {
    }
}
