package com.velsadex.slib.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page fragment built from one layout. init() runs once its view exists, update() on every
 * resume; the host forwards the back key through onBackPressed() and calls onRelease() when it
 * is destroyed.
 */
public class SFragment extends Fragment {
    private final int mLayoutId;

    public SFragment(int layoutId) {
        super(layoutId);
        mLayoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(mLayoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    /**
     * Sets up the view; called once the view has been created.
     */
    public void init() {
    }

    /**
     * Refreshes the page; called on every resume.
     */
    public void update() {
    }

    /**
     * Returns true when the page consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Frees what the page holds; called by the host when it is destroyed.
     */
    public void onRelease() {
    }

    /**
     * Looks up a view in this page's layout, or null before the view exists.
     */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }
}
