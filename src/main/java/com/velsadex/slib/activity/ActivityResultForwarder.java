package com.velsadex.slib.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Routes both callback styles for one activity: an ActivityResult goes to onLauncherResult, and
 * the int/Intent result goes to onSplashResult.
 */
public final class ActivityResultForwarder implements ActivityResultCallback<ActivityResult>, SResultCallback {

    public final SActivityBase activity;

    public ActivityResultForwarder(SActivityBase activity) {
        this.activity = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(ActivityResult result) {
        this.activity.onLauncherResult(result);
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int resultKind, Intent data) {
        this.activity.onSplashResult(resultKind, data);
    }
}
