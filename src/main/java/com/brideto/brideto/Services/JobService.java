/*
 * Runs as a scheduled job that keeps the XMPP session up. If XmppSessionService is not running,
 * the job starts it and ends. Otherwise a background thread logs in again when checkConnection
 * reports no connection, or pings the server when it does, then ends the job without asking for a
 * reschedule.
 */
package com.brideto.brideto.Services;

import android.app.job.JobParameters;
import android.content.Intent;
import android.util.Log;

import app.chat2.XmppConnectionManager;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ping.PingManager;

public class JobService extends android.app.job.JobService {

    public static final String TAG = JobService.class.getSimpleName();

    /**
     * Errors are printed or logged and never rethrown, and a NullPointerException anywhere in the
     * check is caught and logged. Need to Ping is logged after every ping, whatever its result.
     */
    public void keepXmppAlive()
    {
        try {

            if (!XmppConnectionManager.getInstance().checkConnection())
            {
               try {
                   // connect returns the same connection, so login runs on it right after
                   // connecting.
                   XmppConnectionManager.getInstance().getConnection().connect().login();
               } catch (XMPPException e) {
                   e.printStackTrace();
               } catch (SmackException e) {
                   e.printStackTrace();
               } catch (IOException e) {
                   e.printStackTrace();
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
            }
            else
            {
                try {
                    if(PingManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).pingMyServer())
                    {
                        Log.e(TAG,"Client is Connected");
                    }
                    else
                    {
                        Log.e(TAG,"Ping Failed");
                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Client Not Connected");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG,"Connection Interupted");
                }
                Log.e(TAG,"Need to Ping");
            }
            }
        catch (NullPointerException e)
        {
            Log.e(TAG,"Null Exception");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        if (!XmppSessionService.isRunning()) {
            startService(new Intent(getApplicationContext(), XmppSessionService.class));
            Log.e(TAG,"onStartJob ");
            // false tells the scheduler not to reschedule; the job ends as soon as the service
            // start is requested.
            jobFinished(params, false);
        }
        else
        {
            // onStartJob runs on the main thread, so the network work is moved to a new thread,
            // which finishes the job when that work is done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    keepXmppAlive();
                    jobFinished(params, false);
                }
            }).start();
        }
        // Returning true keeps the job open until jobFinished is called above.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        Log.e(TAG,"onStopJob"+params.describeContents());
        // true asks the scheduler to reschedule a job that was stopped before jobFinished was
        // called.
        return true;
    }
}
