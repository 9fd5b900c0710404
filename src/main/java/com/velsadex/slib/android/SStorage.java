/*
 * Lets a host activity create or open a document through the system picker, then read and write it
 * on a background thread. createFile or openFile stores the caller's EventHandler and starts the
 * picker. The result reaches onOpenResult through handleOpenResult, which posts a WorkerTask to a
 * "saf" HandlerThread and shows an optional waiting window. WorkerTask first drains the file into
 * buffers the handler supplies, then writes the bytes the handler returns. It then posts a
 * MainTask to mMainHandler, which closes the window and reports onClosed or onError. onDestroy
 * drops a pending task and stops the thread.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.widget.SWaitingWindow;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SStorage {
    private static final boolean DEBUG = false;
    private static final String TAG = "SStorage";

    private final SActivityBase mHost;
    private final SHandler mMainHandler;
    /**
     * Holds the handler from the latest createFile or openFile call. WorkerTask reads this field
     * on each loop pass, so replacing it mid-transfer changes which object receives the remaining
     * callbacks.
     */
    private EventHandler mEventHandler;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private Runnable mWorkerTask;
    private SWaitingWindow mWaitingWindow;
    private final SResultCallback mResultCallback =
            new MultiCallbackForwarder(2, SStorage.this);

    /**
     * The default implementations only log, so a subclass overrides just the steps it needs.
     * Returning null from getReadBuffer skips reading, and returning null from getWriteBytes skips
     * writing.
     */
    public abstract static class EventHandler {
        public void onOpened(SStorage caller, Uri uri) {
            log("onOpened " + ((uri == null) ? "failed." : uri.toString()));
        }

        public byte[] getReadBuffer() {
            log("getReadBuffer");
            return null;
        }

        /**
         * size is the count returned by the read, which can be smaller than buffer.length, so only
         * the first size bytes are valid.
         */
        public void onReadBytes(final byte[] buffer, final int size) {
            log("onReadBytes");
        }

        /**
         * offset is the total number of bytes already written in this run; returning null ends the
         * write loop.
         */
        public byte[] getWriteBytes(final int offset) {
            log("getWriteBytes");
            return null;
        }

        public void onClosed(final SStorage caller) {
            log("onClosed");
        }

        public void onError(final SStorage caller, final Uri uri) {
            log("onError");
        }
    }

    public static class WorkerTask implements Runnable {
        /**
         * A weak reference, so a queued task does not keep SStorage alive; if the instance has
         * been collected, the task returns without posting any result.
         */
        private final WeakReference<SStorage> mRef;
        private final Uri mUri;

        public WorkerTask(final SStorage caller, final Uri uri) {
            mRef = new WeakReference<>(caller);
            mUri = uri;
        }

        @Override
        public void run() {
            if (mRef == null || mUri == null)
                return;

            SStorage caller = mRef.get();
            if (caller == null)
                return;

            String result = "failed";

            if (caller.mHost == null)
                return;

            ParcelFileDescriptor pfd = null;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // Opened in "rw" mode because one descriptor backs both the input and the output
                // stream. If opening throws, both streams stay null and the result remains
                // "failed".
                pfd = caller.mHost.getContentResolver()
                        .openFileDescriptor(mUri, "rw");
                if (pfd != null) {
                    fis = new FileInputStream(pfd.getFileDescriptor());
                    fos = new FileOutputStream(pfd.getFileDescriptor());
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }

            // stays null unless reading or writing fails
            String error = null;

            if (fis != null) {
                byte[] buffer = null;
                int read;
                try {
                    // Asks the handler for a buffer on every pass; the loop ends when the handler
                    // gives null or read returns -1 at end of file.
                    while (true) {
                        if (caller.mEventHandler != null)
                            buffer = caller.mEventHandler.getReadBuffer();
                        if (buffer == null)
                            break;

                        read = fis.read(buffer);
                        log("Fis read " + read);
                        if (read < 0)
                            break;

                        if (caller.mEventHandler != null)
                            caller.mEventHandler.onReadBytes(buffer, read);
                    }
                    error = null;
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                    error = "failed";
                }

                // A failure while closing still marks the run as failed, even if every read
                // succeeded.
                try {
                    fis.close();
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                    error = "failed";
                }
            }

            // Writing starts only after reading has finished, on the same descriptor.
            if (fos != null) {
                int offset = 0;
                byte[] bytes = null;
                try {
                    // Example: if the handler returns 100 bytes, then 50, then null, it is asked
                    // with offsets 0, 100 and 150.
                    while (true) {
                        if (caller.mEventHandler != null)
                            bytes = caller.mEventHandler.getWriteBytes(offset);
                        if (bytes == null)
                            break;

                        fos.write(bytes);
                        offset += bytes.length;
                    }
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                    error = "failed";
                }
                try {
                    fos.close();
                    pfd.close();
                    // "done" is set only here, so the result is "done" only when both closes
                    // succeed and no read, read-close or write step has failed.
                    result = (error == null) ? "done" : error;
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
            // The outcome is posted to mMainHandler, so MainTask, not this worker thread, runs the
            // handler callbacks and closes the window.
            if (caller.mMainHandler != null)
                caller.mMainHandler.post(new MainTask(caller, result, mUri));
        }
    }

    public static class MainTask implements Runnable {
        private final WeakReference<SStorage> mRef;
        private final String mResult;
        private final Uri mUri;

        public MainTask(final SStorage caller, final String result, final Uri uri) {
            mRef = new WeakReference<>(caller);
            mResult = result;
            mUri = uri;
        }

        @Override
        public void run() {
            log("RESULT: " + mResult);

            if (mRef == null)
                return;
            SStorage caller = mRef.get();
            if (caller == null)
                return;

            // The waiting window is closed before the handler is told, whatever the result.
            caller.closeWaitingWindow();
            if (caller.mEventHandler != null) {
                // Any result other than "done" is reported as an error, with the picked URI.
                if (mResult.equals("done"))
                    caller.mEventHandler.onClosed(caller);
                else
                    caller.mEventHandler.onError(caller, mUri);
            }
        }
    }

    public SStorage(final SActivityBase host, final ViewGroup waitingWindowParent) {
        mHost = host;
        // Without a parent view no waiting window exists, and the open and close steps on it are
        // skipped.
        if (waitingWindowParent != null)
            mWaitingWindow = new SWaitingWindow(waitingWindowParent, 1);
        mMainHandler = new SHandler();
    }

    /**
     * Static entry point that hands a picker's result code and Intent to the private onOpenResult
     * of the given instance.
     */
    public static void handleOpenResult(final SStorage caller, final int resultCode, final Intent data) {
        caller.onOpenResult(resultCode, data);
    }

    private void closeWaitingWindow() {
        if (mWaitingWindow != null)
            mWaitingWindow.close();
    }

    /**
     * Handles three outcomes. OK with a URI starts the transfer, and OK without a URI reports
     * onError with a null URI. Any other result, such as a cancel, reports onOpened with a null
     * URI.
     */
    private void onOpenResult(final int resultCode, final Intent resultData) {
        SActivityBase activity = getHost();
        if (activity == null)
            return;

        if (resultCode == Activity.RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();
            if (uri != null) {
                if (mEventHandler != null)
                    mEventHandler.onOpened(this, uri);
                // The worker thread is created once and reused by later picks. A new Handler on
                // its looper is made for each pick, and the task is kept so onDestroy can remove
                // it.
                if (mWorkerThread == null) {
                    mWorkerThread = new HandlerThread("saf");
                    mWorkerThread.start();
                }
                mWorkerHandler = new Handler(mWorkerThread.getLooper());
                mWorkerTask = new WorkerTask(this, uri);
                mWorkerHandler.post(mWorkerTask);
                String message = activity.getString(R.string.slib_plase_wait);
                if (mWaitingWindow != null)
                    mWaitingWindow.open(activity, message);
            } else {
                if (mEventHandler != null)
                    mEventHandler.onError(this, null);
            }
        } else {
            if (mEventHandler != null)
                mEventHandler.onOpened(this, null);
        }
    }

    private static void log(final String msg) {}

    public SActivityBase getHost() {
        return mHost;
    }

    /**
     * Removes the last posted task if it has not started yet, and lets the thread finish
     * already-due work before quitting. Both fields are cleared, so a later pick starts a new
     * thread.
     */
    public void onDestroy() {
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
     * Closes only the waiting window; a running transfer continues.
     */
    public void onPause() {
        closeWaitingWindow();
    }

    public void createFile(final String mimeType, final String fileName, final EventHandler handler) {
        if (mHost == null)
            return;

        String tmp = mimeType;
        if (tmp == null || tmp.isEmpty())
            tmp = "*/*";

        // Set before the picker starts, because every later callback for this pick goes to this
        // handler.
        mEventHandler = handler;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(tmp);
        // The file name is passed as the picker's initial title, which the user can change.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        mHost.startActivityForResult(intent, mResultCallback);
    }

    public void openFile(final String mimeType, final EventHandler handler) {
        if (mHost == null)
            return;

        String tmp = mimeType;
        if (tmp == null || tmp.isEmpty())
            tmp = "*/*";

        mEventHandler = handler;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(tmp);
        mHost.startActivityForResult(intent, mResultCallback);
    }
}
