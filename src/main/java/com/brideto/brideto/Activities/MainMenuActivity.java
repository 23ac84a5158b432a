/*
 * Runs the app's main screen: a toolbar, a bottom navigation bar that swaps five fragments in one
 * container, a banner ad, the profile picture, the presence icon and a bar for returning to a live
 * call. onCreate binds the views and then starts the permission flow. Once every runtime
 * permission is granted, that flow starts RosterService and then startWorkerManager, which keeps
 * one periodic XmppSessionWorker request alive through an id saved in AppPreferences. EventBus is
 * registered in onResume and unregistered in onStop, so the sticky CallEvent and ImageRef
 * subscribers replay the last posted state whenever the screen comes back. The static toolbar and
 * callReturnLayout fields hold the views of the last created instance, so the static helpers work
 * only after onCreate.
 */
package com.brideto.brideto.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.brideto.brideto.Jitsi.WebRtcCallActivity;
import com.brideto.brideto.R;
import com.brideto.brideto.WebRtcSignaling.CallEvent;
import com.brideto.brideto.Webrtc.Fragment.CallHistoryFragment;
import com.brideto.brideto.Webrtc.Fragment.GlobalFeedFragment;
import com.brideto.brideto.Webrtc.Fragment.MoreMenuFragment;
import com.brideto.brideto.Webrtc.Fragment.StatusFragment;
import com.brideto.brideto.Webrtc.Service.RosterService;
import com.brideto.brideto.WrokerManager.XmppSessionWorker;

import app.model2.ImageRef;
import app.auth.phone.ChatFragment;
import app.prefs.AppPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Presence;

public class MainMenuActivity extends AppCompatActivity implements GlobalFeedFragment.OnFragmentInteractionListener, StatusFragment.OnStatusInteractionListener, ChatFragment.OnChatFragmentListener, CallHistoryFragment.CallHistoryListener, MoreMenuFragment.MoreMenuListener, LifecycleOwner, BottomNavigationView.OnNavigationItemSelectedListener
{
    /**
     * Log tag used by the call-event, worker and presence log lines below.
     */
    private String TAG = MainMenuActivity.class.getSimpleName();

    /**
     * Static so showToolbar and hideToolbar can reach it without an instance; it is null until the
     * first onCreate assigns it.
     */
    static Toolbar toolbar;
    /**
     * Shown or hidden by the CallEvent handlers and refreshCallButton. Tapping it reopens the call
     * screen.
     */
    public static RelativeLayout callReturnLayout;
    /**
     * Passed when opening the overlay settings screen and matched again in onActivityResult to
     * start the battery prompt.
     */
    public static int overlayPermissionRequestCode = 1234;

    ImageView profileImage, presenceIcon;
    /**
     * Assigned in onActivityResult just before the battery dialog, whose positive button reads it
     * later.
     */
    @SuppressLint("WrongThread")
    String manufacturer;
    /**
     * Backed by the "permissionStatus" preference file. It keeps one flag, keyed by the first
     * permission's name, that marks a request as already made. onCreate assigns it before
     * checkAndRequestPermissions reads it.
     */
    private SharedPreferences sharedPreferences;

    private String placeholderOne, placeholderTwo, placeholderThree;

