package com.brideto.brideto.WrokerManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

/**
 * One-shot background job, queued when the app comes to the foreground with a network
 * constraint: makes sure the XMPP connection exists and is connected and logged in.
 */
public class XmppConnectionJob extends Worker {

    private static final String TAG = XmppConnectionJob.class.getSimpleName();

    public XmppConnectionJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            return Result.success();
        }
        XmppConnectionManager manager = XmppConnectionManager.getInstance2();
        try {
            if (!manager.checkConnection()) {
                manager.connectAndLogin();
            }
        } catch (Exception e) {
            Log.e(TAG, "XMPP connect failed: " + e.getMessage());
            return Result.retry();
        }
        return Result.success();
    }
}
