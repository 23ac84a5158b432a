/*
 * Receives a broadcast and ignores it; onReceive does nothing with the context or intent.
 */
package com.brideto.brideto.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangeReceivers extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
