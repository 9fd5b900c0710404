package com.velsadex.slib.activity;

/**
 * Marker for activities that skip the password re-check of {@link SActivityBase#onResume}.
 */
public interface SIgnoreResumeCheck {
}
