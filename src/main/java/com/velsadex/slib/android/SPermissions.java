/*
 * Checks the runtime permissions for reading storage and for location, asking the user at most
 * once per kind. When the permission is missing and the persisted asked flag in SConfigsBase is
 * unset, the flag is set, the request goes out with REQUEST_CODE_PERMISSION_UNFORCED, and false is
 * returned. The answer arrives later through the activity's permission callback. Once the user has
 * been asked, a missing permission just yields false with no new dialog.
 */
package com.velsadex.slib.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

import androidx.core.app.ActivityCompat;

public class SPermissions {
    private static final String TAG = "SPermissions";
    public static final boolean DEBUG = false;

    private static void log(String msg) { if (DEBUG) Log.d(TAG, msg); }

    public static boolean hasStoragePermission(SActivityBase activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The flag is marked before the request, so after a denial or a dismissed dialog this
            // method does not ask again.
            if (!SConfigsBase.isStoragePermissionAsked()) {
                SConfigsBase.setStoragePermissionAsked();
                activity.getIntent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, activity.getApplicationInfo().packageName);
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, SActivityBase.REQUEST_CODE_PERMISSION_UNFORCED);
                activity.getIntent().removeExtra(SActivityBase.EXTRA_RESUME_ACTIVITY_FROM);
            }

            return false;
        } else return true;
    }

    public static boolean hasLocationPermission(SActivityBase activity, boolean fine) {
        // fine selects ACCESS_FINE_LOCATION, otherwise coarse is used; both share one asked flag.
        String permission = fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!SConfigsBase.isLocationPermissionAsked()) {
                SConfigsBase.setLocationPermissionAsked();
                activity.getIntent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM, activity.getApplicationInfo().packageName);
                ActivityCompat.requestPermissions(activity, new String[] {permission}, SActivityBase.REQUEST_CODE_PERMISSION_UNFORCED);
                activity.getIntent().removeExtra(SActivityBase.EXTRA_RESUME_ACTIVITY_FROM);
            }

            return false;
        } else return true;
    }
}
