// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.permission;

import android.app.Activity;

/** Outcome of a runtime permission request. */
public interface SobotPermissionListener {

    void onPermissionSuccessListener();

    /** @param permissionName display name of the permission that was refused */
    void onPermissionErrorListener(Activity activity, String permissionName);
}
