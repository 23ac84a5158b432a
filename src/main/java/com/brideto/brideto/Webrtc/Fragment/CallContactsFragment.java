package com.brideto.brideto.Webrtc.Fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brideto.brideto.R;

/**
 * Contact picker for a new call. Despite its name it is an Activity, because the call history
 * starts it with an Intent; the "TEXT" extra is the screen title. For now it only shows its empty
 * layout; the contact list comes later.
 */
public class CallContactsFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_contacts);
        getSupportActionBar().setTitle(getIntent().getStringExtra("TEXT"));
    }
}
