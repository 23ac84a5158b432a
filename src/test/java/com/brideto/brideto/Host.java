package com.brideto.brideto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Hands each service the app started (Robolectric only records them) to its component. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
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