    /**
     * Set only when the user is sent to the app details screen. onActivityResult handles request
     * 101 only while this is true and then clears it.
     */
    private boolean pendingSettingsReturn;
    /**
     * Six permissions. checkAndRequestPermissions tests indexes 0 to 5 one by one, so a change in
     * length means editing those conditions too, while onActivityResult loops over the whole
     * array.
     */
    String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO};

    /**
     * Marked CREATED in onCreate and STARTED in onResume.
     */
    private LifecycleRegistry lifecycleRegistry;
    private MaterialSearchView searchView;

    /**
     * Replaced by every enqueueXmppWorker call. It keeps the builder of the latest request.
     */
    private PeriodicWorkRequest.Builder xmppWorkRequestBuilder;
    private WorkManager workManager;
    private AppPreferences appPreferences;
    /**
     * File path read from the "profile_pic" preference; loadProfilePic reads it again each time it
     * runs.
     */
    String profilePicPath = null;
    /**
     * Holds the banner only after the first successful load, because the AdListener adds the view
     * then.
     */
    FrameLayout adContainer = null;
    /**
     * Created in onCreate with the banner unit id and released in onDestroy.
     */
    AdView adView = null;

    public MainMenuActivity() {
        new ContactObserver();
        String[] placeholders = {placeholderOne, placeholderTwo, placeholderThree};
    }

    /**
     * Logs every change it is notified of. It is built with a null Handler, so onChange runs on a
     * binder thread rather than the UI thread.
     */
    private class ContactObserver extends ContentObserver {
        public ContactObserver() {
            super(null);
        }

        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.e("contact ", "Changed or added");
            Log.e("URI", uri.toString());
        }
    }

    /**
     * Builds the dialog that onCreate shows on API 28 and up when drawing over other apps is not
     * allowed. Only the positive button leads on, through onActivityResult, to the battery prompt;
     * the negative button just shows a warning toast.
     */
    private Dialog createOverlayPermissionDialog() {
        return new AlertDialog.Builder(this).setTitle("Appear on top permission required").setMessage("We need Appear on top permission to make fake call work and it is critical you grant this permission for app to work. Please grant this permission for app to function.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The "package:" URI opens the overlay settings page for this app instead of the
                // full list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, overlayPermissionRequestCode);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainMenuActivity.this, "Warning:  App will not work properly without overlay permission", Toast.LENGTH_SHORT).show();
            }
        }).create();
    }

    /**
     * Starts RosterService at once when all six permissions are held. Otherwise it takes one of
     * three paths: a rationale dialog that requests again with code 100, a dialog that sends the
     * user to the app details screen with code 101, or a direct request with code 100.
     * onRequestPermissionsResult and onActivityResult then start the service if the grant went
     * through.
     */
    private boolean checkAndRequestPermissions() {
        boolean permissionGranted = false;
        if ((ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, requiredPermissions[3]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, requiredPermissions[4]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, requiredPermissions[5]) == PackageManager.PERMISSION_GRANTED)) {
            startRosterService();
        } else {
            // The platform returns true here after an earlier denial where the system prompt can
            // still be shown, so the dialog explains before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1]) || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[2]) || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[3]) || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[4]) || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[5])) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainMenuActivity.this);
                builder.setTitle(getString(R.string.multiple_permission_title));
                builder.setMessage(getString(R.string.camera_location_message));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Code 100 is the only one onRequestPermissionsResult acts on.
                        ActivityCompat.requestPermissions(MainMenuActivity.this, requiredPermissions, 100);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // Reached when no rationale applies. A stored flag means a request was already
                // made, so the system prompt is taken as no longer available and the user is
                // offered the settings screen. On the first run the flag is false and the else
                // branch asks directly.
                if (sharedPreferences.getBoolean(requiredPermissions[0], false) || sharedPreferences.getBoolean(requiredPermissions[0], false) || sharedPreferences.getBoolean(requiredPermissions[0], false) || sharedPreferences.getBoolean(requiredPermissions[0], false)) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainMenuActivity.this);
                    builder.setTitle(getString(R.string.multiple_permission_title));
                    builder.setMessage(getString(R.string.camera_location_message));
                    builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Set before leaving so that the result for code 101 is checked again
                            // when the settings screen returns.
                            pendingSettingsReturn = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 101);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(MainMenuActivity.this, requiredPermissions, 100);
                }
            }
            // Written on every pass where something is missing, even while a dialog is still open.
            // commit writes synchronously, so the next call sees the flag.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(requiredPermissions[0], true);
            editor.commit();
        }
        return permissionGranted;
    }

    public static void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a maker-specific autostart screen through an explicit component. The first three
     * branches compare the passed value, and the later ones read Build.MANUFACTURER directly. A
     * maker that matches none of them does nothing.
     */
    private void openAutoStartSettings(String value) {

        Intent intent = new Intent();
        if (value.equalsIgnoreCase("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
               "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);

        } else if (value.equalsIgnoreCase("Letv")) {
            intent.setComponent(new ComponentName("com.letv.android.letvsafe",
               "com.letv.android.letvsafe.AutobootManageActivity"));
            startActivity(intent);

        } else if (value.equalsIgnoreCase("Honor")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
               "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            try {
                intent.setClassName("com.coloros.safecenter",
                   "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                startActivity(intent);
            } catch (Exception e) {
                try {
                    intent.setClassName("com.oppo.safe",
                       "com.oppo.safe.permission.startup.StartupAppListActivity");
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        intent.setClassName("com.coloros.safecenter",
                           "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        startActivity(intent);
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }

                }
            }

        } else if (Build.MANUFACTURER.contains("vivo")) {
            try {
                intent.setComponent(new ComponentName("com.iqoo.secure",
                   "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                startActivity(intent);
            } catch (Exception e) {
                try {
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                       "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        intent.setClassName("com.iqoo.secure",
                           "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                        startActivity(intent);
                    } catch (Exception exx) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner. For example,
     * 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public static void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The size and unit id have to be on the AdView before loadAd, which is why onCreate sets the
     * unit id first and this method sets the size here.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        // The view is added to its container only from the listener callback, so the container
        // holds nothing until an ad arrives. A failed load leaves it empty; a refreshed ad is
        // shown in the view already added.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("asd22333", "onAdFailedToLoad: " + loadAdError);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                // onAdLoaded runs again on each refresh, and adding a view that already has a
                // parent throws IllegalStateException, so the view is added only on the first
                // load.
                if (adView.getParent() == null) {
                    adContainer.addView(adView);
                }
                super.onAdLoaded();
            }
        });
    }

    /**
     * A sticky subscription, so the last ImageRef posted is delivered as soon as onResume
     * registers, even if it was posted while this screen was stopped. Only index 1 changes the
     * profile image.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void ImageEventForMainActivity(ImageRef imageEvent) {
        Log.d("imageChangeEvents", "MainActv:       " + imageEvent.index);

        if (imageEvent.index == 1) {
            Log.d("imageChieChangeEventsaa", "ImageChangeEvent:       " + imageEvent.index);

            // This is a reference comparison, so it matches only when the sender posted the
            // Uri.EMPTY constant itself. Any other uri is loaded by Picasso, with the default icon
            // shown until the load finishes.
            if (imageEvent.uri == Uri.EMPTY) {
                profileImage.setImageResource(R.drawable.ic_profile_icon);
            } else {
                RequestCreator load = Picasso.get().load(imageEvent.uri);
                load.placeholder(R.drawable.ic_profile_icon);
                load.into(profileImage);
            }
        }
    }

    /**
     * Uses the default thread mode, so it runs on whichever thread posts the event. It only hides
     * the return-to-call bar.
     */
    @Subscribe
    public void denyCall(CallDeniedEvent event) {
        callReturnLayout.setVisibility(View.GONE);
        Log.e("CALL Deny", "ALEX");
    }

      @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

          if (requestCode == overlayPermissionRequestCode) {
            manufacturer = Build.MANUFACTURER;

            // The battery prompt is skipped when the manufacturer string equals the one excluded
            // value; the comparison is exact and case-sensitive.
            if (!"samsung".equals(manufacturer)){

              if (!appPreferences.isBatteryOptimizationIgnored()) {
                  // check battery optimisation

                  new AlertDialog.Builder(this).setTitle("Disable battery optimization for CHATLY").setMessage("We need power running autostart permission to make this app function. Please allow CHATLY to always run in the background, else our services can't be accessed when you are in distress.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      // Opens both this class's maker-specific screen and the autostarter
                      // library's helper. Both buttons record the prompt as shown.
                      openAutoStartSettings(manufacturer);
                      com.judemanutd.autostarter.AutoStartPermissionHelper.getInstance().getAutoStartPermission(MainMenuActivity.this);
                      appPreferences.setBatteryPromptShown(true);
                    }
                  }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        appPreferences.setBatteryPromptShown(true);
                        Toast.makeText(MainMenuActivity.this, "Warning:  App will not work properly without battery optimization disabled", Toast.LENGTH_SHORT).show();
                    }
                  }).create().show();
              }
            }
        } else if (requestCode == 101 && pendingSettingsReturn) {
            // Back from the app settings screen: the service starts if the permissions were
            // granted there.
            pendingSettingsReturn = false;
            // Builds a grant-results array from the current permission state so that
            // allPermissionsGranted can judge it the same way as a system callback.
            int[] grantResults = new int[requiredPermissions.length];
            for (int i = 0; i < requiredPermissions.length; i++) {
                grantResults[i] = ContextCompat.checkSelfPermission(this, requiredPermissions[i]);
            }
            if (allPermissionsGranted(grantResults)) {
                startRosterService();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first, and only a second press leaves the activity.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        appPreferences = AppPreferences.getInstance();
        final CallEvent lastEvent = EventBus.getDefault().getStickyEvent(CallEvent.class);

        ButterKnife.bind(this);
        MobileAds.initialize(this);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        final View myView = findViewById(R.id.myView);
        profileImage = findViewById(R.id.profilePic);
        presenceIcon = findViewById(R.id.presence_state);

        profilePicPath = appPreferences.getString("profile_pic");
        loadProfilePic();

        adContainer = findViewById(R.id.ll_adview_main);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        loadAd();


        // Configures an update checker against the store listing. start runs the check and shows
        // the dialog with these texts.
        com.github.javiersantos.appupdater.AppUpdater updateManager = new com.github.javiersantos.appupdater.AppUpdater(this);
        updateManager.setTitleOnUpdateAvailable("New Update Available");
        updateManager.setUpdateFrom(com.github.javiersantos.appupdater.enums.UpdateFrom.GOOGLE_PLAY);
        updateManager.setContentOnUpdateAvailable("A new and updated version of our app is available.\nWe Fixed bugs and added new features.");
        updateManager.setButtonUpdate("Update now?");
        updateManager.setContentOnUpdateNotAvailable("No update available. Check for updates again later!");
        updateManager.setButtonDismiss("Maybe later");
        updateManager.setIcon(R.drawable.ic_brideto_logo_male);
        updateManager.setCancelable(true);

        updateManager.start();


          // Only API 28 and up are prompted, although Settings.canDrawOverlays itself exists from
          // API 23.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          if (!Settings.canDrawOverlays(this)) {
              Dialog dialog = createOverlayPermissionDialog();
              dialog.show();
          }
      }

        callReturnLayout = findViewById(R.id.returnToCall);
        callReturnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(MainMenuActivity.this, WebRtcCallActivity.class);
                callIntent.setAction("");
                startActivity(callIntent);
            }
        });


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Chat is the first tab shown. Later selections replace it in the same container.
        replaceFragment(new ChatFragment());

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // A null tint list keeps each icon's own colours instead of the selected or unselected
        // tint.
        navigation.setItemIconTintList(null);
        navigation.clearAnimation();


        disableShiftMode(navigation);
        Drawable drawable = ContextCompat.getDrawable(
           getApplicationContext(),
           R.drawable.ic_more_vert_blue_24dp);

        toolbar.setOverflowIcon(drawable);
        TextView title = findViewById(R.id.title_m);
        TabLayout layout = findViewById(R.id.tabs);
        searchView = findViewById(R.id.search_view);


        sharedPreferences = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        // Below API 23, permissions are granted at install, so the service starts without any
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        } else {
            startRosterService();
        }
        updatePresenceIcon();
    }



    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A sticky subscription, so the last CallEvent is replayed on each onResume registration.
     * Incoming, ringing, outgoing and connected show the bar. Unavailable, network failure, busy
     * and disconnected hide it. Removing the sticky event on disconnect keeps a later registration
     * from replaying a call that has ended.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallEvent event) {
        Log.e(TAG, "Got message from service: " + event);
        switch (event.getState()) {
            case RECIPIENT_UNAVAILABLE:
                callReturnLayout.setVisibility(View.GONE);
                break;
            case CALL_INCOMING:
                callReturnLayout.setVisibility(View.VISIBLE);
                break;
            case NETWORK_FAILURE:
                callReturnLayout.setVisibility(View.GONE);
                break;
            case CALL_RINGING:
                callReturnLayout.setVisibility(View.VISIBLE);
                break;
            case CALL_BUSY:
                callReturnLayout.setVisibility(View.GONE);
                break;
            case CALL_CONNECTED:
                callReturnLayout.setVisibility(View.VISIBLE);
                break;
            case CALL_OUTGOING:
                callReturnLayout.setVisibility(View.VISIBLE);
                break;
            case CALL_DISCONNECTED:
                callReturnLayout.setVisibility(View.GONE);
                EventBus.getDefault().removeStickyEvent(CallEvent.class);
                break;
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
   }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (allPermissionsGranted(grantResults)) {
                startRosterService();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("EventBus.getDe", "onResume:          " + EventBus.getDefault().isRegistered(this));

        // register throws if this subscriber is already registered, so it is guarded. Registering
        // is also what delivers any pending sticky events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.d("EventBus.getDe", "getDefaultasd32223243242:          " + EventBus.getDefault().isRegistered(this));

        lifecycleRegistry.markState(Lifecycle.State.STARTED);
        // Reads the sticky CallEvent directly so the bar is right even before the subscriber gets
        // the replay.
        refreshCallButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onResume. Events posted while stopped are missed unless
        // they are sticky.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles three states only. Any other state leaves the bar as it is. Unavailable and
     * disconnected also remove the sticky event so that it is not acted on again.
     */
    public void refreshCallButton() {
        CallEvent lastEvent = EventBus.getDefault().getStickyEvent(CallEvent.class);
        if (lastEvent != null && lastEvent.getState() != null) {
            switch (lastEvent.getState()) {
                case RECIPIENT_UNAVAILABLE:
                    callReturnLayout.setVisibility(View.GONE);
                    EventBus.getDefault().removeStickyEvent(CallEvent.class);
                    break;
                case CALL_CONNECTED:
                    callReturnLayout.setVisibility(View.VISIBLE);
                    break;
                case CALL_DISCONNECTED:
                    callReturnLayout.setVisibility(View.GONE);
                    EventBus.getDefault().removeStickyEvent(CallEvent.class);
                    break;
            }
        }
    }

    public void startWorkerManager() {
        UUID xmppWorkerId = null;

        // The stored id decides the path: with no id, a new periodic request is enqueued; with
        // one, its state is observed, tied to this activity's lifecycle, and the request is
        // enqueued again once it is gone or finished.
        String storedWorkerId = appPreferences.getString("WorkerMnagerId");
        if (storedWorkerId != null) {
            // A stored value that is not a valid UUID makes UUID.fromString throw
            // IllegalArgumentException.
            xmppWorkerId = UUID.fromString(storedWorkerId);
        }
        if (xmppWorkerId == null) {
            // 1st time
            Log.e(TAG, "WorkerManager going to Start Xmpp: 1st time");

            enqueueXmppWorker();
        } else {
            workManager = WorkManager.getInstance();
            workManager.getWorkInfoByIdLiveData(xmppWorkerId).observe(this, state -> {
                // A periodic request spends most of its time ENQUEUED between runs, so this case
                // is only logged.
                if (state != null && state.getState().equals(androidx.work.WorkInfo.State.ENQUEUED)) {
                    Log.e(TAG, "WorkerManager State is: Enqued");
                } else if (state != null && !state.getState().isFinished()) {
                    androidx.work.WorkInfo.State workState = state.getState();
                    Log.e(TAG, "WorkerManager State is:" + workState);
                } else {
                    // Reached when the work is gone (null once pruned) or has finished or was
                    // cancelled; the periodic request is enqueued again and its new id replaces
                    // the stored one.
                    Log.e(TAG, "WorkerManager is Finished and we restarting it");
                    enqueueXmppWorker();
                }
            });
        }
    }

    /**
     * Does nothing when preferences are missing or no path is stored. A path containing the
     * no-photo marker shows the default icon. Any other path is treated as a local file and loaded
     * by Picasso.
     */
    public void loadProfilePic() {
        if (appPreferences != null) {
            profilePicPath = appPreferences.getString("profile_pic");
            if (profilePicPath != null) {
                if (profilePicPath.contains("Brideto_no_photo")) {
                    profileImage.setImageResource(R.drawable.ic_profile_icon);
                } else {
                    RequestCreator load = Picasso.get().load(Uri.fromFile(new File(profilePicPath)));
                    load.placeholder(R.drawable.ic_profile_icon);
                    load.into(profileImage);
                }
            }
        }
    }

    /**
     * The interval is 900 seconds, 15 minutes, which is the shortest period WorkManager allows,
     * and each run needs a connected network. This is a plain enqueue, not unique work, so each
     * call adds another request and only the newest id is kept.
     */
    public void enqueueXmppWorker() {
        xmppWorkRequestBuilder = new PeriodicWorkRequest.Builder(XmppSessionWorker.class, 900, TimeUnit.SECONDS);

        Constraints.Builder constraints = new Constraints.Builder();
        constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints xmppConstraints = constraints.build();
        WorkRequest xmppWorkObject = xmppWorkRequestBuilder.addTag("XmppWorkerManager").setConstraints(xmppConstraints).build();

        WorkManager.getInstance().enqueue(xmppWorkObject);
        // Saved under the key that startWorkerManager reads back to find and observe this request.
        appPreferences.setString("WorkerMnagerId", String.valueOf(xmppWorkObject.getId()));

    }

    /**
     * Maps the stored presence string to an icon through the library's mode parser. A null string,
     * or one that fromString rejects with IllegalArgumentException, hides the icon. A valid mode
     * not listed here leaves the icon as it was.
     */
    public void updatePresenceIcon() {
        String presenceMode = AppPreferences.getInstance().getPresenceMode();
        if (presenceMode != null) {
            try {
                if (Presence.Mode.fromString(presenceMode).equals(Presence.Mode.available)) {
                    presenceIcon.setVisibility(View.VISIBLE);
                    Log.e(TAG, "away presence get");
                    presenceIcon.setImageResource(R.drawable.ic_online);
                } else if (Presence.Mode.fromString(presenceMode).equals(Presence.Mode.away)) {
                    presenceIcon.setVisibility(View.VISIBLE);
                    presenceIcon.setImageResource(R.drawable.ic_away);
                } else if (Presence.Mode.fromString(presenceMode).equals(Presence.Mode.dnd)) {
                    presenceIcon.setVisibility(View.VISIBLE);
                    presenceIcon.setImageResource(R.drawable.ic_busy);
                } else if (Presence.Mode.fromString(presenceMode).equals(Presence.Mode.xa)) {
                    presenceIcon.setVisibility(View.VISIBLE);
                    presenceIcon.setImageResource(R.drawable.ic_out_to_lunch);
                }
            } catch (IllegalArgumentException e) {
                presenceIcon.setVisibility(View.GONE);
            }
        } else {
            presenceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The service is started on a new thread, and API 26 and up need startForegroundService for a
     * service started this way. startWorkerManager stays on the calling thread because
     * LiveData.observe must be called on the main thread.
     */
    public void startRosterService() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(MainMenuActivity.this, RosterService.class));
                } else {
                    startService(new Intent(MainMenuActivity.this, RosterService.class));
                }

            }
        });
        thread.start();
        startWorkerManager();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.globalStatus:
                fragment = new GlobalFeedFragment();
                return replaceFragment(fragment);
            case R.id.navigationStatus:
                fragment = new StatusFragment();
                return replaceFragment(fragment);
            case R.id.navigation_dashboard:
                fragment = new ChatFragment();
                return replaceFragment(fragment);
            case R.id.navigation_notifications:
                fragment = new CallHistoryFragment();
                return replaceFragment(fragment);
            case R.id.navigation_profile:
                fragment = new MoreMenuFragment();
                return replaceFragment(fragment);
        }
      return replaceFragment(null);
    }

    /**
     * A null fragment returns false and changes nothing. The replace is not added to the back
     * stack, so Back leaves the activity rather than going to the previous tab.
     */
    private boolean replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
               .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first entry that is not granted. An empty array has no such entry and
     * gives true.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        for (int resultCode : grantResults) {
            if (resultCode != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("RestrictedApi")
    private static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                Field shiftAmount = item.getClass().getDeclaredField("mShiftAmount");
                shiftAmount.setAccessible(true);
                shiftAmount.setInt(item, 0);
                shiftAmount.setAccessible(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
