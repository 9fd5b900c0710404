/*
 * Opens the system settings page for this app's details. It builds an
 * ACTION_APPLICATION_DETAILS_SETTINGS intent whose "package:" URI names the calling activity's own
 * package.
 */
package com.velsadex.slib.android;

import android.content.Intent;
import android.net.Uri;

import com.velsadex.slib.activity.SActivityBase;

/* call system settings */
public class SSysMenu {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSysMenu";

    private static void log(final String msg) {}

    public static void open(final SActivityBase activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
