/*
 * Asks for the fine location permission through Dexter. If the user denies it, a dialog with a
 * fixed title, message, map marker icon and OK button is shown. The result is also passed on to
 * the caller's listener when one is given.
 */
package app.permission.location

import android.Manifest
import android.app.Activity
import app.ids.DrawableIds
import app.ids.StringIds
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.single.BasePermissionListener
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener

object PermissionRequester {
    fun requestFineLocation(activity: Activity, listener: BasePermissionListener?) {
        val fineLocationListener =
            DialogOnDeniedPermissionListener.Builder.withContext(activity)
                .withTitle(StringIds.permission_fine_location_title)
                .withMessage(StringIds.permission_fine_location_message)
                .withButtonText(android.R.string.ok)
                .withIcon(DrawableIds.ic_map_marker_radius_black_24dp)
                .build()
        // Both branches wrap the dialog listener in a composite so Dexter gets a single listener;
        // with a caller listener, both hear each grant or denial.
        val compositeListener = if (listener != null) {
            CompositePermissionListener(
                fineLocationListener,
                listener
            )
        } else {
            CompositePermissionListener(fineLocationListener)
        }
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(compositeListener)
            .check()
    }
}
