/*
 * Launch screen whose only code reports MainActivity as the main activity class.
 */
package com.velsadex.timebook;

import com.velsadex.slib.activity.SLaunchActivityBase;

public class LaunchActivity extends SLaunchActivityBase {
    @Override
    public final Class mainActivityClass() {
        return MainActivity.class;
    }
}
