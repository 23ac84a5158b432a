package com.brideto.brideto.WrokerManager;

import android.content.Context;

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

    public XmppConnectionJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Logged out means there is nothing to connect; success keeps WorkManager from retrying or
        // reporting a failure.
        if (!AppPreferences.getInstance().isLoggedIn()) {
            return Result.success();
        }
        XmppConnectionManager manager = XmppConnectionManager.getInstance();
        // Reconnects only when checkConnection says the session is down, so an open session is
        // left alone.
        if (!manager.checkConnection()) {
            manager.connectAndLogin();
        }
        return Result.success();
    }
}
