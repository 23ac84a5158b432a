/*
 * Opens the main menu when the missed-call notification from NotificationHelper is tapped: its
 * broadcast carries "missedcallhelp" set to 10. Only that value starts MainMenuActivity, marked
 * with missCallAction.
 */
package com.brideto.brideto.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.RemoteInput;

import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.MainMenuActivity;

public class MissCallReceiver extends BroadcastReceiver {

    public static String missCallAction = "misscall_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteInput.getResultsFromIntent(intent);
        int requestIDhelp = intent.getIntExtra("missedcallhelp", -1);
        // A missing extra reads as -1, so unrelated broadcasts do nothing.
        if (requestIDhelp == 10) {
            Log.e("", "Notification clicked");
            Intent intent1 = new Intent(HeyPickupApplication.getInstance(), MainMenuActivity.class);
            intent1.setAction(missCallAction);
            // NEW_TASK is required when starting an activity from the application context;
            // CLEAR_TOP reuses an existing MainMenuActivity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            HeyPickupApplication.getInstance().startActivity(intent1);
        }
    }
}
