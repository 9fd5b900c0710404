package com.velsadex.slib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the main looper, so it can be created on any thread. Subclasses override
 * handleMessage.
 */
public class SHandler extends Handler {
    public SHandler() {
        super(Looper.getMainLooper());
    }
}
