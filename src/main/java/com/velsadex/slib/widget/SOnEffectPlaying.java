package com.velsadex.slib.widget;

/**
 * Callback of a widget animation: started() when it begins, finished() when it ends.
 */
public interface SOnEffectPlaying {
    void started();

    void finished();
}
