package com.brideto.brideto;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat2.XmppConnectionManager;
import app.prefs.AppPreferences;

/**
 * What Android does around the app and Robolectric leaves to the test: the manifest's content
 * providers created at process start, the app logged in, started services run.
 */
public final class Host {

    private Host() {
    }

    /** Creates every provider of the manifest, as Android does before the process's first component. */
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // and the device's own media provider (MediaStore), there before any app starts
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        online();
    }

    /** Logs the app in as an account of servers/start.sh and waits for its authenticated connection. */
    public static AbstractXMPPConnection login(String digits) throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveString("localuserJID", digits + "@" + XmppConnectionManager.DOMAIN);
        prefs.setLoggedIn(true);
        AbstractXMPPConnection connection = XmppConnectionManager.getInstance2().getConnection();
        await(connection::isAuthenticated, 20_000);
        return connection;
    }

    /**
     * Hands each service the app started (Robolectric only records them) to its component. As on a
     * device, ActivityManager.getRunningServices lists each from its start until it stops itself.
     */
    public static void runStartedServices() throws Exception {
        List<Intent> waiting = new ArrayList<>();
        running.removeIf(service -> shadowOf(service).isStoppedBySelf() || service.getApplication() != RuntimeEnvironment.getApplication());
        while (true) {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                waiting.add(intent);
            }
            listRunning(waiting);
            if (waiting.isEmpty()) {
                return;
            }
            Intent intent = waiting.get(0);
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            running.add(service.get());
            waiting.remove(0);
            listRunning(waiting);
            service.startCommand(0, 1);
        }
    }

    /** The services handed over that have not stopped themselves. */
    private static final List<Service> running = new ArrayList<>();

    private static void listRunning(List<Intent> waiting) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Service service : running) {
            infos.add(runningService(new ComponentName(service, service.getClass())));
        }
        for (Intent intent : waiting) {
            infos.add(runningService(intent.getComponent()));
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static ActivityManager.RunningServiceInfo runningService(ComponentName component) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = component;
        info.started = true;
        return info;
    }

    /** Lets the main looper run until the condition holds; false when it does not within the time. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return true;
    }

    /** Adds a contact with one phone number to the phone's contacts, the way an app writes one (ContactsContract). */
    public static void addPhoneContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /** Hands the started services to their components until the condition holds; false when it does not within the time. */
    public static boolean awaitWithServices(BooleanSupplier condition, long millis) throws InterruptedException {
        return await(() -> {
            try {
                runStartedServices();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** Types digits on a pin keyboard (a view group of keys labelled 0 to 9), as a user taps them. */
    public static void type(View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            findText(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** The first view under root whose text is the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's network validated as a phone online reports it (Robolectric's has no capabilities),
     * so WorkManager runs work that needs a connection.
     */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Installs a gallery: an activity that answers ACTION_GET_CONTENT for images. */
    public static void installGallery() {
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }
}
