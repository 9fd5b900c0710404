package com.velsadex.slib.activity;

import android.content.Intent;

/**
 * Receives the result of an activity started by {@link SActivityBase#startActivityForResult}.
 */
public interface SResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
