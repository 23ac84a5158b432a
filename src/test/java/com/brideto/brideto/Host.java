package com.brideto.brideto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.brideto.brideto.ContentProviders.MyContentProviders;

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
            // create(info) hands over the manifest's authority and meta-data, so the provider is
            // reached under the manifest's authority.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // and the device's own media provider (MediaStore), there before any app starts
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        // a new process knows no file-provider roots yet (FileProvider keeps them, with this test's folders, in a static)
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Before any work is enqueued, so WorkManager's network constraints are met.
        online();
        // a test's app session ends with its JVM (one JVM per test class), not left resumable on the server
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The connection is only disconnected when one exists, so the hook never builds a
            // connection at exit.
            if (!XmppConnectionManager.isInstanceNull()) {
                XmppConnectionManager.getInstance().getConnection().disconnect();
            }
        }));
    }

    /** Logs the app in as an account of servers/start.sh and waits for its authenticated connection. */
    public static AbstractXMPPConnection login(String digits) throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        // The JID and logged-in flag are stored before the connection is requested, as the app
        // leaves them after sign-up.
        prefs.saveString("localuserJID", digits + "@" + XmppConnectionManager.DOMAIN);
        prefs.setLoggedIn(true);
        AbstractXMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        // After 20 s this returns the connection whether or not it authenticated. Callers that
        // need it check isAuthenticated.
        await(connection::isAuthenticated, 20_000);
        return connection;
    }

    /** Hands each service the app started (Robolectric only records them) to its component. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each intent gets a new instance with start id 1, and none is destroyed. runServices
            // keeps one instance per service instead.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Lets the main looper run until the condition holds; false when it does not within the time. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time, so background threads get the whole period.
        long deadline = System.currentTimeMillis() + millis;
        // A condition that already holds returns at once, without idling the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets network and worker threads move on between looper runs.
            Thread.sleep(50);
        }
        return true;
    }

    /** Adds a contact with one phone number to the phone's contacts, the way an app writes one (ContactsContract). */
    public static void addPhoneContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Null account type and name make a local contact on the device.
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

    /** The roster row of an account (jid: the number's digits @xmpp.example), marked as an app user, in place of any row with its number. */
    public static void addAppUser(String number, String name) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("name", name);
        row.put("jabber_id", number.replaceAll("\\D", "") + "@xmpp.example");
        row.put("appuser", 1);
        // Deleting first keeps a single roster row per number.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MyContentProviders.rosterUri, "number=?", new String[]{number});
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProviders.rosterUri, row);
    }

    /** Writes a picture of one colour as a JPEG file, as a camera or gallery leaves one. */
    public static File writeJpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Hands the started services to their components until the condition holds; false when it does not within the time. */
    public static boolean awaitWithServices(BooleanSupplier condition, long millis) throws InterruptedException {
        return await(() -> {
            try {
                runStartedServices();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped. The
                // wrapped exception ends the await.
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** Types digits on a pin keyboard (a view group of keys labelled 0 to 9), as a user taps them. */
    public static void type(View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character must be a key's whole label. Otherwise findText returns null and the
            // click throws.
            findText(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** The first view under root whose text is the given text, or null. */
    public static TextView findText(View root, String text) {
        // Depth-first, with a whole-text match. A label that only contains the text does not
        // match.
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
        // The capabilities go to the active network, which is the one the app asks about.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Installs a gallery: an activity that answers ACTION_GET_CONTENT for images. */
    public static void installGallery() {
        // No gallery activity runs. The entry only makes ACTION_GET_CONTENT for images resolve.
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    /**
     * Keyed by class name, so a service has at most one live instance here.
     */
    private static final Map<String, ServiceController<? extends Service>> runningServices = new HashMap<>();
    /**
     * Start ids keep rising across all services for the whole JVM.
     */
    private static int startId;

    /**
     * Hands the services the app started and stopped to their components as Android does: one
     * instance per service while it runs (created at its first start, each start a start command),
     * destroyed when stopped or once it stopped itself.
     */
    public static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = runningServices.get(name);
            if (service == null) {
                // Listed before create, so the service's onCreate sees itself in
                // getRunningServices.
                listRunning(name);
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                runningServices.put(name, service);
            }
            // withIntent makes each start command get its own intent, not the one the service was
            // built with.
            service.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf during this start is destroyed right away.
            stopIfStopped(name, shadowOf(service.get()).isStoppedBySelf());
        }
        // Explicit stopService calls. A stop for a service never handed over is ignored.
        while ((intent = app.getNextStoppedService()) != null) {
            stopIfStopped(intent.getComponent().getClassName(), true);
        }
        // A copy of the keys, because stopIfStopped removes entries while this loop runs.
        for (String name : new ArrayList<>(runningServices.keySet())) {
            stopIfStopped(name, shadowOf(runningServices.get(name).get()).isStoppedBySelf());
        }
        // null means the list holds no service being created.
        listRunning(null);
    }

    private static void stopIfStopped(String name, boolean stopped) {
        if (stopped && runningServices.containsKey(name)) {
            runningServices.remove(name).destroy();
        }
    }

    /** Whether a service of that class runs (see runServices). */
    public static boolean isRunning(Class<? extends Service> type) {
        return runningServices.containsKey(type.getName());
    }

    /** Hands each activity the app started to its component (created, started, resumed); returns them. */
    public static List<Activity> runStartedActivities() throws Exception {
        List<Activity> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as ones for other apps, are skipped.
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(type, intent).setup().get());
            }
        }
        return started;
    }

    /**
     * Waits until the server has the logged-in session as available (its initial presence, which
     * the app sends a while after authenticating, came back to it): messages to the account then
     * reach it live, not through the offline store.
     */
    public static boolean awaitAvailable(AbstractXMPPConnection connection, long millis) throws InterruptedException {
        Roster roster = Roster.getInstanceFor(connection);
        // The session's full JID picks this client's own presence, not another resource's.
        return await(() -> roster.getPresenceResource(connection.getUser()).isAvailable(), millis);
    }

    /**
     * Ends the session cleanly when this JVM exits: a session left open stays resumable on the
     * server (stream management), and with the app's presence priority it would take the messages
     * sent to the account's later clients.
     */
    public static void disconnectAtExit(AbstractXMPPConnection connection) {
        Runtime.getRuntime().addShutdownHook(new Thread(connection::disconnect));
    }

    /** Taps the list's row that holds the view (finger down and up on its middle), as a user picks a row. */
    public static void tapRow(ViewGroup list, View view) {
        // Climbs to the list's direct child. The view must be inside the list, or the climb ends
        // on a null parent.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        // left and top are relative to the list, which is the space dispatchTouchEvent expects.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last service of this class that the app started (it stays queued for runStartedServices); null if none. */
    public static Intent startedService(Class<? extends Service> service) {
        Intent found = null;
        // The last match in start order wins. Nothing is taken off the queue.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * What ActivityManager.getRunningServices reports, as on a device: the services that run (see
     * runServices), the one being created and those started but not handed over yet.
     */
    private static void listRunning(String starting) {
        List<String> names = new ArrayList<>(runningServices.keySet());
        // starting may be null. Null names are skipped below.
        names.add(starting);
        // Queued starts count as running too, as on a device where the start was already asked
        // for.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : names) {
            if (name != null) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
                info.started = true;
                infos.add(info);
            }
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Runs the services (see runServices) until the condition holds; false when it does not within the time. */
    public static boolean awaitRunningServices(BooleanSupplier condition, long millis) throws InterruptedException {
        return await(() -> {
            try {
                runServices();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, millis);
    }
}
