/*
 * Gives SApplication this app's notification work name, its ad and payment SDK classes and the
 * worker class for that work. NotifyWorker runs through WorkManager, asks the diary database to
 * send reminder notifications and then reports success.
 */
package com.velsadex.timebook;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.core.SApplication;

import app.album.DiaryDatabase;

public class Application extends SApplication {
    @Override
    public final String notifyWorkName() {
        return "notifyWork10002";
    }

    @Override
    public final Class adSdkClass() {
        return SAdSdk.class;
    }

    @Override
    public final Class paySdkClass() {
        return SPaySdk.class;
    }

    @Override
    public final Class notifyWorkerClass() {
        return Application.NotifyWorker.class;
    }

    public static final class NotifyWorker extends Worker {
        public NotifyWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public final Result doWork() {
            DiaryDatabase.sendReminderNotifications(getApplicationContext());
            // Success is returned once sendReminderNotifications returns.
            return Result.success();
        }
    }
}
