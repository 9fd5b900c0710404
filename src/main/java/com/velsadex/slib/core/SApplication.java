/*
 * Subclasses supply four hooks: the notify work name and the classes of the ad SDK, the pay SDK
 * and the notify worker. onCreate turns them into running parts in a fixed order: configs, then
 * WeChat, then the SDKs, then the periodic work.
 */
package com.velsadex.slib.core;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.opensdk.SWechat;

import java.util.concurrent.TimeUnit;

/**
 * Application base. On create it loads the configs, sets up WeChat, creates and registers the
 * ad and pay SDKs named by the subclass, and enqueues the periodic notify work. It also provides
 * WorkManager's configuration, so WorkManager initialises on demand.
 */
public abstract class SApplication extends Application implements Configuration.Provider {
    private static final String TAG = "SApplication";

    /**
     * Repeat interval of the notify work, in minutes; WorkManager's minimum.
     */
    private static final long NOTIFY_WORK_INTERVAL_MIN = 15;

    public abstract String notifyWorkName();

    public abstract Class<?> adSdkClass();

    public abstract Class<?> paySdkClass();

    public abstract Class<?> notifyWorkerClass();

    @Override
    public void onCreate() {
        super.onCreate();

        SConfigsBase.load(this);

        SWechat.getInstance().init(this);

        // A null class or a failed construction gives null and skips that SDK; the ad SDK gets
        // onAppCreate before the controller receives it.
        SAdSdkBase adSdk = (SAdSdkBase) newInstance(adSdkClass());
        if (adSdk != null) {
            adSdk.onAppCreate(this);
            SAdController.getInstance().setSdk(adSdk);
        }

        // The pay SDK is registered together with this application as its context.
        SPaySdkBase paySdk = (SPaySdkBase) newInstance(paySdkClass());
        if (paySdk != null) {
            SPayController.getInstance().setSdk(paySdk, this);
        }

        enqueueNotifyWork();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager.getInstance(this) builds itself from this configuration and logs at INFO and
        // above.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    @SuppressWarnings("unchecked")
    private void enqueueNotifyWork() {
        Class<?> workerClass = notifyWorkerClass();
        // Nothing is enqueued when no worker class is given or it is not a ListenableWorker, so
        // the unchecked cast below only sees worker subclasses.
        if (workerClass == null || !ListenableWorker.class.isAssignableFrom(workerClass)) return;
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                (Class<? extends ListenableWorker>) workerClass,
                NOTIFY_WORK_INTERVAL_MIN, TimeUnit.MINUTES).build();
        // KEEP leaves already enqueued work under the same name untouched, so running this on
        // every app start does not restart the 15-minute schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(notifyWorkName(),
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Needs a no-argument constructor the caller can access; any exception, such as a missing
     * constructor, is logged and gives null.
     */
    private static Object newInstance(Class<?> cls) {
        if (cls == null) return null;
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        }
    }
}
