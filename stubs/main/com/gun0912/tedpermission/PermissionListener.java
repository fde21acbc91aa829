/*
 * Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener: a small working
 * replacement, not the library. The result of TedPermission.check().
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
