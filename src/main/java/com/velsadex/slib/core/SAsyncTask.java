/*
 * Each submit bumps a generation counter. The worker and the main-thread post both compare their
 * captured generation with the current one, so only the latest submit can reach done(). cancel()
 * interrupts the future and drops queued posts.
 */
package com.velsadex.slib.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a piece of work on a background thread, then calls the callback's done() on the main
 * thread. A cancelled or released task never calls done().
 */
public class SAsyncTask {
    public interface Callback {
        void done();
    }

    /**
     * Daemon threads do not keep the process alive, and idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SAsyncTask");
        t.setDaemon(true);
        return t;
    });

    private final SHandler mHandler = new SHandler();
    private Callback mCallback;
    private Future<?> mFuture;
    private volatile boolean mCancelled;
    private volatile int mGeneration;

    public SAsyncTask(Callback callback) {
        mCallback = callback;
    }

    public void submit(final Runnable runnable) {
        mCancelled = false;
        // Example: two submits give generations 1 and 2; when work 1 finishes later, it sees 1 !=
        // 2 and posts nothing.
        final int generation = ++mGeneration;
        mFuture = EXECUTOR.submit(() -> {
            if (mCancelled || generation != mGeneration) return;
            runnable.run();
            if (!mCancelled && generation == mGeneration) mHandler.post(() -> {
                if (generation == mGeneration) onDone();
            });
        });
    }

    private void onDone() {
        if (!mCancelled && mCallback != null) mCallback.done();
    }

    public void cancel() {
        mCancelled = true;
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        cancel();
        mCallback = null;
    }
}
