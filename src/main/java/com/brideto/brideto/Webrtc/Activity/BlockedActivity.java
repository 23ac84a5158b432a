package com.brideto.brideto.Webrtc.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;

/**
 * Settings screen for the blocked contacts, started from the settings list. For now it only shows
 * its empty layout; the list of blocked contacts and unblocking come later.
 */
public class BlockedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
    }
}
