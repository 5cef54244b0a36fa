/*
 * Callback pair reporting whether a permissions request succeeded or failed.
 */
package com.galromex.bull.lib.interfaces;

public interface OnPermissionListener {
    void onPermissionsSuccess();
    void onPermissionsFail();
}
