/*
 * Runs a background sync of one table as a state machine on a worker HandlerThread. Each run of
 * the worker task reads the state string and starts one network step through SApiBase. That step's
 * callback then advances the state and calls check to queue the next run. The steps go sync (learn
 * how many records to fetch), pull in packets, push local changes, then finish, which posts to a
 * main-thread handler that calls onFinished and schedules the next cycle. Subclasses supply the
 * table name and record storage, and a separate main-thread poller reports network availability to
 * the event handler.
 */
package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SNet;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SSyncTaskBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSyncTaskBase";

    /**
     * What codes SyncHandler switches on; for MSG_SYNC_STARTED, arg1 is handed to onStarted as the
     * length.
     */
    private static final int MSG_SYNC_STARTED  = 1;
    private static final int MSG_SYNC_FINISHED = 2;

    /**
     * Largest number of records requested in one pull; 700 reported records are fetched as 300,
     * 300 and 100.
     */
    private static final int SYNC_PACKET_SIZE = 300;
    /**
     * Delay in milliseconds before the next cycle after a finish, or after a run that found no
     * user, no data controller or no table.
     */
    private static final int SYNC_CHECK_INTERVAL = 30000;

    public enum State {
        IDLE,
        PULLING,
        PUSHING
    }

    /**
     * Progress snapshot for EventHandler.onStateChanged; getCurInfo hands out this same instance,
     * which mTestRunnable changes in place.
     */
    public static class Info {
        public State state;
        public int   count;
        public int   total;

        public Info() {
            this.state = State.IDLE;
            this.count = 0;
            this.total = 0;
        }
    }

    public interface EventHandler {
        void onStateChanged(Info info);
        void onNetChanged(boolean avail);
    }

    private final SDCBase mDc;
    private final SActivityBase mHost;
    private final SyncHandler mSyncHandler;
    private final SUserAcc mUserAcc;
    private SApiBase mApi;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    /**
     * Offset of the next record to pull; reset to 0 at each sync step and advanced by each
     * returned chunk.
     */
    private int mStart;
    /**
     * Record count reported by the sync response; the pull step stops once mStart reaches it.
     */
    private int mLen;
    /**
     * Name of the current step; the worker run switches on it and SyncHandler resets it to "idle"
     * after a finish.
     */
    private String mState = "idle";
    private Runnable mWorkerTask;
    private EventHandler mEventHandler;
    /**
     * check reads this from worker callbacks and from SyncHandler on the main thread, so volatile
     * makes a release() on another thread visible there.
     */
    private volatile boolean mReleased = false;

    private final Info mCurInfo = new Info();
    private SHandler mNetHandler;
    private boolean mNetAvailable = false;

    /**
     * Starts the network poller 10 ms later and loads the user account, whose id every worker run
     * checks; the worker itself starts on start() or on the first check.
     */
    public SSyncTaskBase(SActivityBase host, SDCBase dc) {
        mHost = host;
        mDc = dc;

        mSyncHandler = new SyncHandler(this);
        mNetHandler = new SHandler();
        mNetHandler.postDelayed(mNetUpdaterRunnable, 10);

        mUserAcc = new SUserAcc();
        mUserAcc.load();
    }

    public abstract String getDbName();
    public abstract void onStarted(int len);
    public abstract void onFinished();
    public abstract SRecord[] getRecordArray(int index);
    public abstract void onReceiveRecords(SRecord[] chunk);
    public abstract List<SRecord> getPushRecords(int epoch);
    public abstract void updatePushRecords(int epoch);

    private static void log(String msg) {}

    /**
     * Runs on the main looper and holds the task weakly, so queued messages do not keep a
     * discarded task alive.
     */
    public static class SyncHandler extends Handler {
        private final WeakReference<SSyncTaskBase> mRef;

        public SyncHandler(SSyncTaskBase task) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mRef == null) return;
            SSyncTaskBase task = mRef.get();
            if (task == null) return;

            switch (msg.what) {
                case MSG_SYNC_STARTED:
                    task.onStarted(msg.arg1);
                    break;

                case MSG_SYNC_FINISHED:
                    task.onFinished();
                    task.mState = "idle";
                    // Begins the next cycle after the interval; since mState is now "idle", that
                    // run starts again at the sync step.
                    task.check(SYNC_CHECK_INTERVAL);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The one Runnable reposted for every step; each run does one step and relies on a callback or
     * check to queue the next.
     */
    public static class WorkerTask implements Runnable {
        private final WeakReference<SSyncTaskBase> mRef;

        public WorkerTask(SSyncTaskBase task) {
            mRef = new WeakReference<>(task);
        }

        /**
         * Reached through SyncCallback.respHandler when the sync request answers; storing len and
         * moving to "sync_done" makes the next run pull.
         */
        public static void onSyncDone(SSyncTaskBase task, int result, int len) {
            task.mLen = len;
            log("SyncTask sync done " + len);
            task.mState = "sync_done";
            task.check(0);
        }

        @Override
        public void run() {
            SSyncTaskBase task = mRef.get();
            // Without a task, data controller or logged-in user, retry after the interval and
            // leave the state as it is.
            if (task == null || task.mDc == null || task.mUserAcc.id <= 0) {
                if (task != null) task.check(SYNC_CHECK_INTERVAL);
                return;
            }

            final long id = task.mUserAcc.id;
            // Last epoch stored for this user; set from the push response and sent with every
            // sync, pull and push request.
            final int last = task.mDc.syncGetLastEpoch(id);
            // Each case group accepts both the previous step's "_done" state and its own name, so
            // a run either begins a step or continues it; any unknown state falls to default and
            // restarts at sync.
            switch (task.mState) {
                case "idle":
                case "sync":
                default:
                    task.mState = "sync";
                    task.mStart = 0;
                    task.mLen = 0;

                    String dbName = task.getDbName();
                    // With no table, the cycle still walks through every step: the pull and push
                    // steps also see the empty name and move on, so it reaches finish.
                    if (dbName.isEmpty()) {
                        task.mState = "sync_done";
                        task.check(SYNC_CHECK_INTERVAL);
                        break;
                    }
                    log("SyncTask sync " + dbName + " last: " +last);
                    task.mApi.sync(dbName, last, new SyncCallback(task));
                    break;

                case "sync_done":
                case "pull":
                    task.mState = "pull";
                    final String tab = task.getDbName();
                    if (tab.isEmpty() || task.mLen <= 0 || task.mStart >= task.mLen) {
                        log("SyncTask no need to pull " + tab + " start: " + task.mStart + " len: " + task.mLen);
                        task.mState = "pull_done";
                        task.check(0);
                        break;
                    }
                    // Requests what remains, capped at one packet; with mLen 700 and mStart 600
                    // this asks for 100.
                    int size = task.mLen - task.mStart;
                    if (size > SYNC_PACKET_SIZE) size = SYNC_PACKET_SIZE;
                    log("SyncTask pull " + tab + " last: " +last + " start: " + task.mStart + " len: " + size);
                    task.mApi.pull(tab, last, task.mStart, size, new SApiBase.UserDataPullRespHandler() {
                        @Override
                        public void respHandler(SRecord[] chunk) {
                            log("SyncTask pull done arr: " + chunk.length);
                            task.onReceiveRecords(chunk);
                            task.mStart += chunk.length;
                            // Until all records are in or the server returns an empty chunk, the
                            // state stays "pull" and the next run requests the following packet.
                            if (chunk.length == 0 || task.mStart >= task.mLen) task.mState = "pull_done";
                            task.check(0);
                        }

                        @Override
                        public SRecord[] getRecordArray(int size) {
                            log("SyncTask pull getRecordArray " + size);
                            return task.getRecordArray(size);
                        }
                    });
                    break;

                case "pull_done":
                case "push":
                    task.mState = "push";
                    // The subclass decides which local records count as changed since the last
                    // epoch.
                    List<SRecord> list = task.getPushRecords(last);
                    final String pushTab = task.getDbName();
                    if (list == null || list.size() <= 0 || pushTab.isEmpty()) {
                        log("SyncTask no need to push " + pushTab);
                        task.mState = "push_done";
                        task.check(0);
                        break;
                    }
                    log("SyncTask push " + pushTab + " list: " + list.size());
                    // The server's returned epoch becomes this user's new last epoch, and
                    // updatePushRecords lets the subclass mark the pushed records with it.
                    task.mApi.push(pushTab, list, epoch -> {
                        log("SyncTask push done epoch: " + epoch);
                        task.mState = "push_done";
                        task.check(0);
                        task.mDc.syncSetLastEpoch(id, epoch);
                        task.updatePushRecords(epoch);
                    });
                    break;

                case "push_done":
                case "finish":
                    task.mState = "finish";
                    // Hands over to the main thread, where SyncHandler calls onFinished and
                    // schedules the next cycle.
                    task.mSyncHandler.obtainMessage(MSG_SYNC_FINISHED, 0, 0, null).sendToTarget();
                    break;
            }
        }
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public Info getCurInfo() {
        return mCurInfo;
    }

    public boolean isNetAvailable() {
        return mNetAvailable;
    }

    /**
     * The worker thread is created once and reused until release() clears it. The handler,
     * SApiBase and WorkerTask are rebuilt on every call, and posting the task resumes from
     * whatever mState holds.
     */
    public void start() {
        mReleased = false;
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("SyncTask");
            mWorkerThread.start();
        }
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mApi = new SApiBase(mHost, mWorkerThread.getLooper());
        mWorkerTask = new WorkerTask(this);
        mWorkerHandler.post(mWorkerTask);
    }

    /**
     * If start() has not run, this starts instead. The step then runs at once and delay is
     * ignored. After release() this does nothing until start() runs again.
     */
    public void check(int delay) {
        if (mReleased) return;
        if (mWorkerHandler == null || mWorkerTask == null) {
            start();
            return;
        }
        if (delay <= 0) {
            mWorkerHandler.post(mWorkerTask);
        } else {
            mWorkerHandler.postDelayed(mWorkerTask, delay);
        }
    }

    public void appendAndStart(List<Integer> uids) {
        test();
    }

    /**
     * Stops the poller and pending worker runs, then quits the thread. Setting mReleased first
     * turns any later check from an in-flight callback into a no-op instead of a restart.
     */
    public void release() {
        mReleased = true;
        if (mNetHandler != null) {
            mNetHandler.removeCallbacks(mNetUpdaterRunnable);
            mNetHandler = null;
        }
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
     * Starts the simulated progress one second later on a fresh SHandler.
     */
    public void test() {
        SHandler h = new SHandler();
        h.postDelayed(mTestRunnable, 1000);
    }

    // Simulates sync progress by cycling through the states.
    private final Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 100 until count reaches the total of 1000, which takes ten ticks. It
            // then moves IDLE to PULLING to PUSHING and back to IDLE; on reaching IDLE the total
            // is set to 0 and the runnable stops reposting itself.
            if (mCurInfo.total <= mCurInfo.count) {
                mCurInfo.total = 1000;
                mCurInfo.count = 0;
                if (mCurInfo.state == State.IDLE) {
                    mCurInfo.state = State.PULLING;
                }
                else if (mCurInfo.state == State.PULLING) {
                    mCurInfo.state = State.PUSHING;
                }
                else {
                    mCurInfo.state = State.IDLE;
                    mCurInfo.total = 0;
                }
            } else {
                mCurInfo.count += 100;
            }
            if (mEventHandler != null) mEventHandler.onStateChanged(mCurInfo);
            if (mCurInfo.state != State.IDLE) {
                SHandler h = new SHandler();
                h.postDelayed(mTestRunnable, 1000);
            }
        }
    };

    /**
     * Polls every 5 seconds on the main-thread SHandler and reports only changes in availability.
     */
    private final Runnable mNetUpdaterRunnable = new Runnable() {
        @Override
        public void run() {
            SNet.State state = SNet.getState(mHost);
            boolean avail;
            int type = SConfigsBase.getSynchronization();
            // An out-of-range setting is treated as SYNC_CONF_OFF. Wi-Fi-only needs an unmetered
            // Wi-Fi connection, and any other setting accepts any connection; neither accepts a
            // restricted one.
            if (type < 0 || type >= SSyncActivityBase.SYNC_CONFIG_STRING_RES.length) type = SSyncActivityBase.SYNC_CONF_OFF;
            if (type == SSyncActivityBase.SYNC_CONF_WIFI_ONLY) avail = state.wifi && !state.metered && !state.restricted;
            else avail = state.connected && !state.restricted;
            if (avail != mNetAvailable) {
                mNetAvailable = avail;
                if (mEventHandler != null) mEventHandler.onNetChanged(avail);
            }
            mNetHandler.postDelayed(mNetUpdaterRunnable, 5000);
        }
    };
}
