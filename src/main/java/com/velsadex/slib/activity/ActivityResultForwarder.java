package com.velsadex.slib.activity;

import android.content.Intent;

/**
 * Routes both callback styles for one activity: a(...) goes to forwardActivityResult, and
 * onActivityResult goes to forwardSplashResult.
 */
public final class ActivityResultForwarder implements androidx.activity.result.c, SResultCallback {

    public final SActivityBase activity;

    public ActivityResultForwarder(SActivityBase activity) {
        this.activity = activity;
    }

    @Override // androidx.activity.result.c
    public final void a(Object result) {
        // The result must be a b_2, or this cast throws.
        SActivityBase.forwardActivityResult(this.activity, (androidx.activity.result.b_2) result);
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int resultKind, Intent data) {
        SActivityBase.forwardSplashResult(this.activity, resultKind, data);
    }
}
