package app.common;

import android.content.Context;
import android.location.LocationManager;

import com.brideto.brideto.Activities.HeyPickupApplication;

/**
 * Location checks that need no caller context: the application context is used.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationEnabled() {
        // Uses the application context, so this can be called without an activity and holds none.
        LocationManager manager = (LocationManager) HeyPickupApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the passive provider is not counted. This says nothing about
        // location permission.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
