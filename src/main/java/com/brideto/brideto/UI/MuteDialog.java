/*
 * Shows a single-choice dialog of mute durations, preselects the index saved in the "Preferences"
 * file, and hands the chosen end time and index to the caller's listener when Done is pressed. The
 * selection listener and the Done button share data only through the two static fields, so Done
 * reports whatever the last selection wrote. Cancel closes the dialog without calling the
 * listener.
 */
package com.brideto.brideto.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.brideto.brideto.R;

import java.util.concurrent.TimeUnit;

public class MuteDialog extends AlertDialog {
    /**
     * Absolute end time in epoch milliseconds, written by every selection. Because it is static,
     * every dialog shown shares it.
     */
    private static long muteUntil;
    private static int muteIndex;

    public interface OnMuteListener {
        void onMuteSelected(long muteUntil, int muteIndex);
    }

    protected MuteDialog() {
        super(null, 0);
    }

    public static void showMuteDialog(Context context, int theme, final OnMuteListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.MuteDialog_mute_notifications);

        // The index is stored as a string. Integer.parseInt throws NumberFormatException if it is
        // not a decimal integer, and a missing key gives 0, the one-hour choice.
        int muteValue = Integer.parseInt(preferences.getString("mute_value", "0"));

        DialogInterface.OnClickListener selection = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                muteIndex = i;
                // Each case adds a fixed span to the current time, so choosing index 2 at time T
                // gives T + 86,400,000. Any index above 4 falls through to one hour, while
                // muteIndex still keeps the raw index.
                switch (i) {
                    case 0:
                        muteUntil = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
                        break;
                    case 1:
                        muteUntil = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
                        break;
                    case 2:
                        muteUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
                        break;
                    case 3:
                        muteUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
                        break;
                    case 4:
                        muteUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
                        break;
                    default:
                        muteUntil = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
                }
            }
        };
        // The preselected item is the selection until another one is tapped.
        selection.onClick(null, muteValue);
        builder.setSingleChoiceItems(R.array.mute_durations, muteValue, selection);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Invoke the callback with the selected values
                listener.onMuteSelected(muteUntil, muteIndex);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
