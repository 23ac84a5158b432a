/*
 * Application class that sets up process-wide services at startup (locale, Firebase, WebRTC, the
 * image loader and a time-tick receiver) and observes the whole process's lifecycle. When a
 * logged-in user's app moves to foreground or background, it makes sure the XMPP session service
 * runs and sends presence on a new thread. Moving to the foreground also clears pending
 * notifications and the badge count, and queues a one-time connection job that needs a network. It
 * also keeps a static instance and a current-activity reference that other code sets.
 */
package com.brideto.brideto.Activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brideto.brideto.Services.XmppSessionService;
import com.brideto.brideto.WebRtcSignaling.WebRtcManager;
import com.brideto.brideto.WrokerManager.XmppConnectionJob;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.gallery.util.LocaleManager;
import app.chat2.IncomingMessageHandler;
import app.chat2.XmppConnectionManager;
import app.constants.AppConstants;
import app.prefs.AppPreferences;

import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jivesoftware.smack.packet.Presence;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class HeyPickupApplication extends MultiDexApplication implements LifecycleObserver {

    /**
     * Set at the start of onCreate; getInstance returns null until then.
     */
    private static HeyPickupApplication instance;
    public static final String TAG = HeyPickupApplication.class.getSimpleName();

    /**
     * Stored only for callers of setCurrentActivity and getCurrentActivity; this class never reads
     * it itself.
     */
    private Activity currentActivity = null;


    LocaleManager localeManager;

    public HeyPickupApplication()
    {
        // Created in the constructor so onCreate can apply the locale before anything else starts.
        localeManager = new LocaleManager();
    }

    public static HeyPickupApplication getInstance()
    {
        return instance;
    }


    /**
     * Picks audio-processing settings from Build.MODEL, then initialises PeerConnectionFactory. If
     * the native library cannot be loaded, the UnsatisfiedLinkError is logged and the app starts
     * without WebRTC.
     */
    private void initWebRtc() {
        try {
            Set<String> BLACKLIST_ECHO_CANCELER_EXCEPTIONS = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
                add("Moto G5");
                add("Moto G (5S) Plus");
                add("Moto G4");
                add("TA-1053");
                add("Mi A1");
                add("E5823");
                add("Redmi Note 5");
                add("FP2");
                add("MI 5");
            }};

            Set<String> BLACKLIST_NO_AEC_MODELS = new HashSet<String>() {{
                add("Pixel");
                add("Pixel XL");
            }};

            // Models in the first set use the WebRTC software echo canceller instead of the
            // platform one.
            if (BLACKLIST_ECHO_CANCELER_EXCEPTIONS.contains(Build.MODEL)) {
                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
            }

            // Every model outside the second set is barred from OpenSL ES audio, so only the two
            // listed models may use it.
            if (!BLACKLIST_NO_AEC_MODELS.contains(Build.MODEL)) {
                WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
            }

            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this)
                    .createInitializationOptions());
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, e);
        }
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files at the earliest point, before code in them is needed.
        androidx.multidex.MultiDex.install(this);
    }

    public Activity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * Starts the XMPP service if it is not running, then sends "away" presence on a new thread so
     * the network call stays off the main thread; a NullPointerException from that call is
     * printed, not thrown.
     */
    public void onMovedToBackground() {

        Log.e(TAG,"move to background");
        if(!XmppSessionService.isRunning())
        {
            XmppConnectionManager.startXmppService(this);
        }

        Thread presencethread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppConnectionManager.getInstance().sendPresence(Presence.Mode.away);
                }catch (NullPointerException ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        presencethread.start();
    }

    /**
     * Same service check as going to background. Presence is restored to the stored mode only when
     * the user has not chosen to stay away. Then notifications are cleared and a connection job is
     * queued.
     */
    public void onMovedToForeground() {

        Log.e(TAG,"move to foreground");
        if(!XmppSessionService.isRunning())
        {
            Log.e("move to forground" ,"xmmp service is not running we started it ");
            XmppConnectionManager.startXmppService(this);
        }

        Thread presencethread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!AppPreferences.getInstance().isAway())
                {
                    Log.e(TAG,"Forground Pressence is setting");
                    try {
                        XmppConnectionManager.getInstance().sendPresence(Presence.Mode.fromString(AppPreferences.getInstance().getPresenceMode()));
                    }catch (NullPointerException ex)
                    {
                        ex.printStackTrace();
                    }

                }

            }
        });
        presencethread.start();
        clearNotifications();
        scheduleXmppConnectionJob();


    }

    /**
     * Cancels each pending notification by its stored position id, then resets
     * IncomingMessageHandler's lists and index and removes the launcher badge. It uses instance,
     * so onCreate must already have run.
     */
    public void clearNotifications()
    {
        try {
            for (int i = 0; i < IncomingMessageHandler.pendingNotifications.size(); i++) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(IncomingMessageHandler.pendingNotifications.get(i).position);

            }
            IncomingMessageHandler.notificationList.clear();
            IncomingMessageHandler.notificationIndex = 0;
            IncomingMessageHandler.pendingNotifications.clear();
            ShortcutBadger.removeCount(instance);
        }catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Init LocaleManager
        instance  = this;
        localeManager.applyLocale(this);
        com.google.firebase.FirebaseApp.initializeApp(this);
        //Init ProcessLifecycleOwner
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


        //Init webrtc
        initWebRtc();
        // Runs after initWebRtc, so PeerConnectionFactory is already initialised, unless the
        // native library failed to load.
        WebRtcManager.init(HeyPickupApplication.this);


        // The image loader gets a default configuration; ImageLoader.getInstance() must be
        // initialised like this before it is used anywhere.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // ACTION_TIME_TICK reaches only receivers registered at run time.
        registerReceiver(new com.brideto.brideto.BroadCastReceiver.TimeTickReceiver(), new android.content.IntentFilter(android.content.Intent.ACTION_TIME_TICK));

    }


    // UI related lifecycleObservers
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForground()
    {
        // The inBackground flag is updated even when logged out; only the presence and service
        // work depend on login.
        AppConstants.inBackground = false;
        if(AppPreferences.getInstance().isLoggedIn())
        {
            onMovedToForeground();
        }


    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onbackground()
    {
        // Mirror of onForground for the process ON_STOP event.
        AppConstants.inBackground = true;
        if(AppPreferences.getInstance().isLoggedIn())
        {
            onMovedToBackground();
        }
    }

    /**
     * Queues one run of XmppConnectionJob, held until a network is connected. There is no unique
     * work name, so each return to the foreground queues another request.
     */
    public void scheduleXmppConnectionJob() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        OneTimeWorkRequest xmppJob = new OneTimeWorkRequest.Builder(XmppConnectionJob.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().enqueue(xmppJob);
    }
}
