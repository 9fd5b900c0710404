/*
 * Starts Glide image loads for grid items just beyond the visible range of a RecyclerView as it
 * scrolls. The constructor wraps the adapter in a Glide ListPreloader, passing the adapter as both
 * the model provider and the size provider. onScrolled turns the layout manager's visible
 * positions into the first, count and total values that ListPreloader.onScroll takes. It forwards
 * them only when one of the three has changed.
 */
package com.velsadex.slib.widget.medialib;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;

final class SMediaLibPreloader extends RecyclerView.OnScrollListener {
    private static final boolean DEBUG = false;
    private static final String TAG = SMediaLibPreloader.class.getSimpleName();
    private static final int UNKNOWN_SCROLL_STATE = Integer.MIN_VALUE;

    private final ListPreloader mListPreloader;

    /**
     * These hold the values last sent to the preloader. Because they start at -1 and the computed
     * visible count is never below 1, the first onScrolled call always forwards.
     */
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }

    public SMediaLibPreloader(Context ctx, SMediaLibViewAdapter adapter, int maxPreload) {
        // maxPreload caps how many items ahead Glide requests; SMediaLibView passes its column
        // count times six.
        mListPreloader = new ListPreloader(Glide.with(ctx), adapter, adapter, maxPreload);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                log("dragging");
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
                log("settling");
                break;
        }

        mListPreloader.getClass();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The cast needs a LinearLayoutManager or a subclass, such as the GridLayoutManager that
        // SMediaLibView installs.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // The span is inclusive, so a first position of 4 and a last of 9 give a count of 6.
        int visibleCount = Math.abs(firstVisible - lastVisible) + 1;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();

        // onScrolled runs for each small scroll step, so most calls repeat the same window; this
        // check keeps those identical calls from reaching ListPreloader.
        if (firstVisible != lastFirstVisible || visibleCount != lastVisibleCount || itemCount != lastItemCount) {
            // There is no AbsListView here, so null goes in its place and only the three positions
            // are supplied.
            mListPreloader.onScroll(null, firstVisible, visibleCount, itemCount);
            lastFirstVisible = firstVisible;
            lastVisibleCount = visibleCount;
            lastItemCount = itemCount;
        }
    }
}
