package com.brideto.brideto.WrokerManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brideto.brideto.Services.XmppSessionService;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

import org.jivesoftware.smackx.ping.PingManager;

/**
 * Periodic (15 minute) keep-alive: restarts XmppSessionService when it is not running, then
 * reconnects the XMPP session or pings the server, like Services.JobService does.
 */
public class XmppSessionWorker extends Worker {

    private static final String TAG = XmppSessionWorker.class.getSimpleName();

    public XmppSessionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!AppPreferences.getInstance().isLoggedIn()) {
            return Result.success();
        }
        // The service may have been killed since the last run; it is restarted before the session
        // is checked.
        if (!XmppSessionService.isRunning()) {
            XmppConnectionManager.startXmppService(getApplicationContext());
        }
        XmppConnectionManager manager = XmppConnectionManager.getInstance();
        // Any failure is only logged and the worker still returns success, so no retry is queued
        // and the periodic schedule carries on.
        try {
            if (!manager.checkConnection()) {
                manager.connectAndLogin();
            } else if (PingManager.getInstanceFor(manager.getConnection()).pingMyServer()) {
                Log.e(TAG, "Client is Connected");
            } else {
                Log.e(TAG, "Ping Failed");
            }
        } catch (Exception e) {
            Log.e(TAG, "Keep-alive failed: " + e.getMessage());
        }
        return Result.success();
    }
}
