/*
 * Tracks how far the device clock has moved between broadcasts. Each onReceive compares the
 * current HH:mm time with the one saved under lasttime. When the gap is more than one minute, or
 * at least an hour, it saves the gap as changehours and changemin, which are used for timestamping
 * elsewhere. The saved time is then replaced by the current one.
 */
package com.brideto.brideto.BroadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.gallery.util.AppUtils;
import app.prefs.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTickReceiver extends BroadcastReceiver {
    public static final String TAG = TimeTickReceiver.class.getSimpleName();
    /**
     * Results of computeTimeDifference; onReceive resets them to zero before each comparison.
     */
    public int hours = 0, minutes = 0, days = 0;

    public AppPreferences preferences;

    /**
     * Only HH:mm is parsed, so the difference is taken within a day: "10:05" after "09:50" gives
     * 0 h 15 min, and a current time before the old one is past midnight: "00:02" after "23:57"
     * gives 0 h 5 min.
     */
    public void computeTimeDifference(String curTime, String oldTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(oldTime);
            d2 = format.parse(curTime);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // in milliseconds
        long diff = d2.getTime() - d1.getTime();
        if (diff < 0) diff += 1000 * 60 * 60 * 24;
        // A diff of 900000 ms gives 0 days, 0 hours and 900000 / 60000 = 15 minutes. After the
        // wrap, diff stays below one day, so days is 0.
        days = (int) (diff / (1000 * 60 * 60 * 24));
        hours = (int) ((diff - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        minutes = (int) (diff - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);

        if (hours < 0) hours = -hours;
        Log.i("======= Hours", " :: " + hours);
        Log.i("========= minutes", "::" + minutes);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        hours = 0;
        minutes = 0;
        days = 0;
        preferences = AppPreferences.getInstance();
        String lastTimeu = preferences.getString("lasttime");
        String clTime = AppUtils.getCurrentTime();
        // No stored time (or "0") marks the first run, when only the current time is saved.
        if (lastTimeu == null || lastTimeu.equalsIgnoreCase("0")) {
            preferences.putString("lasttime", AppUtils.getCurrentTime());
        } else {
            computeTimeDifference(clTime, lastTimeu);
            // A gap of exactly one minute stores nothing and keeps the earlier offsets, while a
            // 15-minute gap stores changehours 0 and changemin 15.
            if (hours > 0 || minutes > 1) {
                if (hours > 0) {
                    preferences.putInt("changemin", minutes);
                    preferences.putInt("changehours", hours);
                } else {
                    if (minutes > 1) {
                        preferences.putInt("changemin", minutes);
                        preferences.putInt("changehours", hours);
                    }
                }
            } else if (hours > 0 && minutes < 1) {
                preferences.putInt("changemin", minutes);
                preferences.putInt("changehours", hours);
            }
            // lasttime is refreshed on every call, so each call measures only the gap since the
            // previous one.
            preferences.putString("lasttime", AppUtils.getCurrentTime());
        }
        Log.e(TAG, " one minute " + "");
    }


}
