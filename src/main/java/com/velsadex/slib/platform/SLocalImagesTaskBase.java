/*
 * Copies images named by absolute file paths or content URIs into a local image directory under
 * random 12-character ids, and keeps a table from each source string to its local id, loaded from
 * and saved through mDc. Callers run init() first, which creates the result handler and loads the
 * table. Then start(list) runs the copy on a background HandlerThread, and the ids come back
 * through TaskHandler to onResult. The parse methods turn sources into existing local paths
 * straight away on the calling thread. mLocalImgs is shared by both threads and guarded by this
 * object's monitor, and release() stops the worker thread.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SLocalImagesTaskBase {
    private static final String TAG = "SLocalImagesTaskBase";
    private static final boolean DEBUG = false;

    private final static int MSG_COPY_STARTED = 1;
    private final static int MSG_COPY_FINISHED = 2;

    private final List<String> mResList = new ArrayList<>();
    private final Context mContext;
    private final SDCBase mDc;
    private Runnable mWorkerTask;
    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;
    private TaskHandler mTaskHandler;
    private List<String> mImgList;
    /**
     * Maps a source string to its local id. Each accessor loads it from mDc if it is still null,
     * so a lookup works even before init(), and every access holds this object's lock.
     */
    private HashMap<String, String> mLocalImgs;

    private static void log(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public SLocalImagesTaskBase(Context context, SDCBase dc) {
        mContext = context;
        mDc = dc;
    }

    /**
     * A null path gives false instead of throwing, so a source with no mapping simply counts as
     * not copied.
     */
    private boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    private String locImgPath(String id) {
        return SFileManager.getLocalDirImagePath(mContext, id);
    }

    /**
     * Updates both the in-memory table and the store behind mDc. It is synchronized so that writes
     * from the worker do not race with parse() on other threads.
     */
    private synchronized void locImgUpdate(String key, String id) {
        if (mLocalImgs == null) {
            mLocalImgs = mDc.locImgLoad();
        }
        mLocalImgs.put(key, id);
        mDc.locImgUpdate(key, id);
    }

    /**
     * Returns a local path only when a mapping exists and its file is still on disk. It returns
     * null when copying is disabled, when img is null or empty, or when the copy has gone.
     */
    public synchronized String parse(String img) {
        String path = null;

        if (!SConfigsBase.needCopyPics()) {
            return path;
        }
        if (img != null && !img.isEmpty()) {
            if (mLocalImgs == null) {
                mLocalImgs = mDc.locImgLoad();
            }
            String loc = mLocalImgs.get(img);
            log("parse: img " + img);
            log("parse: loc " + loc);
            // The path is computed even when loc is null, but it is only returned once loc is
            // checked to be non-null.
            path = locImgPath(loc);
            log("parse: path " + path);
            if (loc != null && fileExists(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * Rewrites imgs in place and returns the sources that have no valid copy. For example,
     * ["a","b"] where only "a" has a file becomes [pathA,"b"], and the method returns ["b"].
     * Because set() is used, imgs must be mutable.
     */
    public synchronized List<String> parse(List<String> imgs) {
        List<String> invalid = new ArrayList<>();

        if (!SConfigsBase.needCopyPics()) {
            return invalid;
        }
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                String img = imgs.get(i);
                if (mLocalImgs == null) {
                    mLocalImgs = mDc.locImgLoad();
                }
                String loc = mLocalImgs.get(img);
                log("parse: img " + img);
                log("parse: loc " + loc);
                String path = locImgPath(loc);
                log("parse: path " + path);
                if (loc != null && fileExists(path)) {
                    imgs.set(i, path);
                } else {
                    invalid.add(img);
                }
            }
        }
        return invalid;
    }

    public abstract void onResult(List<String> ids);

    /**
     * Must run before start(), because the worker addresses its messages to mTaskHandler.
     */
    public void init() {
        log("init");
        mTaskHandler = new TaskHandler(this);
        mLocalImgs = mDc.locImgLoad();
    }

    /**
     * Reuses one thread across calls. Removing the previous task only drops a request that has not
     * begun yet; a run already in progress finishes and still reports its result.
     */
    private void start() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("scp");
            mWorkerThread.start();
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mWorkerTask = new WorkerTask(this);
        mWorkerHandler.postDelayed(mWorkerTask, 10);
    }

    /**
     * Keeps the caller's list object itself, which the worker later iterates. When copying is
     * disabled it returns early, so onResult is never called.
     */
    public void start(List<String> imgs) {
        if (!SConfigsBase.needCopyPics()) {
            return;
        }
        mImgList = imgs;
        start();
    }

    /**
     * Cancels a pending task, and quitSafely lets messages that are already due finish. A later
     * start() builds a fresh thread.
     */
    public void release() {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    /**
     * The weak reference keeps a queued message from holding the task alive. Only
     * MSG_COPY_FINISHED is handled; MSG_COPY_STARTED arrives and is ignored.
     */
    public static class TaskHandler extends SHandler {
        private final WeakReference<SLocalImagesTaskBase> mRef;

        public TaskHandler(SLocalImagesTaskBase task) {
            mRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final SLocalImagesTaskBase task = mRef.get();
            if (task == null) {
                return;
            }

            switch (msg.what) {
                case MSG_COPY_FINISHED:
                    log("=== MSG_COPY_FINISHED");
                    // obj is the copy of mResList made by the worker, so later runs cannot change
                    // it.
                    task.onResult((List<String>) msg.obj);
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread and holds the task only weakly, so it returns early if the task
     * has been collected.
     */
    public static class WorkerTask implements Runnable {
        private final WeakReference<SLocalImagesTaskBase> mRef;

        public WorkerTask(SLocalImagesTaskBase task) {
            mRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            final SLocalImagesTaskBase task = mRef.get();
            if (task == null) {
                return;
            }

            log("WorkerTask Handling start");

            try {
                Message msg = Message.obtain(task.mTaskHandler, SLocalImagesTaskBase.MSG_COPY_STARTED, 0, 0);
                if (msg != null) {
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }

            // mResList is reused on every run, and onResult receives a copy of it. It holds
            // one entry per input, in input order.
            task.mResList.clear();
            if (task.mImgList != null) {
                for (String img : task.mImgList) {
                    String rid = job(task, img);
                    task.mResList.add(rid);
                }
            }

            try {
                Message msg = Message.obtain(task.mTaskHandler, SLocalImagesTaskBase.MSG_COPY_FINISHED, 0, 0,
                        new ArrayList<>(task.mResList));
                if (msg != null) {
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }

            log("WorkerTask Handling end");
        }

        /**
         * Reuses an existing id if its file still exists; otherwise it copies the image and
         * records the new id. On failure it returns the original source, so the result list can
         * mix local ids with unchanged sources.
         */
        private String job(SLocalImagesTaskBase task, String img) {
            String lid;
            // The lock covers only the lookup, so file copying does not block parse() calls.
            synchronized (task) {
                if (task.mLocalImgs == null) {
                    task.mLocalImgs = task.mDc.locImgLoad();
                }
                lid = task.mLocalImgs.get(img);
            }
            if (lid != null && task.fileExists(task.locImgPath(lid))) {
                return lid;
            }

            String nid = fileCopy(task, img);
            if (nid != null) {
                task.locImgUpdate(img, nid);
                return nid;
            } else {
                return img;
            }
        }

        private String fileCopy(SLocalImagesTaskBase task, String img) {
            if (img == null || img.isEmpty()) {
                return null;
            }

            String id;
            String path;
            // Draws random ids until one names a file that does not exist yet, so an earlier copy
            // is never overwritten.
            do {
                id = SText.getRandomString(12);
                path = task.locImgPath(id);
            } while (task.fileExists(path));

            int res;
            // A leading "/" is taken as a filesystem path. Any other string is parsed as a Uri and
            // read through the Context, and copyImage returns 0 on success.
            if (img.indexOf("/") == 0) {
                if (!task.fileExists(img)) {
                    return null;
                }

                log("fileCopy: " + img);

                log("Copy File: " + path);
                res = SFileManager.copyImage(path, img);
                if (res == 0) {
                    return id;
                } else {
                    log("Copy Failed: " + res);
                    return null;
                }
            } else {
                Uri uri = Uri.parse(img);
                res = SFileManager.copyImage(task.mContext, path, uri);
                if (res == 0) {
                    return id;
                } else {
                    log("Copy Failed: " + res);
                    return null;
                }
            }
        }
    }
}
